package com.ralrebex.game.tinker;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralrebex.game.util.LogUtils;

/**
 * Whether the app shows an activity, for restarting after a patch only when the user can't see it.
 */
public class ForegroundState {
    private static final String TAG = "Tinker.ForegroundState";

    // changed on the main thread, read from ResultService's worker thread
    private static volatile int mStartedActivities;
    private static Application mApplication;

    /**
     * Starts counting the started activities of the application; called where the app starts.
     */
    public static synchronized void register(Application application) {
        if (mApplication == application) {
            return;
        }
        mApplication = application;
        mStartedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (mStartedActivities > 0) {
                    mStartedActivities--;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True when no activity of the app is started.
     */
    public static boolean isBackground() {
        return mStartedActivities == 0;
    }

    /**
     * Waits for the screen to go off, then calls back once.
     */
    public static class RestartWaiter {

        public interface RestartCallback {
            void onRestart();
        }

        public RestartWaiter(Context context, final RestartCallback callback) {
            final Context appContext = context.getApplicationContext();
            appContext.registerReceiver(new BroadcastReceiver() {
                private boolean mCalled;

                @Override
                public void onReceive(Context c, Intent intent) {
                    if (mCalled) {
                        return;
                    }
                    mCalled = true;
                    appContext.unregisterReceiver(this);
                    LogUtils.i(TAG, "screen off, restart");
                    if (callback != null) {
                        callback.onRestart();
                    }
                }
            }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }
}
