/*
 * Holds process-wide static state for installing Tinker hot patching: an ApplicationLike set
 * through setApplicationLike, an enabled flag set through setEnabled, and an installed flag that
 * stops a second install. setApplicationLike must be called before init, and setEnabled(true)
 * before installTinker; otherwise each method logs and returns without doing anything.
 * installTinker registers default load and patch reporters, a default patch listener,
 * ResultService as the result service class and an UpgradePatch.
 */
package com.ralrebex.game.tinker;

import android.content.Context;

import com.ralrebex.game.util.LogUtils;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

/**
 * Sets up Tinker hot patching for the ApplicationLike; patch results go to ResultService.
 */
public class PatchManager {
    private static final String TAG = "Tinker.PatchManager";

    /**
     * Only init reads this field; installTinker uses its own argument instead.
     */
    private static ApplicationLike mApplicationLike;
    private static boolean mEnabled;
    /**
     * Set only after TinkerInstaller.install returns normally, so if install throws, a later call
     * tries again.
     */
    private static boolean mInstalled;

    public static void setApplicationLike(ApplicationLike applicationLike) {
        mApplicationLike = applicationLike;
    }

    /**
     * Starts tracking whether the app is in the foreground, which ResultService asks before a
     * restart.
     */
    public static void init() {
        if (mApplicationLike == null) {
            LogUtils.e(TAG, "init: no ApplicationLike");
            return;
        }
        ForegroundState.register(mApplicationLike.getApplication());
    }

    public static void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * Installs Tinker once per process, only while enabled.
     */
    public static void installTinker(ApplicationLike applicationLike) {
        if (mInstalled) {
            LogUtils.w(TAG, "installTinker: already installed");
            return;
        }
        if (!mEnabled) {
            LogUtils.w(TAG, "installTinker: not enabled");
            return;
        }
        Context context = applicationLike.getApplication();
        // The reporters and the listener all get the Application from the given applicationLike as
        // their context.
        TinkerInstaller.install(applicationLike, new DefaultLoadReporter(context), new DefaultPatchReporter(context),
                new DefaultPatchListener(context), ResultService.class, new UpgradePatch());
        mInstalled = true;
        LogUtils.i(TAG, "installTinker: done");
    }
}
