package com.project.myrecord.frame;

import android.app.Application;
import android.content.Intent;

import com.android.volley.toolbox.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.project.myrecord.frame.Volley.VolleySingle;
import com.project.myrecord.myService.tService;

/**
 * 应用入口. Sets up AppConfig and both image loaders: Volley's (returned by getImageLoader, for
 * NetworkImageView/RoundImageView) and Universal-Image-Loader's global instance, and starts the
 * chat message service.
 */
public class APP extends Application {
    private static APP instance;
    public static ActivityManager _activityManager = ActivityManager.getInstanc();

    public static APP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // AppConfig's preferences are only set by its constructor; every getter needs this first.
        AppConfig.initInstance(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
        VolleySingle.getVolleySingle(this);
        // Listens for chat messages for the whole life of the app.
        startService(new Intent(this, tService.class));
    }

    /**
     * Volley的图片加载器, never null once the application is created.
     */
    public ImageLoader getImageLoader() {
        return VolleySingle.getVolleySingle(this).getImageLoader();
    }
}
