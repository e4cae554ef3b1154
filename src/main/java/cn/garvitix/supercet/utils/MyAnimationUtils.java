/*
 * Flips a view out and back in with two animations, back followed by font, and changes what it
 * shows at the midpoint. Each method attaches a listener to the back animation whose
 * onAnimationEnd starts the font animation, so new content appears between the two halves. The
 * layout variant also refills a catalog card from a Content. If a download for the card's URL is
 * still tracked, it builds a ViewHolder from the card's views and hands it to the download so
 * progress continues on this card.
 */
package cn.garvitix.supercet.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.supercet.adapter.MyImageLisener;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.Type;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.utils.download.DownLoadTools;
import cn.garvitix.supercet.view.RoundProgressBar;

public class MyAnimationUtils {
	public static void setAnimation(final TextView textView,final int rid,final Activity activity){
		 Animation aniback = AnimationUtils.loadAnimation(activity, R.anim.back);
		 aniback.setAnimationListener(new Animation.AnimationListener() {  
	            public void onAnimationStart(Animation animation) {  
	                //动画开始时的处理  
	            }  
	              
	            public void onAnimationRepeat(Animation animation) {  
	                //动画重复时的处理  
	            }  
	              
	            public void onAnimationEnd(Animation animation) {  
	                //动画结束时的处理  
	            	textView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.font)); 
	            	// The text is swapped only when the first half ends, so the back animation
	            	// plays on the old string.
	            	textView.setText(activity.getResources().getString(rid));
	            }  
	        });  
		 textView.startAnimation(aniback);
	}
	
	
	public static void setAnimation(final ImageView imageView,final Activity activity){
		 Animation aniback = AnimationUtils.loadAnimation(activity, R.anim.back);
		 aniback.setAnimationListener(new Animation.AnimationListener() {  
	            public void onAnimationStart(Animation animation) {  
	                //动画开始时的处理  
	            }  
	              
	            public void onAnimationRepeat(Animation animation) {  
	                //动画重复时的处理  
	            }  
	              
	            public void onAnimationEnd(Animation animation) {  
	            	// The image itself is not changed here; only the two-stage animation runs.
	            	imageView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.font)); 
	            }  
	        });  
		 imageView.startAnimation(aniback);
	}
	
	public static void setAnimation(final LinearLayout layout,final Handler handler,final Content content,final Activity activity,final MyImageLisener mImageLisener,final Type type){
		 Animation aniback = AnimationUtils.loadAnimation(activity, R.anim.back);
		 aniback.setAnimationListener(new Animation.AnimationListener() {  
	            public void onAnimationStart(Animation animation) {  
	                //动画开始时的处理  
	            }  
	              
	            public void onAnimationRepeat(Animation animation) {  
	                //动画重复时的处理  
	            }  
	              
	            public void onAnimationEnd(Animation animation) {  
	            	layout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.font));   
	            	final TextView title = (TextView) layout.findViewById(R.id.main_tv_title);
					TextView bottomTitle = (TextView) layout.findViewById(R.id.main_tv_bottom_title);
					final ImageView imageView = (ImageView) layout.findViewById(R.id.main_iv);
					title.setText(content.getName());
					bottomTitle.setText(content.getRemark());
					final DownLoadFile file = DownLoadFile.Instance(content);
					final String cover = content.getCover();
					// A finished file that exists on disk gets its cover without the image
					// listener; in every other case the listener is attached.
					if (file.exist() && file.getState().equals(DownLoadFile.DownLoadState.complete)) {
						FBReaderApplication.imageLoader.displayImage(cover,imageView);
					} else {
						FBReaderApplication.imageLoader.displayImage(cover,imageView,mImageLisener);
					}
					final String url = content.getUrl();
					// A non-null result means a download for this URL is tracked, so the card's
					// progress views are wired to it; with null, the card only shows title, remark
					// and cover.
					DownLoadFile downLoadingFile = DownLoadTools.getDownLoadingFile(url);
					if (downLoadingFile != null) {
						// The holder is filled from this card's own views so the download methods
						// draw progress on this layout.
						CatalogAdapter.ViewHolder viewHolder = new CatalogAdapter.ViewHolder();
						viewHolder.roundProgressBar = (RoundProgressBar) layout.findViewById(R.id.person_progressbar_book);
						viewHolder.progressBg =layout.findViewById(R.id.person_view_book_progress);
						viewHolder.stopImage = (ImageView) layout.findViewById(R.id.stop_img);
						viewHolder.imageView =(ImageView) layout.findViewById(R.id.main_iv);
						viewHolder.imageLisener = mImageLisener;
						viewHolder.url = cover;
						viewHolder.type = type; 
						// The state comes from the tracked download, while the resume calls are
						// made on the file returned by DownLoadFile.Instance; states other than
						// pause and downloading change nothing.
						switch (downLoadingFile.getState()) {
						case pause:
							// A paused download shows the progress background and is resumed
							// through continueDownLaod.
							viewHolder.progressBg.setVisibility(View.VISIBLE);
							FBReaderApplication.imageLoader.displayImage(cover,viewHolder.imageView, mImageLisener);
							file.continueDownLaod(activity, viewHolder);
							break;
						case downloading:
							// An active download shows the progress ring and is reattached through
							// downLoadFileRever.
							viewHolder.roundProgressBar.setVisibility(View.VISIBLE);
							FBReaderApplication.imageLoader.displayImage(cover,viewHolder.imageView, mImageLisener);
							file.downLoadFileRever(activity, viewHolder);
							break;
						}
					} 
	            	
	            	
	            }  
	        });  
		layout.startAnimation(aniback);
	}
}
