/*
 * Static helpers that animate panels in and out. The plan panel grows from half size, or shrinks
 * to nothing, around a pivot near the bottom-right of the screen. When the shrink ends, one view
 * is hidden and another is faded in through showChoiceAnim. Every animation sets fill-after, so
 * each view keeps its final frame.
 */
package cn.garvitix.supercet.superword.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * 有时候会要弄一些动画出来，所以把这个里面弄一次常用的动画！
 *
 */
public class AnimationUtil {

	/**
	 * 计划显示效果
	 * @param context
	 * @param targetView
	 */
	public static void showPlanAnim(Context context, View targetView,int width,int height) {
		// The view is made visible first so that the scale-up can be drawn.
		targetView.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		int time = 800;
		// 放大动画
		ScaleAnimation scale = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,ScreenUtil.getScreenWidth(context)-ScreenUtil.dip2px(context, 60.0f)*1.0f,ScreenUtil.getScreenHeight(context));
		scale.setInterpolator(new AccelerateDecelerateInterpolator());
		scale.setDuration(time);
		set.addAnimation(scale);
		Animation anima = set;
		anima.setFillAfter(true);
		targetView.startAnimation(anima);
	}
   /**
    * 关闭计划动画
    * @param context
    * @param targetView 计划面板
    * @param endview            不需要显示的view
    * @param showView 需要显示的view
    */
	public static void disShowPlanAnim(final Context context, final View targetView,final View endview, final View showView) {
		
		targetView.setVisibility(View.GONE);
		AnimationSet set = new AnimationSet(true);
		int time = 800;
		// 缩小动画
		ScaleAnimation scale = new ScaleAnimation( 1.0f, 0.0f, 1.0f,0f,ScreenUtil.getScreenWidth(context)-ScreenUtil.dip2px(context, 60.0f)*1.0f,ScreenUtil.getScreenHeight(context));
		scale.setDuration(time);
		set.addAnimation(scale);
		Animation anima = set;
		anima.setFillAfter(true);
		anima.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// This runs only after the 800 ms shrink finishes: it hides endview, then fades
				// showView in over 500 ms.
				endview.setVisibility(View.GONE);
				// 显示界面
				showChoiceAnim(showView);
			}
		});
		targetView.startAnimation(anima);
		
	}
	public static void disShowChoiceAnim(View targetView) {
		targetView.setVisibility(View.GONE);
		// The fade goes from opaque to transparent over 2000 ms, four times longer than the
		// fade-in below.
		Animation anima = new AlphaAnimation(1.0f,0.0f);
		anima.setDuration(2000);
		anima.setFillAfter(true);
		targetView.startAnimation(anima);
	}
	public static void showChoiceAnim(View targetView) {
		targetView.setVisibility(View.VISIBLE);
		// The fade-in lasts 500 ms, and fill-after keeps the view fully opaque afterwards.
		Animation anima = new AlphaAnimation(0.0f,1.0f);
		anima.setDuration(500);
		anima.setFillAfter(true);
		targetView.startAnimation(anima);
	}
}
