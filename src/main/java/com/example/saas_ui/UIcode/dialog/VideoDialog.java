/*
 * Plays an intro video full screen before the game and reports the end exactly once through
 * OnPlayCompletionListener. The constructor reads the stored video path from DataUtils and sets
 * isPlay only when that path names an existing file; only then is a VideoView created and wired
 * up. show() starts playback, or, with no video, posts an immediate completion to the main thread.
 * Natural end and playback error both go through complete(), which fires the listener at most
 * once. dismiss() stops playback and drops a completion that has been posted but has not yet run.
 */
package com.example.saas_ui.UIcode.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.DataUtils;
import com.ralrebex.game.util.LogUtils;

import java.io.File;

/**
 * 片头视频对话框：全屏播放游戏开始前的片头视频，播完（或出错）时回调 OnPlayCompletionListener。
 * 片头视频是 SDK 下载到本地的文件，路径记在 DataUtils 的 KEY_INTRO_VIDEO_PATH 下；没有片头视频时
 * isPlay 为 false，显示后立即回调播放完成。
 */
public class VideoDialog extends Dialog {
    private static final String TAG = "VideoDialog";

    /**
     * 片头视频本地路径在 DataUtils 中的键
     */
    public static final String KEY_INTRO_VIDEO_PATH = "privilin_hmcp_intro_video_path";

    /**
     * 是否正在播放片头视频
     */
    public boolean isPlay;

    /**
     * 视频准备好之前显示的加载视图
     */
    public View mLoading;

    private VideoView mVideoView;
    private HmcpPlayerListener mListener;
    private OnPlayCompletionListener mOnPlayCompletionListener;
    /**
     * Set by the first complete() call. Later completions, errors or posted runs return early
     * because of it.
     */
    private boolean mCompleted;
    /**
     * Bound to the main looper, so the posted completion runs on the UI thread whichever thread
     * calls show().
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public VideoDialog(Context context, HmcpPlayerListener listener, OnPlayCompletionListener onPlayCompletionListener) {
        super(context, R.style.privilin_hmcp_video_dialog);
        mListener = listener;
        mOnPlayCompletionListener = onPlayCompletionListener;
        initView(context);
    }

    private void initView(Context context) {
        LogUtils.i(TAG, "==initView==");
        setContentView(R.layout.privilin_hmcp_video_dialog);
        // The back key cannot close the dialog, so the listener is reached only through
        // complete().
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        mLoading = findViewById(R.id.loading);
        ViewGroup foreground = findViewById(R.id.view_foreground);

        // An absent key yields "", which counts as no video.
        String path = DataUtils.getSharedInstance(context).getPreferences(KEY_INTRO_VIDEO_PATH, "");
        // isFile() is false for a missing path or a directory. Either case is treated as no video
        // rather than as a playback error.
        isPlay = !TextUtils.isEmpty(path) && new File(path).isFile();
        LogUtils.i(TAG, "intro video: " + (isPlay ? path : "none"));
        // On this path mVideoView stays null. show() and dismiss() rely on isPlay and on a null
        // check to avoid touching it.
        if (!isPlay) {
            mLoading.setVisibility(View.GONE);
            return;
        }
        mVideoView = new VideoView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // Adding at index 0 puts the video behind the container's other children, so they draw on
        // top of it.
        foreground.addView(mVideoView, 0, params);
        mVideoView.setVideoPath(path);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loading view stays visible until the player is prepared.
                mLoading.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                complete();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.e(TAG, "intro video error: " + what + ", " + extra);
                // The player listener receives the MediaPlayer "what" code as a string, and the
                // flow then continues as if the video had ended.
                if (mListener != null) {
                    mListener.onPlayerError(String.valueOf(what), "intro video error " + extra);
                }
                complete();
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener as well.
                return true;
            }
        });
    }

    @Override
    public void show() {
        super.show();
        if (isPlay) {
            // isPlay is true only when initView created mVideoView, so this is non-null. A show()
            // after completion takes the else branch, and the mCompleted guard suppresses a second
            // callback.
            mVideoView.start();
        } else {
            // 没有片头视频：直接播放完成
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posting instead of calling directly lets show() return before the listener
                    // runs.
                    complete();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        // A dismiss right after a no-video show() removes the pending completion, so the listener
        // is then never called.
        mHandler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    /**
     * 只回调一次
     */
    private void complete() {
        if (mCompleted) {
            return;
        }
        mCompleted = true;
        // Clears isPlay so that callers see playback has ended.
        isPlay = false;
        LogUtils.i(TAG, "==onCompletion==");
        if (mOnPlayCompletionListener != null) {
            mOnPlayCompletionListener.onCompletion();
        }
    }

    public interface OnPlayCompletionListener {
        void onCompletion();
    }
}
