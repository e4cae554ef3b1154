/*
 * Base for the reader's popup menus: it inflates the given layout as the content and a separate
 * menu layout used only as the anchor passed to showAtLocation. createPopWindow installs the
 * content, size, focus and outside-tap dismissal. The key listener it adds consumes keys and sends
 * back-key releases to the reader's menu action. Subclasses reach the activity, reader and content
 * view through the protected fields.
 */
package cn.garvitix.supercet.ycreader.view;

import android.app.Service;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.garvitix.supercet.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class BasePopWindow extends PopupWindow {
	protected  FBReader BaseActivity;
	protected FBReaderApp Reader;
	protected View contentView;  
	protected LayoutInflater inflater;
	protected  View parentView;
	
	public BasePopWindow(FBReader BaseActivity, FBReaderApp Reader,int resource) {
		this.BaseActivity = BaseActivity;
		this.Reader = Reader;
		inflater = (LayoutInflater) BaseActivity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(resource, null);
		parentView = inflater.inflate(R.layout.sun_mymenu_layout, null);
	}
	
	public void createPopWindow(int width,int height){
		setContentView(contentView);  
		setWidth(width);  
		setHeight(height);  
		setFocusable(true);  
		setOutsideTouchable(true);  
		// PopupWindow ignores outside touches and back-press dismissal without a background
		// drawable on older platform versions, so an empty one is set.
		setBackgroundDrawable(new BitmapDrawable());
		//响应返回键
		contentView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every key is consumed; only back acts, once on release, and runs the reader's menu action.
				switch(keyCode){  //返回图标  
		            case KeyEvent.KEYCODE_BACK:  
		               System.out.println("#################onKey()");
		               if (event.getAction() == KeyEvent.ACTION_UP)
		                   Reader.runAction("menu", 0, 0);
		               break;  
		        }  
				return true;
			}
		});
	}
	
	public void showPopWindow(int gravity,int x,int y){
		showAtLocation(parentView, gravity, x, y);  
	}
	
	/**
	 * Dismisses the given popup only when it exists and is showing, so repeated calls are
	 * harmless.
	 */
	public void hidePopWindow(PopupWindow pop){
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}
	
	public void hidePopWindow(){
		if (this != null && this.isShowing()) {
			this.dismiss();
		}
	}
	
}
