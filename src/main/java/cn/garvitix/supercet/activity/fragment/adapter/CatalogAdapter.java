/*
 * Binds a list of Content items to reusable list rows showing cover, name, remark, a
 * reading-percent badge and a download overlay. getView inflates each row once, keeps its child
 * views in a ViewHolder stored as the view's tag, then fills them from the item at that position.
 * The overlay state comes from DownLoadTools: an existing file with a paused or active download
 * shows the stop icon or the round progress bar, an existing file with no download entry hides the
 * overlay, and a missing file shows only the background. Until setData is called the list is null
 * and the adapter reports zero rows.
 */
package cn.garvitix.supercet.activity.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garvitix.supercet.FBReaderApplication;
import cn.garvitix.supercet.R;
import cn.garvitix.supercet.activity.MainActivity;
import cn.garvitix.supercet.adapter.MyImageLisener;
import cn.garvitix.supercet.bean.Content;
import cn.garvitix.supercet.bean.Type;
import cn.garvitix.supercet.utils.download.DownLoadFile;
import cn.garvitix.supercet.utils.download.DownLoadTools;
import cn.garvitix.supercet.utils.download.DownloadProgressHandler;
import cn.garvitix.supercet.view.RoundProgressBar;

import java.util.List;

public class CatalogAdapter extends BaseAdapter {

	private Context mContext;
	private List<Content> mList;
	private LayoutInflater mInflater;

	public CatalogAdapter(Context context) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list reference as is and redraws; passing null makes getCount return 0.
	 */
	public void setData(List<Content> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated only for a fresh row; recycled rows arrive as convertView with their holder
			// already attached.
			convertView = mInflater.inflate(R.layout.cet_list_item, null);
			holder.bookReaderPercent = convertView
					.findViewById(R.id.commom_list_bottom);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.person_iv_book_head);
			holder.tv_title = (TextView) convertView
					.findViewById(R.id.person_tv_book_name);
			holder.tv_common = (TextView) convertView
					.findViewById(R.id.person_tv_book_content);
			holder.roundProgressBar = (RoundProgressBar) convertView
					.findViewById(R.id.person_progressbar_book);
			holder.progressBg = convertView
					.findViewById(R.id.person_view_book_progress);
			holder.personTvBookPercent = (TextView) convertView
					.findViewById(R.id.person_tv_book_percent);
			holder.stopImage = (ImageView) convertView
					.findViewById(R.id.stop_img);
			// Storing the holder as the tag lets later calls for a recycled view skip every
			// findViewById lookup.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Content learnSmallBean = mList.get(position);
		setBookReaderPercent(holder, learnSmallBean);
		downloadingHandle(learnSmallBean, holder);
		// Must run after downloadingHandle, because that call may make progressBg visible; for
		// non-book items this hides it again, while the stop icon and progress bar keep the state
		// downloadingHandle chose.
		if (!learnSmallBean.getIsBook()) {
			holder.progressBg.setVisibility(View.GONE);
		}
		FBReaderApplication.imageLoader.displayImage(
				learnSmallBean.getCover(), holder.imageView);

		holder.tv_title.setText(learnSmallBean.getName());

		holder.tv_common.setText(learnSmallBean.getRemark());

		return convertView;
	}

	private void setBookReaderPercent(ViewHolder holder,
			Content learnSmallBean) {
		String percent = learnSmallBean.getPercent();
		if (percent == null) {
			// INVISIBLE rather than GONE, so the badge still occupies its space and the row height
			// stays the same with or without a percent.
			holder.bookReaderPercent.setVisibility(View.INVISIBLE);
		} else {
			holder.personTvBookPercent.setText(percent);
			holder.bookReaderPercent.setVisibility(View.VISIBLE);
		}
	}

	private void downloadingHandle(Content learnSmallBean,
			final ViewHolder holder) {
		DownLoadFile file = DownLoadFile.Instance(learnSmallBean);
		// rebind an already registered progress handler to this holder
		if (DownLoadTools.getHandler(file.getUrl()) != null) {
			DownLoadTools.addHandler(file.getUrl(),
					new DownloadProgressHandler(holder, mContext));
		}
		// The overlay is chosen in three cases: missing file, existing file with a download entry,
		// or existing file without one.
		if (file.exist()) {
			DownLoadFile downLoadingFile = DownLoadTools
					.getDownLoadingFile(file
							.getUrl());
			// With no download entry the file is shown as complete via fileExit; entry states
			// other than pause and downloading leave the views as they were.
			if (null != downLoadingFile) {
				switch (downLoadingFile.getState()) {
				case pause:
					holder.fileDownLoadStop();
					break;
				case downloading:
					holder.fileDownLoading(downLoadingFile.getRate());
					break;
				default:
					break;
				}
			} else
				holder.fileExit();
		} else {
			holder.fileNotExit();
		}

	}

	/**
	 * Each file* method sets progressBg, stopImage and roundProgressBar together, so switching
	 * state fully overwrites whatever a recycled row showed before.
	 */
	public static class ViewHolder {

		public RoundProgressBar roundProgressBar;
		public View progressBg;
		public View bookReaderPercent;
		public ImageView stopImage;
		public TextView tv_title;
		public TextView tv_common;
		public ImageView imageView;
		public MyImageLisener imageLisener;
		public String url;
		public Type type = null;
		public TextView personTvBookPercent;

		public void fileExit() {
			progressBg.setVisibility(View.GONE);
			stopImage.setVisibility(View.GONE);
			roundProgressBar.setVisibility(View.GONE);

		}

		public void fileDownLoading(int progress) {
			stopImage.setVisibility(View.GONE);
			progressBg.setVisibility(View.VISIBLE);
			roundProgressBar.setVisibility(View.VISIBLE);
			roundProgressBar.setProgress(progress);

		}

		public void fileDownLoadingComplete() {

			stopImage.setVisibility(View.GONE);
			progressBg.setVisibility(View.GONE);
			roundProgressBar.setVisibility(View.GONE);
			// Reloads the image from url only when this holder's type equals MainActivity.mType;
			// type starts as null.
			if(MainActivity.mType.equals(type))
			FBReaderApplication.imageLoader.displayImage(url, imageView);

		}

		public void fileDownLoadStop() {
			stopImage.setVisibility(View.VISIBLE);
			progressBg.setVisibility(View.VISIBLE);
			roundProgressBar.setVisibility(View.GONE);
		}

		public void fileNotExit() {
			progressBg.setVisibility(View.VISIBLE);
			stopImage.setVisibility(View.GONE);
			roundProgressBar.setVisibility(View.GONE);
		}

	}

}
