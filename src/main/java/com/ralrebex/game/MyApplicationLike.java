/*
 * Sets up the process-wide state for the app through Tinker's application delegate. When the base
 * context is attached, multidex support is installed and the hot-patch manager is configured and
 * started. Later, onCreate starts Mi statistics for builds whose channel is "mi" and configures
 * the shared Universal Image Loader instance.
 */
package com.ralrebex.game;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.channel.reader.util.ChannelInfo;
import com.channel.reader.util.ChannelReader;
import com.ralrebex.game.tinker.PatchManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

public class MyApplicationLike extends DefaultApplicationLike {

    public MyApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                             long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        // Passes every Tinker launch parameter to DefaultApplicationLike unchanged, so Tinker
        // keeps its load flags and start timestamps.
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        // The superclass runs first, so the Application is ready before getApplication() is used
        // for the channel lookup and image loader setup.
        super.onCreate();

        //初始化小米统计
        ChannelInfo channelInfo = ChannelReader.getChannelInfo(getApplication());
        // getChannel() must not return null here, or equals throws NullPointerException. Any
        // channel other than exactly "mi" skips statistics setup.
        if (channelInfo.getChannel().equals("mi")) {
            MiStatInterface.initialize(getApplication(), "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY", channelInfo.getChannel());
            // Runs only after initialize, inside the same channel check.
            MiStatInterface.setUploadPolicy(0, 0L);
        }

        // 初始化UIL
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplication())
                .threadPoolSize(5)
                .threadPriority(4)
                .memoryCacheSize(10*1024*1024) // 10M
                .diskCacheSize(30 * 1024 * 1024) // 30M
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build();
        // The cache sizes work out to 10 * 1024 * 1024 = 10485760 bytes in memory and 31457280
        // bytes on disk. Disk cache file names come from the MD5 of each image key. Calls made
        // through ImageLoader.getInstance() elsewhere depend on this init having run first.
        ImageLoader.getInstance().init(config);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        // Delegates to the real Application; the ICS target reflects that this API exists from API
        // level 14.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        // MultiDex.install runs before any PatchManager call, so classes in secondary dex files
        // can be loaded by the patch setup that follows.
        super.onBaseContextAttached(base);
        MultiDex.install(base);
        // The patch calls run in a fixed order: register this delegate, init, enable, and finally
        // install Tinker with this instance.
        PatchManager.setApplicationLike(this);
        PatchManager.init();
        PatchManager.setEnabled(true);
        PatchManager.installTinker(this);
    }
}
