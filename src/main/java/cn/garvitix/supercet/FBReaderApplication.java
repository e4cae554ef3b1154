package cn.garvitix.supercet;

import android.app.Activity;
import android.app.Application;

import cn.garvitix.supercet.bean.Area;
import cn.garvitix.supercet.bean.Year;
import cn.garvitix.supercet.utils.CacheUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities (so logout and registration can finish them
 * all), the image loader of the covers (memory and disk cache), and the grade and region lists
 * loaded for registration.
 */
public class FBReaderApplication extends Application {

    public static ImageLoader imageLoader = ImageLoader.getInstance();

    private List<Activity> activities = new ArrayList<Activity>();

    private List<Year> years;

    private List<Area> areas;

    @Override
    public void onCreate() {
        super.onCreate();
        CacheUtils.init(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build();
        imageLoader.init(config);
    }

    public List<Activity> getActivities() {
        return activities;
    }

    public void setYears(List<Year> years) {
        this.years = years;
    }

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }
}
