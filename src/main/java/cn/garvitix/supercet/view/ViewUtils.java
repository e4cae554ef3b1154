/*
 * Static helpers for the app's screens: they read this app's version name, check whether
 * DownService is running, show an update dialog that downloads a new package and opens it for
 * install, share text or an image to an outside app, and start the reader, word-list and HTML
 * screens. The update path goes from showUpdateVersion to localDown on the OK button. There a
 * worker thread calls NetDownUtil.ApkDown, and a Handler on the calling thread takes progress
 * (what 11) or failure (what 22). When the downloaded size reaches the total, isSignedLikeSelf
 * must pass before the install intent is sent. Sharing goes from the buttons of ShareWeixin's
 * dialog into BaseShare.
 */
package cn.garvitix.supercet.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.activity.HtmlActivity;
import cn.garvitix.supercet.bean.BookInfoBean;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.ShareType;
import cn.garvitix.supercet.bean.Version;
import cn.garvitix.supercet.service.DownService;
import cn.garvitix.supercet.superword.SuperWordMainActivity;
import cn.garvitix.supercet.utils.download.DownLoadFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.geometerplus.android.fbreader.FBReader;

public class ViewUtils {

	/**
	 * 获取版本号
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getVersion(Activity ctx) {
		// Looks up this app's own package; any exception is printed and null is returned, so
		// callers must handle a null version name.
		try {
			PackageManager manager = ctx.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
			return info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 判断服务是否开启
	 * 
	 * @return
	 */
	public static boolean isWorked(Context ctx) {
		boolean isWorking = false;
		// The system is asked for at most 30 running services, and the loop stops at the first one
		// whose class name equals DownService's exact class name.
		ActivityManager myManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager
				.getRunningServices(30);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(DownService.class.getName())) {
				isWorking = true;
				break;
			}
		}
		return isWorking;
	}

	/**
	 * 检测当前版本信息
	 * 
	 * @param activity
	 * @param intent
	 * @param isclose
	 */
	@SuppressWarnings("deprecation")
	public static void showUpdateVersion(final Activity activity, Intent intent, final boolean isclose) {
		// Without a "version" extra in the intent nothing is shown at all.
		final Version version = (Version) intent.getSerializableExtra("version");
		if (version != null) {
			// 弹出Dialog显示版本信息
			final CustomDialog customDialog = new CustomDialog(activity);
			customDialog.show();
			
			// The button text is R.string.out for a deprecated version and R.string.later
			// otherwise; the dismiss handler below checks only isclose, not isDeprecated.
			customDialog.setOnOkValue(
					version.getIsDeprecated() ? activity.getResources().getString(R.string.out) : activity
							.getResources().getString(R.string.later));
			customDialog.setDialogTitle(activity.getResources().getString(R.string.checked_app) + version.getAppVerson());
			customDialog.setDialogContent(version.getRemark());

			customDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Downloading needs mounted external storage; the package always goes to the
					// same file name at the storage root, so a new download replaces the old file.
					boolean sdCardExist = Environment.getExternalStorageState().equals(
							android.os.Environment.MEDIA_MOUNTED);
					// 判断sd卡是否存在
					if (sdCardExist) {
						File sdDir = Environment.getExternalStorageDirectory();
						final String localUrl = sdDir.getPath() + "/WXReader.apk";
						localDown(customDialog, activity, version, localUrl);
					} else {
						CustomToast.showToast(activity, activity.getResources().getString(R.string.no_sdcard), Toast.LENGTH_LONG);
					}
				}
			});
			customDialog.setNoOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity is finished only when the caller passed isclose true; otherwise
					// this handler does nothing further.
					if (isclose) {
						activity.finish();
					}
				}
			});
		}
	}

	/**
	 * 在本地下载
	 * 
	 * @param customDialog
	 * @param activity
	 * @param version
	 * @param localUrl
	 */
	private static void localDown(final CustomDialog customDialog, final Activity activity,
			final Version version, final String localUrl) {
		// The Handler is built on the calling thread so the worker thread below can post to it;
		// dispatchMessage is overridden, so every message is handled here.
		final Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 11:
					// For what 11 the handler reads arg1 as the total size, arg2 as the size done
					// so far and obj as an Integer percent; for example arg1 1000, arg2 250 and
					// obj 25 show "25%".
					int size = msg.arg1;
					int downSize = msg.arg2;
					int percent = (Integer) msg.obj;
					customDialog.setValue(percent + "%");
					customDialog.setProgess(size, downSize);
					// Completion is seen only when the done size equals the total exactly; the
					// dialog then closes and the file is checked before the install view intent
					// with MIME type TYPE starts.
					if (size == downSize) {
						customDialog.dismiss();
						// The break leaves the switch, so a package whose name or signatures
						// differ from this app's is never opened.
						if (!isSignedLikeSelf(activity, localUrl)) {
							CustomToast.showToast(activity, activity.getResources().getString(R.string.hint_down_error), Toast.LENGTH_LONG);
							break;
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(Uri.fromFile(new File(localUrl)), TYPE);
						activity.startActivity(intent);
					}
					break;
				// The worker thread sends this code when any exception escapes the download.
				case 22:
					customDialog.dismiss();
					CustomToast.showToast(activity, activity.getResources().getString(R.string.hint_down_error), Toast.LENGTH_LONG);
					break;
				}
			}
		};
		customDialog.showProgress();
		// The download runs off the UI thread, and its results come back only through handler.
		new Thread() {
			@Override
			public void run() {
				try {
					NetDownUtil.ApkDown(version.getUrl(), localUrl, handler);
				} catch (Exception e) {
					handler.sendEmptyMessage(22);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 检查安装包与当前应用的包名及签名是否一致
	 * 
	 * @param ctx
	 * @param apkPath
	 * @return
	 */
	private static boolean isSignedLikeSelf(Context ctx, String apkPath) {
		try {
			PackageManager pm = ctx.getPackageManager();
			// Reads the package name and signatures from the downloaded file without installing
			// it; an unreadable file yields null and so false.
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !ctx.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			// Both signature arrays must have the same length and equal entries in the same order.
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 微信分享
	 * 
	 * @param activity
	 * @param content
	 * @param shareType
	 * @param uri
	 */
	private static void BaseShare(Activity activity, String content, ShareType shareType, Uri uri) {
		// PERSON sends to the one-chat component, as text when content is non-null and as the
		// image uri otherwise; every other ShareType goes to the timeline component, always as an
		// image, with content added under "Kdescription".
		Intent intent = new Intent(Intent.ACTION_SEND);
		switch (shareType) {
		case PERSON:
			ComponentName comp = new ComponentName(TENCENT, PERSON);
			intent.setComponent(comp);
			if (content == null) {
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.setType("image/*");
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, content);
				intent.setType("text/plain");
			}
			activity.startActivity(intent);
			break;

		default:
			ComponentName components = new ComponentName(TENCENT, PERSONS);
			intent.setComponent(components);
			// setFlags replaces any earlier flags; the read grant lets the receiving app open the
			// content uri of the image.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setType("image/*");
			if (content != null) {
				intent.putExtra("Kdescription", content);
			}
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			activity.startActivity(intent);
			break;
		}
	}

	/**
	 * Package and activity class names of the outside app that BaseShare targets; TYPE is the MIME
	 * type that localDown uses for the install intent.
	 */
	private static final String TENCENT = "com.tencent.mm";
	private static final String PERSON = "com.tencent.mm.ui.tools.ShareImgUI";// 分享给个人
	private static final String PERSONS = "com.tencent.mm.ui.tools.ShareToTimeLineUI";// 分享到朋友圈
	protected static final String TYPE = "application/vnd.android.package-archive";// 程序的MIME类型

	/**
	 * @param activity
	 * @param content
	 * @param rid
	 */
	public static void ShareWeixin(final Activity activity, final String content, final Integer rid) {
		// Each button first checks that the TENCENT package is installed and shows a toast if it
		// is not. When rid is given, the drawable is decoded and inserted into the MediaStore
		// images so the share gets a content uri. The dialog is cancelled in either case.
		final CustomShareDialog customShareDialog = new CustomShareDialog(activity);
		customShareDialog.setOnClickPerson(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageInfo packageInfo = null;
				try {
					packageInfo = activity.getPackageManager().getPackageInfo(TENCENT, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (packageInfo == null) {
					CustomToast.showToast(activity, "你还有没安装微信!", Toast.LENGTH_SHORT);
				} else {
					Uri uri = null;
					if (rid != null) {
						Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), rid);
						uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, null, null));
					}
					BaseShare(activity, content, ShareType.PERSON, uri);
				}
				customShareDialog.cancel();
			}
		});
		customShareDialog.setOnClickPersons(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PackageInfo packageInfo = null;
				try {
					packageInfo = activity.getPackageManager().getPackageInfo(TENCENT, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (packageInfo == null) {
					CustomToast.showToast(activity, "你还有没安装微信!", Toast.LENGTH_SHORT);
				} else {
					Uri uri = null;
					if (rid != null) {
						Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), rid);
						uri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, null, null));
					}
					BaseShare(activity, content, ShareType.PERSONS, uri);
				}
				customShareDialog.cancel();
			}
		});
		customShareDialog.show();
	}

	/**
	 * 原网络借口
	 * 
	 * @param activity
	 * @param handler
	 * @param itemContent
	 * @param position
	 */
	public static void openBook(Activity activity, Handler handler, Content itemContent, int position) {
		// Hands the item, the shared InfoApp.USER, the handler and the list position to
		// FBReader.startSlef.
		FBReader.startSlef(activity, itemContent, InfoApp.USER, handler, position);
	}

	/**
	 * 原地址阅读
	 * 
	 * @param activity
	 * @param path
	 * @param handler
	 * @param bookInfoBean
	 * @param position
	 */
	public static void openBook(Activity activity, String path, Handler handler, BookInfoBean bookInfoBean,
			int position) {
		// Opens a book from a local path through FBReader.openBookActivity, passing on the bean,
		// handler and position.
		FBReader.openBookActivity(activity, path, bookInfoBean, handler, position);
	}

	/**
	 * 打开单词表
	 * 
	 * @param activity
	 * @param df
	 * @param title
	 */
	public static void openWord(Activity activity, DownLoadFile df, String title) {
		SuperWordMainActivity.startSelf(activity, df, title);
	}

	/**
	 * 打开HTML页面
	 * 
	 * @param activity
	 * @param itemContent
	 */
	public static void openHtml(Activity activity, Content itemContent) {
		HtmlActivity.startSlef(activity, itemContent, InfoApp.USER);
	}
}
