/*
 * Handles the outcome of a Tinker patch attempt. It stops the patch service process, then posts a
 * report of success or failure to the main thread. On success it deletes the raw patch file and,
 * if a restart is needed, kills the process right away when the app is in the background. If the
 * app is in the foreground, it defers the kill to a ForegroundState.RestartWaiter callback.
 */
package com.ralrebex.game.tinker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ralrebex.game.report.ReportManager;
import com.ralrebex.game.util.LogUtils;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;
import com.tencent.tinker.lib.util.TinkerServiceInternals;

import java.io.File;
import java.util.HashMap;

public class ResultService extends DefaultTinkerResultService {


    @Override
    public void onPatchResult(final PatchResult result) {

        // A null result is only logged; nothing is reported, deleted or restarted.
        if (result == null) {
            LogUtils.e("Tinker.ResultService", "ResultService received null result!!!!");
            return;
        }
        LogUtils.i("Tinker.ResultService", "ResultService receive result: " + result.toString());

        //first, we want to kill the recover process
        TinkerServiceInternals.killTinkerPatchServiceProcess(getApplicationContext());

        //上报到后台备份的结果
        //execute in android(主线程操作) thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main looper. Success reports code 3 with an empty message;
                // failure reports code 4 with the result's toString() text.
                ReportManager reportManager = ReportManager.getInstance();
                HashMap<String, String> headers;
                if (result.isSuccess) {
                    LogUtils.i("Tinker.ResultService", "patch success, please restart process");
                    //tinker install(热更新安装) success, we want to restart process
                    SharedPreferences sp = getSharedPreferences("account", Activity.MODE_PRIVATE);
                    // Written only on success. commit() saves before returning.
                    sp.edit().putBoolean("should_kill_process", true).commit();
                    // The should_kill_process flag in the "account" preferences is set only on
                    // this success path.
                    headers = reportManager.buildReportParams(
                            ResultService.this.getApplicationContext(),
                            "", 3, "");

                } else {
                    LogUtils.i("Tinker.ResultService", "patch fail, please check reason");
                    headers = reportManager.buildReportParams(ResultService.this.getApplicationContext(),"", 4, result.toString());
                }
                // Both branches send to the same URL, with null as the final argument.
                reportManager.report(reportManager.getReportUrl(), headers, null);
            }
        });

        //安装成功后进行是否重启进程
        if (result.isSuccess) {
            // The raw patch file is deleted only after a successful install.
            deleteRawPatchFile(new File(result.rawPatchFilePath));
            //restart only in background or once the screen is off
            if (checkIfNeedKill(result)) {
                if (ForegroundState.isBackground()) {
                    LogUtils.i("Tinker.ResultService", "it is in background, just restart process");
                    // Queued on the same main looper after the report runnable, so the report call
                    // is made before the process is killed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            restartProcess();
                        }
                    });
                } else {
                    //wait for the screen before restarting
                    LogUtils.i("Tinker.ResultService", "tinker wait screen to restart process");
                    // Nothing restarts here; restartProcess runs only when the waiter invokes
                    // onRestart.
                    new ForegroundState.RestartWaiter(getApplicationContext(), new ForegroundState.RestartWaiter.RestartCallback() {
                        @Override
                        public void onRestart() {
                            restartProcess();
                        }
                    });
                }
            } else {
                LogUtils.i("Tinker.ResultService", "I have already install the newly patch version!");
            }
        }
    }

    //进行进程的重启
    private void restartProcess() {
        LogUtils.i("Tinker.ResultService", "app is background now, i can kill quietly");
        // Killing its own pid ends the app process, so the next launch starts in a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
