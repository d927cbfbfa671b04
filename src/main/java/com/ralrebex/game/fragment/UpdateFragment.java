/*
 * Shows a full-screen dialog describing the patch passed in the arguments under "KEY_PATCH_DATA".
 * When the patch is forced, it deletes any earlier cloudGame.apk in the download directory and
 * starts a DownloadTask for the patch's apkUrl. The task's listener drives the progress bar and
 * text. On success or error it sends a report through ReportManager, dismisses the dialog and ends
 * the process. The downloadTask and downloadStopped fields link the lifecycle: onStop cancels the
 * task and records whether that worked, onStart restarts it if so, and onDismiss and onDestroy
 * cancel any task left.
 */
package com.ralrebex.game.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrebex.game.R;
import com.ralrebex.game.b.StorageUtils;
import com.ralrebex.game.c.PatchInfo;
import com.ralrebex.game.d.ReportManager;
import com.ralrebex.game.f.DownloadTask;
import com.ralrebex.game.util.LogUtils;

import java.io.File;
import java.util.HashMap;

public class UpdateFragment extends DialogFragment {
    private static final String TAG = UpdateFragment.class.getSimpleName();

    //=========View
    private ProgressBar progressBar;
    private TextView progressText;
    //=========View

    //==========Data
    private DownloadTask downloadTask;
    private PatchInfo.PatchData patchData;
    /**
     * Set from the cancel result in onStop, and only true makes onStart begin a new download;
     * onStart clears it first, so each stop causes at most one restart.
     */
    private boolean downloadStopped;
    //=========Data

    // 上报管理
    private ReportManager reportManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");

        reportManager = ReportManager.getInstance();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or missing patch data dismisses at once, and onCreateView then
            // returns the layout unfilled.
            patchData = (PatchInfo.PatchData) bundle.getSerializable("KEY_PATCH_DATA");
            if (patchData == null) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.fragment_update, null);

        TextView titleTextView = (TextView) view.findViewById(R.id.fragment_update_title_text_view);
        TextView contentTextView = (TextView) view.findViewById(R.id.fragment_update_content_text_view);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_update_progress_bar);
        progressText = (TextView) view.findViewById(R.id.fragment_update_progress_text_view);

        // 没有更新数据时对话框已在关闭中
        if (patchData == null) {
            return view;
        }

        titleTextView.setText(patchData.updateTitle);
        contentTextView.setText(patchData.updateDesc);

        // Only forced patches start downloading here. startDownload's other caller needs
        // downloadStopped, which is only set once a task exists, so a non-forced patch shows just
        // its title and description.
        if (patchData.forceUpdate) {
            LogUtils.d(TAG, "patchData.forceUpdate");

            // 删除已下载的文件
            File downloadApk = new File(StorageUtils.getDownloadDir(getActivity()), "cloudGame.apk");
            LogUtils.d(TAG, "downloadApk");

            // File.delete returns false rather than throwing when the file is absent, so the catch
            // only logs unexpected exceptions such as a SecurityException.
            try {
                downloadApk.delete();
            } catch (Exception e) {
                LogUtils.printStackTrace(TAG, e);
            }

            startDownload();
        }
        return view;
    }

    private void startDownload(){
        // Each call builds a new task and drops the reference to any earlier one, so a restart
        // after onStop downloads from the start of the URL.
        downloadTask = new DownloadTask(getActivity(), patchData, new DownloadTask.DownloadListener() {

            @Override
            public void onProgressUpdate(Integer... progress) {
                if (progressBar != null) {
                    // Each update leaves indeterminate mode and treats progress[0] as a percentage
                    // of 100, so 37 shows as "37%".
                    progressBar.setIndeterminate(false);
                    progressBar.setMax(100);
                    progressBar.setProgress(progress[0].intValue());
                    progressText.setText(progress[0] + "%");
                }
            }

            @Override
            public void onDownloadSuccess() {
                LogUtils.d(TAG, "onDownloadSuccess");
                // The success and error paths send the same report except for the fourth argument,
                // 0 here and 2 on error.
                HashMap<String,String> param = reportManager.buildReportParams(getActivity(),"",1,0,"");
                reportManager.report(reportManager.getReportUrl(), param, null);
                dismiss();
                // The process is killed right after dismiss, so nothing later in the app runs in
                // this process.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onInstallFail() {
                LogUtils.d(TAG, "onInstallFail");
            }

            @Override
            public void onDownloadError() {
                LogUtils.d(TAG, "onDownloadError");
                HashMap<String,String> param = reportManager.buildReportParams(getActivity(),"",1,2,"");
                reportManager.report(reportManager.getReportUrl(), param, null);
                dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }

            @Override
            public void onDownloadCancel() {
                LogUtils.d(TAG, "onDownloadCancel");
            }
        });

        downloadTask.execute(patchData.apkUrl);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must come before super.onActivityCreated, which sets the dialog's content
        // view; calling it afterwards throws AndroidRuntimeException.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DB151722")));

        // MATCH_PARENT on both axes makes the dialog cover the screen over the colour set above.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (downloadTask != null) {
            // Dismissing stops any running download, with interruption allowed.
            downloadTask.cancel(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");

        if (downloadStopped && patchData != null) {
            downloadStopped = false;
            startDownload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.d(TAG, "onStop");

        // Cancelling here means a forced update only finishes while the dialog stays in the
        // foreground. onStart starts the download again.
        if (downloadTask != null) {
            // A task that already finished returns false from cancel, so onStart does not restart
            // it.
            downloadStopped = downloadTask.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (downloadTask != null) {
            downloadTask.cancel(true);
            // The anonymous listener holds this fragment, so dropping the reference lets the task
            // and fragment be released together.
            downloadTask = null;
        }
    }
}
