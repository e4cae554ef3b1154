package cn.garvitix.supercet.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import cn.garvitix.supercet.utils.ImageUtils;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Attached to covers of items that are not downloaded yet: the loaded cover is shown in grey.
 */
public class MyImageLisener extends SimpleImageLoadingListener {

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(ImageUtils.getImageGray(loadedImage));
		}
	}
}
