/*
 * Same popup base as BasePopWindow, except that the caller supplies both the content view and the
 * anchor view instead of a layout id. createPopWindow sets the content, the size and a back-key
 * handler that runs the reader's menu action, but leaves focus, outside touch and background at
 * the PopupWindow defaults.
 */
package cn.garvitix.supercet.ycreader.view;

import android.app.Service;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class BasePopWindow2 extends PopupWindow {
	protected  FBReader BaseActivity;
	protected FBReaderApp Reader;
	protected View contentView;  
	protected LayoutInflater inflater;
	protected  View parentView;
	
	public BasePopWindow2(View parentView,View contentView,FBReader BaseActivity, FBReaderApp Reader) {
		this.BaseActivity = BaseActivity;
		this.Reader = Reader;
		inflater = (LayoutInflater) BaseActivity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		this.contentView = contentView;
		this.parentView = parentView;
	}
	
	public void createPopWindow(int width,int height){
		setContentView(contentView);  
		setWidth(width);  
		setHeight(height);  
		//响应返回键
		contentView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every key is consumed; back runs the reader's menu action once, on its release.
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
	
	public void hidePopWindow(PopupWindow pop){
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}
	
	/**
	 * this is never null inside an instance method, so only isShowing decides whether dismiss
	 * runs.
	 */
	public void hidePopWindow(){
		if (this != null && this.isShowing()) {
			this.dismiss();
		}
	}
	
}
