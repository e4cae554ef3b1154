/*
 * Reader action that closes the reader's active popup if one is open and otherwise opens
 * MyMenuActivity. The constructor also stores the activity and reader app in static fields, so
 * each new instance overwrites what other classes read there. showOrHide toggles the in-reader
 * search and menu popups.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;

import cn.garvitix.supercet.ycreader.activity.MyMenuActivity;
import cn.garvitix.supercet.ycreader.view.MenuPopWindow;
import cn.garvitix.supercet.ycreader.view.PagePopWindow;
import cn.garvitix.supercet.ycreader.view.ProgressPopWindow;
import cn.garvitix.supercet.ycreader.view.SearchPopWindow;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ShowMenuAction extends FBAndroidAction 
{
	private MenuPopWindow menuPop;
	private SearchPopWindow searchPop;
	public static FBReader BaseActivity;
	public static FBReaderApp Reader;
	
	ShowMenuAction(FBReader baseActivity, FBReaderApp fbreader)
	{
		super(baseActivity, fbreader);
		BaseActivity = baseActivity;
		Reader = fbreader;
	}

	private void showOrHide(int currentPage, int totalPage){
		boolean menuPage = menuPop.getShowing();
		// An open page or progress sub-popup takes priority: only it is dismissed and the menu
		// stays.
		boolean subPage = PagePopWindow.showing || ProgressPopWindow.showing;
		if(subPage){
			PagePopWindow pagePop = menuPop.getPagePopWindow();
			ProgressPopWindow progressPop = menuPop.getProgressPopWindow();
			if(pagePop != null)
			{
				pagePop.dismiss();
			}
			if(progressPop != null)
			{
				progressPop.dismiss();
			}
		}else{
			//无子视图打开时
			if(menuPage){
					searchPop.hidePopWindow();
					menuPop.hidePopWindow();
					menuPop.setShowingMenu(false);
			}else{
				// Current and total page numbers go to the menu as a two-element array before the
				// search bar and menu are shown.
				menuPop.setCurrentTotal(new int[]{currentPage,totalPage});
				searchPop.showPopWindow();
				menuPop.showPopWindow();
			}
		}
	
	}


	@Override
	protected void run(Object ... params) {
			 if (Reader.getActivePopup() != null){
                 Reader.hideActivePopup();
			 }else{
				Intent intent = new Intent(BaseActivity,MyMenuActivity.class);
				BaseActivity.startActivity(intent);
			 }
		
	}
}
