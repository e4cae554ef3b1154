/*
 * Contract for loading images by URL into ImageViews or as Bitmaps, with size-limited variants and
 * a memory cache that can be switched off or cleared.
 */
package cn.garvitix.supercet.utils.img;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoader
{

    public abstract void setImage(String url, ImageView view);


    void setScaledImage(String url, ImageView view, int size, Long sign);

    public abstract Bitmap getBitmap(String url, int size);


    void SetMemoryCacheEnable(boolean enable);

    void clearCache();

}
