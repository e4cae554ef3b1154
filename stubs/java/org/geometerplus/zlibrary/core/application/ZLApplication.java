/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.zlibrary.core.application;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.HashMap;

import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;

/**
 * The running application: the last one built is Instance(). It knows its window (the reader
 * activity), its widget, the current view, the actions by id and the active popup.
 */
public abstract class ZLApplication {
	private static ZLApplication ourInstance;

	public static ZLApplication Instance() {
		return ourInstance;
	}

	private final HashMap<String, ZLAction> myIdToActionMap = new HashMap<String, ZLAction>();
	private Activity myWindow;
	private ZLViewWidget myViewWidget;
	private ZLView myView;
	private Object myActivePopup;

	protected ZLApplication() {
		ourInstance = this;
	}

	public final void setWindow(Activity window, ZLViewWidget widget) {
		myWindow = window;
		myViewWidget = widget;
	}

	protected final void setView(ZLView view) {
		myView = view;
		if (myViewWidget != null) {
			myViewWidget.reset();
			myViewWidget.repaint();
		}
	}

	public final ZLView getCurrentView() {
		return myView;
	}

	public final ZLViewWidget getViewWidget() {
		return myViewWidget;
	}

	public final void addAction(String actionId, ZLAction action) {
		myIdToActionMap.put(actionId, action);
	}

	/** Runs the action registered for the id; false when there is none or it is disabled. */
	public final boolean runAction(String actionId, Object... params) {
		final ZLAction action = myIdToActionMap.get(actionId);
		if (action == null || !action.isEnabled()) {
			return false;
		}
		action.run(params);
		return true;
	}

	public void closeWindow() {
		if (myWindow != null) {
			myWindow.finish();
		}
	}

	public final Object getActivePopup() {
		return myActivePopup;
	}

	public void showPopup(Object popup) {
		myActivePopup = popup;
	}

	public void hideActivePopup() {
		myActivePopup = null;
	}

	/** Battery charge in percent, or -1 while the system has not reported it. */
	public int getBatteryLevel() {
		if (myWindow == null) {
			return -1;
		}
		final Intent battery = myWindow.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	public abstract static class ZLAction {
		public boolean isEnabled() {
			return true;
		}

		protected abstract void run(Object... params);
	}
}
