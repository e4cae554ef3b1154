/*
 * Decides what tapping a catalog item does, based on the download state of its file: start or
 * resume a download, fetch an update, open the finished file, or just show the item's URL. The
 * caller's row ViewHolder goes to the download methods so they can drive its progress views, and
 * the handler is passed only to the book reader.
 */
package cn.garvitix.supercet.utils;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.activity.fragment.adapter.CatalogAdapter;
import cn.garvitix.supercet.adapter.MyImageLisener;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.view.CustomToast;
import cn.garvitix.supercet.view.ViewUtils;

public class DownUtils {

	public static void ViewType(Activity activity, Content itemContent,Handler mHandler,
			CatalogAdapter.ViewHolder viewHolder, MyImageLisener mImageLisener) {
		DownLoadFile file = DownLoadFile.Instance(itemContent);
		Content.MyFileType type = Content.MyFileType.prase(itemContent.getType());
		String cover = itemContent.getCover();
		// The cover URL is stored on the holder before any branch runs, so every path leaves it
		// set, including those that do not redisplay the cover.
		viewHolder.url = cover;
		switch (file.getState()) {
		case newfile:
			FBReaderApplication.imageLoader.displayImage(cover,viewHolder.imageView, mImageLisener);
			// OTHER items are never downloaded; their URL is shown in a long toast instead.
			if (Content.MyFileType.OTHER == type) {
				CustomToast.showToast(activity, itemContent.getUrl(), Toast.LENGTH_LONG);
			} else {
				file.downLoadFile(activity, viewHolder);
			}
			break;
		case complete:
			if (file.exist()) {
				// When isNewest returns true for the item's version, the stored file is replaced
				// through updateFile rather than opened.
				if (file.isNewest(itemContent.getVersion())) {
					CustomToast.showToast(activity, "下载更新文件~！", Toast.LENGTH_LONG);
					file.updateFile(activity, itemContent, viewHolder);
				} else {
					// Types other than BOOK, HTML and WORD fall through with no action.
					switch (type) {
					case BOOK:
						ViewUtils.openBook(activity, mHandler, itemContent, 0);
						break;
					case HTML:
						ViewUtils.openHtml(activity, itemContent);
						break;
					case WORD:
						ViewUtils.openWord(activity, file,itemContent.getName());
						break;
					}
				}
			} else {
				// A completed state whose file is missing on disk is handled like a fresh
				// download, with the progress ring made visible first.
				if (Content.MyFileType.OTHER == type) {
					CustomToast.showToast(activity, itemContent.getUrl(), Toast.LENGTH_LONG);
				} else {
					FBReaderApplication.imageLoader.displayImage(cover,viewHolder.imageView, mImageLisener);
					viewHolder.roundProgressBar.setVisibility(View.VISIBLE);
					file.downLoadFile(activity,viewHolder);
				}
			}
			break;
		case pause:
			FBReaderApplication.imageLoader.displayImage(cover,viewHolder.imageView, mImageLisener);
			file.continueDownLaod(activity, viewHolder);
			break;
		case downloading:
			FBReaderApplication.imageLoader.displayImage(cover,viewHolder.imageView, mImageLisener);
			file.downLoadFile(activity, viewHolder);
			break;
		}
	}

}
