/*
 * Shows five ImageButtons, one per SmartMode, that fan out from the bottom-right corner on one
 * click and fold back on the next. Each button's id equals its mode's id, so onClick maps the
 * tapped view back to a mode, reports it through PlanBtnListener and animates every child. Folding
 * also reassigns images and ids through sortBtn so the chosen mode ends up on the last child.
 * isPopup alternates between the two states and starts true, so the first click fans the buttons
 * out.
 */
package cn.garvitix.supercet.superword.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.garvitix.supercet.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class PlanModeLayoutView extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Length in milliseconds of each animation set.
	 */
	private int mDurationTime = 500;// 按下弹起时间
	/**
	 * Base step for the x offsets in computerX.
	 */
	private int mRange = 8;// 与左侧距离
	/**
	 * Per-position rotation step in degrees; a button at position i ends turned by -8 times i.
	 */
	private int mRotationRange = -8;// 图片旋转角度
	private LinkedHashMap<SmartMode, Integer> mImagerResource;
	private PlanBtnListener mPlanBtnListener;
	private SmartMode mSelectBtn = SmartMode.standard;
	/**
	 * True when the next click fans the buttons out, false when it folds them.
	 */
	private boolean isPopup = true;
	/**
	 * Reused map holding the order built by sortBtn, with the selected mode first.
	 */
	private LinkedHashMap<SmartMode, Integer> mSortImagerResource;

	public enum SmartMode
	{
		looser(0),// 松散
		easy(1),// 容易
		standard(2),// 标准
		overlord(3),// 专横
		superman(4);// 魔鬼

		public int id;

		SmartMode(int index)
		{
			this.id = index;
		}

		public static SmartMode prase(int index)
		{
			// Indexes by ordinal; ids 0 to 4 match the declaration order, and any other index
			// throws ArrayIndexOutOfBoundsException.
			return values()[index];
		}
	}

	public interface PlanBtnListener
	{
		/**
		 * 获取选提示
		 * 
		 * @param mode
		 */
		void selectItem(SmartMode mode, boolean isPopup);

		/**
		 * 开始动画
		 */
		void startAnimaion();

		/**
		 * 结束动画
		 */
		void endAnimation();
	}

	public PlanModeLayoutView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addBtn();
	}

	/**
	 * 动态添加按钮至页面上
	 */
	private void addBtn()
	{
		mImagerResource = new LinkedHashMap<SmartMode, Integer>();
		// Inserted from superman down to looser, so child 0 holds superman (id 4) and child 4
		// holds looser (id 0).
		mImagerResource.put(SmartMode.superman, R.drawable.word_plan_superman_selector);
		mImagerResource.put(SmartMode.overlord, R.drawable.word_plan_overlord_selector);
		mImagerResource.put(SmartMode.standard, R.drawable.word_plan_standard_selector);
		mImagerResource.put(SmartMode.easy, R.drawable.word_plan_easy_selector);
		mImagerResource.put(SmartMode.looser, R.drawable.word_plan_looser_selector);
		ImageButton imageButton;
		for (Map.Entry<SmartMode, Integer> entry : mImagerResource.entrySet())
		{
			imageButton = new ImageButton(getContext());
			imageButton.setImageResource(entry.getValue());
			// The id carries the mode, read back by onClick through SmartMode.prase.
			imageButton.setId(entry.getKey().id);
			imageButton.setOnClickListener(this);
			// 处理完全白底样式
			imageButton.setPadding(0, 0, 0, 0);
			imageButton.setBackgroundResource(0);
			addView(imageButton);
		}
	}

	public SmartMode getmSelectBtn()
	{
		return mSelectBtn;
	}

	public void setmSelectBtn(SmartMode mSelectBtn)
	{
		this.mSelectBtn = mSelectBtn;
	}

	/**
	 * 按下后重新排序按钮
	 * 
	 * @param selectMode
	 */
	public void sortBtn(SmartMode selectMode)
	{
		mSelectBtn = selectMode;
		Integer SelectImage = mImagerResource.get(mSelectBtn);
		if (mSortImagerResource == null)
		{
			mSortImagerResource = new LinkedHashMap<SmartMode, Integer>();
		}
		else
		{
			mSortImagerResource.clear();
		}
		int index;
		mSortImagerResource.put(selectMode, SelectImage);
		// The remaining modes follow in ordinal order: selecting easy gives easy, looser,
		// standard, overlord, superman.
		for (int i = 0; i < mImagerResource.size(); i++)
		{
			SmartMode plan = SmartMode.prase(i);
			if (mSelectBtn != plan)
			{
				mSortImagerResource.put(plan, mImagerResource.get(plan));
			}
		}
		// Children are filled from the last index backwards, so in the easy example child 4 gets
		// easy and child 0 gets superman; this relies on the five children added in addBtn.
		index = mSortImagerResource.size() - 1;
		ImageButton childAt;
		for (Map.Entry<SmartMode, Integer> item : mSortImagerResource.entrySet())
		{
			childAt = (ImageButton) getChildAt(index);
			childAt.setOnClickListener(this);
			childAt.setImageResource(item.getValue());
			childAt.setId(item.getKey().id);
			index--;
			// Only the chosen mode's button is marked selected.
			if (item.getKey().id == mSelectBtn.id)
			{
				childAt.setSelected(true);
			}
			else
			{
				childAt.setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		mSelectBtn = SmartMode.prase(v.getId());
		if (mPlanBtnListener != null)
		{
			// The listener hears the new mode before any animation starts, with isPopup still
			// holding its pre-click value.
			mPlanBtnListener.selectItem(mSelectBtn, isPopup);// 执行回调
		}
		int count = getChildCount();
		if (isPopup)
		{
			for (int i = 0; i < count; i++)
			{
				pupoAnimation(getChildAt(i), i);
			}
			isPopup = false;
		}
		else
		{
			for (int i = 0; i < count; i++)
			{
				pressAnimation(getChildAt(i), i);
				// Reassigns images and ids so the chosen mode sits on the last child.
				sortBtn(mSelectBtn);// 重新排序
			}
			isPopup = true;
		}
	}

	// 弹出动画
	private void pupoAnimation(View view, int index)
	{
		// Reversed position: the last child gets 0 and stays nearest the corner, while child 0
		// gets 4 and travels farthest.
		int i = getChildCount() - 1 - index;
		AnimatorSet animSet = new AnimatorSet();
		animSet.addListener(new StartAnimation());
		ObjectAnimator ani;
		// Uses measured sizes, so the view must already be laid out.
		int screenH = getMeasuredHeight();
		int screenW = getMeasuredWidth();
		// Adds x and y animators for every step j up to i, all added to one set with no ordering
		// between them.
		for (int j = 0; j <= i; j++)
		{
			ani = ObjectAnimator.ofFloat(view, "x", new float[] { screenW - view.getWidth(), computerX(view, j) });
			animSet.play(ani);
			ani = ObjectAnimator.ofFloat(view, "y",
				new float[] { screenH - view.getHeight(), computerY(view, j) });
			animSet.play(ani);
		}
		// Rotation ends at -8 times i, so child 0 ends at -32 degrees.
		ani = ObjectAnimator.ofFloat(view, "Rotation", new float[] { 0, mRotationRange * i });
		animSet.play(ani);
		animSet.setInterpolator(new BounceInterpolator());
		animSet.setDuration(mDurationTime);
		animSet.start();
	}

	// 按下动画
	public void pressAnimation(View view, int index)
	{
		// Mirrors pupoAnimation: each child moves from its computed spot back to the corner, and
		// its rotation returns to 0.
		int i = getChildCount() - 1 - index;
		AnimatorSet animSet = new AnimatorSet();
		animSet.addListener(new EndAnimation());
		ObjectAnimator ani;
		for (int j = 0; j <= i; j++)
		{
			ani = ObjectAnimator.ofFloat(view, "x",
				new float[] { computerX(view, j), getMeasuredWidth() - view.getWidth() });
			animSet.play(ani);
			ani = ObjectAnimator.ofFloat(view, "y",
				new float[] { computerY(view, j), getMeasuredHeight() - view.getHeight() });
			animSet.play(ani);
		}
		ani = ObjectAnimator.ofFloat(view, "Rotation", new float[] { mRotationRange * i, 0 });
		animSet.play(ani);
		animSet.setInterpolator(new BounceInterpolator());
		animSet.setDuration(mDurationTime);
		animSet.start();
	}

	/**
	 * 计算x,y
	 * 
	 * @param view
	 * @param i
	 * @return
	 */
	private float computerX(View view, int i)
	{
		// The offset left of the right-aligned position grows with i: with mRange 8 it is 8, 18,
		// 36, 70 and 136 pixels for i from 0 to 4.
		return getMeasuredWidth() - view.getWidth() - i * 10 - (mRange << i) + mRange * i;
	}

	private float computerY(View view, int i)
	{
		// Each step stacks one button height higher; above i 3, 20 pixels per step are added back,
		// so i 4 sits at the height minus 5 button heights plus 20.
		return getMeasuredHeight() - view.getHeight() * (i + 1) + Math.max(0, (i - 3) * 20);
	}

	// 开始按钮回调
	class StartAnimation extends AnimatorListenerAdapter
	{
		@Override
		public void onAnimationStart(Animator animation)
		{
			if (mPlanBtnListener != null)
			{
				mPlanBtnListener.startAnimaion();
			}
			super.onAnimationStart(animation);
		}
	}

	// 按钮结束回调
	class EndAnimation extends AnimatorListenerAdapter
	{
		@Override
		public void onAnimationEnd(Animator animation)
		{
			if (mPlanBtnListener != null)
			{
				mPlanBtnListener.endAnimation();
			}
			super.onAnimationEnd(animation);
		}
	}

	public void setPlanBtnListener(PlanBtnListener planBtnListener)
	{
		mPlanBtnListener = planBtnListener;
	}
}
