/*
 * Stand-in for the FBReader library (org.geometerplus.*), which no registry serves: only what the
 * app calls, as a plain text renderer.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/** An action of the reader screen, registered with ZLApplication.addAction. */
public abstract class FBAndroidAction extends ZLApplication.ZLAction {
	protected final FBReader BaseActivity;
	protected final FBReaderApp Reader;

	FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
		BaseActivity = baseActivity;
		Reader = fbreader;
	}
}
