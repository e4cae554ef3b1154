/*
 * Drives an automatic answering run over WordsSmartActivity. A long press on the back button opens
 * a dialog for the step interval and the rate of correct answers. A Handler loop then alternates
 * between picking an answer on the current page and moving to the next page, or calls nextStep on
 * the last page. All state is static and shared, so the constructor must run before setTestButton,
 * and remove stops a run by raising isExit and dropping queued messages.
 */
package cn.garvitix.supercet.superword.utils.test;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.activtiy.WordsSmartActivity;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.view.view_pager.VerticalPagerAdapter;
import cn.garvitix.supercet.view.view_pager.VerticalViewPager;

public class TestUtils
{
	private static WordsSmartActivity context;
	private static View mExamBtn;
	private static VerticalViewPager mPager;
	private static final int nextPage = 0;
	private static final int selectItem = 1;
	private static final int nextGroup = 2;
	private static Handler h = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Returning without posting a new message ends the chain.
			if (isExit) return;
			int currentPostion = context.getCurrentItem();
			switch (msg.what)
			{
				case nextPage:
					mPager.setCurrentItem(currentPostion + 1);
					sendEmptyMessageDelayed(selectItem, exctTime / 2);
					break;
				case selectItem:
					View v;
					// Page 0 and page 1 are looked up by the view ids 100 and 101; later pages use
					// the pager's second child.
					if (currentPostion == 0)
					{
						v = mPager.findViewById(100);
					}
					else if (currentPostion == 1)
					{
						v = mPager.findViewById(101);

					}
					else
					{
						v = mPager.getChildAt(1);
					}
					// While the exam button is visible no answer is clicked, but the loop still
					// advances.
					if (!mExamBtn.isShown())
					{
						performSelectV(v);
					}
					VerticalPagerAdapter adapter = mPager.getAdapter();
					// On the last page the next step is nextGroup, otherwise nextPage; each step
					// waits half the interval, so 1000 gives 500 between steps.
					if (adapter.getCount() - 1 == currentPostion)
					{
						sendEmptyMessageDelayed(nextGroup, exctTime / 2);
					}
					else
					{
						sendEmptyMessageDelayed(nextPage, exctTime / 2);
					}
					break;
				case nextGroup:
					context.nextStep();
					sendEmptyMessageDelayed(selectItem, exctTime / 2);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	private static int exctTime = 1000;
	private static int accuracyRange = 50;
	private static boolean isExit = false;

	public TestUtils(WordsSmartActivity ccontext, int currentPostion, VerticalViewPager pager)
	{
		context = ccontext;
		mPager = pager;
	}

	private static void performSelectV(View v)
	{
		Word word = context.getWord(context.getCurrentItem());
		// 求出答案
		int answer = word.getAnswer();
		// select runs from 0 to 99 and the answer stays correct when select is at most
		// accuracyRange, so 50 keeps 51 of 100 draws correct and 100 keeps all of them.
		int select = (int) (Math.random() * 100);// 生成100以下的随机数
		if (select - accuracyRange > 0)
		{// 大于准确率，选择错误
			// A wrong pick moves one id off the answer: 0 becomes 1, 1 becomes 2, 2 becomes 1 and
			// 3 becomes 2.
			if (answer < 2)
			{
				answer++;// 答案小于2时选下一个
			}
			else
			{
				answer--;// 否则选上一个
			}
		}
		// Answer options are found inside v by an id equal to the answer index.
		View item = v.findViewById(answer);// 找到对应的id
		if (item == null)
		{
			System.out.println("select === " + answer);
		}
		else
		{
			item.performClick();
		}
	}

	public void setTestButton(View examBtn)
	{
		mExamBtn = examBtn;
		context.findViewById(R.id.btn_smart_back).setOnLongClickListener(new View.OnLongClickListener()
			{
				@Override
				public boolean onLongClick(View v)
				{
					// Stops any running loop before a new one is configured.
					remove();// 如果已启动
					final ViewGroup view = getView();
					new AlertDialog.Builder(context)
						.setTitle("请选择执行速度，微秒为单位，小于500微秒，默认以500微秒执行")
						.setView(view)
						.setPositiveButton("开始测试", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									isExit = false; // 启动测试
									// The layout built by getView holds the interval field at
									// index 0 and the accuracy field at index 1.
									TextView timeText = (TextView) view.getChildAt(0);
									TextView accuracyText = (TextView) view.getChildAt(1);
									String time = timeText.getText().toString();
									String accuracy = accuracyText.getText().toString();
									try
									{
										// Empty or non-numeric input falls back to 1000; values
										// under 500 are then raised to 500, so 300 runs at 500.
										exctTime = Integer.parseInt(time);
									}
									catch (Exception e)
									{
										exctTime = 1000;
									}
									try
									{
										accuracyRange = Integer.parseInt(accuracy);
									}
									catch (Exception e)
									{
										accuracyRange = 50;
									}
									if (exctTime < 500) exctTime = 500;
									// Accuracy outside 0 to 100, like unparsable accuracy, becomes
									// 50.
									if (accuracyRange > 100 || accuracyRange < 0) accuracyRange = 50;
									// The first selection waits the full interval; every later
									// step waits half of it.
									h.sendEmptyMessageDelayed(selectItem, exctTime);
								}
							})
						.setNegativeButton("取消", null)
						.show();
					return false;
				}
			});
	}

	private ViewGroup getView()
	{
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		EditText editText = new EditText(context);
		editText.setInputType(InputType.TYPE_CLASS_PHONE);
		editText.setHint("测试间隔速度，默认1000微秒");
		EditText accuracy = new EditText(context);
		accuracy.setInputType(InputType.TYPE_CLASS_PHONE);
		accuracy.setHint("测试正确率，默认50%");
		linearLayout.addView(editText);
		linearLayout.addView(accuracy);
		return linearLayout;
	}

	public void remove()
	{
		isExit = true;
		h.removeMessages(nextPage);
		h.removeMessages(selectItem);
		h.removeMessages(nextGroup);
	}
}
