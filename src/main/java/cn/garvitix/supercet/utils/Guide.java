/*
 * Shows a one-time, full-screen, semi-transparent guide image the first time the user reaches
 * certain screens. Each show method looks in a SharedPreferences file named guide for a key equal
 * to the screen's class simple name. If the stored value is not that name, it inflates the
 * wx_guide layout, loads the drawable into it and adds it straight to the WindowManager. Tapping
 * the overlay removes it and writes the name under its own key, so later checks skip it. The
 * fragment path also uses the static isShowing flag so two overlays do not stack.
 */
package cn.garvitix.supercet.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.activtiy.WordsNaturalActivity;
import cn.garvitix.supercet.superword.activtiy.fragment.WordRemenberFragment;
import cn.garvitix.supercet.superword.activtiy.fragment.WordsExamFragment;
import cn.garvitix.supercet.utils.img.ImageTools;

public class Guide {

	private Guide() {
	};
	/**
	 * Created lazily by getInstance; the synchronized accessor keeps two threads from building
	 * separate instances.
	 */
	private static Guide guide = null;

	/**
	 * Set while a fragment guide is on screen and cleared when it is tapped away; the activity
	 * path neither reads nor sets it.
	 */
	public static boolean isShowing = false;

	public synchronized static Guide getInstance() {
		if (guide == null) {
			guide = new Guide();
		}
		return guide;
	}

	/**
	 * 自然拼读页面的引导
	 */
	public void show(Activity act) {
		// Only WordsNaturalActivity has a guide here; any other activity is ignored.
		if(act instanceof WordsNaturalActivity){
			if(hasFrist(act)){
				createWindows(act, R.drawable.word_guide_natural);
			}
		}
		
	}

	public void show(Fragment fragment, Activity ac) {
		// Each supported fragment maps to its own drawable; other fragments show nothing.
		if (fragment instanceof WordRemenberFragment) {
			if (hasFrist(fragment, ac)) {
				createWindows(fragment, ac, R.drawable.word_guide_smart_remenber);
			}
		} else if (fragment instanceof WordsExamFragment) {
			if (hasFrist(fragment, ac)) {
				createWindows(fragment, ac, R.drawable.word_guide_smart_exam);
			}
		}
	}

	private void createWindows(final Fragment fragment, final Activity ac,int imageResource) {
		if (!isShowing) {
            final WindowManager wManager = (WindowManager) ac.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams wmParams = getWindowParams();
            final RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(ac).inflate(R.layout.wx_guide, null);
            ImageView image = (ImageView) contentView.findViewById(R.id.guide_image);
            final Bitmap loadAdaptionBitmap = ImageTools.loadAdaptionBitmap(ac.getResources(),imageResource);
            image.setImageBitmap(loadAdaptionBitmap);
            contentView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    try {
	                    	wManager.removeView(contentView);
	                    	// isShowing is reset only if both removeView and destroyBitmap finish
	                    	// without throwing, while save runs either way, so the guide is marked
	                    	// seen even when removal throws.
	                    	ImageTools.destroyBitmap(loadAdaptionBitmap);
	                        isShowing = false;
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
						    save(fragment, ac);
	                    
	                }
	            });
			isShowing = true;
			// A freshly inflated view has no parent, so addView is reached; the check keeps an
			// already attached view from being added twice.
			if (contentView.getParent() == null) {
				 wManager.addView(contentView, wmParams);
			}
		}
	}

	private WindowManager.LayoutParams getWindowParams() {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // Full width and height with 0.6 alpha make the image cover the screen while the page
        // underneath shows through.
        wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.alpha = 0.6f;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		return wmParams;
	}
	private void createWindows(final Activity activity,int imageResource) {
		final WindowManager wManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams wmParams = getWindowParams();
		final RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.wx_guide, null);
		ImageView image = (ImageView) contentView.findViewById(R.id.guide_image);
		Bitmap loadAdaptionBitmap = ImageTools.loadAdaptionBitmap(activity.getResources(), imageResource);
		image.setImageBitmap(loadAdaptionBitmap);
		contentView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    try {
	                    	wManager.removeView(contentView);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                    save(activity);
	                }
	            });
		
		if (contentView.getParent() == null) {
			 wManager.addView(contentView, wmParams);
		}
	}
	/**
	 * Returns true unless the stored value equals the class's simple name. For example, after
	 * WordsExamFragment's guide is dismissed, the key WordsExamFragment holds WordsExamFragment
	 * and this returns false. A missing key yields "0", which cannot equal a Java class name, so
	 * the guide shows.
	 */
	private boolean hasFrist(Fragment fragment, Activity ac) {
		String name = getName(fragment.getClass());
		boolean flag = true;
		if (name.equals(getPreferences(fragment, ac))) {
			flag = false;
		}
		return flag;
	}
	private boolean hasFrist(Activity activity) {
		String name = getName(activity.getClass());
		boolean flag = true;
		if (name.equals(getPreferences(activity))) {
			flag = false;
		}
		return flag;
	}

	private String getName(Class clazz) {
		return clazz.getSimpleName();
	}

	private void save(Activity activity) {
		if (activity == null) {
			return;
		} else {
			SharedPreferences preferences = activity.getSharedPreferences("guide",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			String name = getName(activity.getClass());
			editor.putString(name, name);
			// commit writes synchronously, so the seen flag is stored before the click handler
			// returns.
			editor.commit();
		}

	}
	private void save(Fragment fragment, Activity ac) {
		if (fragment == null || ac == null) {
			return;
		} else {
			SharedPreferences preferences = ac.getSharedPreferences("guide",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			String name = getName(fragment.getClass());
			editor.putString(name, name);
			editor.commit();
		}

	}

	/**
	 * Returns "0" when either argument is null, which hasFrist treats as not yet seen.
	 */
	public String getPreferences(Fragment fragment, Activity ac) {
		String key = "0";
		if (fragment == null || ac == null) {
			return key;
		} else {
			SharedPreferences preferences = ac.getSharedPreferences("guide",Context.MODE_PRIVATE);
			String name = getName(fragment.getClass());
			key = preferences.getString(name, "0");
			return key;
		}
	}
	public String getPreferences(Activity activity) {
		String key = "0";
		if (activity == null) {
			return key;
		} else {
			SharedPreferences preferences = activity.getSharedPreferences("guide",Context.MODE_PRIVATE);
			String name = getName(activity.getClass());
			key = preferences.getString(name, "0");
			return key;
		}
	}

}
