/*
 * Shows a full-screen dialog for a questionnaire passed in the arguments: a picture fetched in the
 * background, and two buttons whose labels and actions come from the questionnaire. onCreate must
 * read the arguments before onCreateView, which starts a DownloadTask that saves the image in the
 * app cache directory and then decodes it into the view on the main thread. Showing the dialog
 * reports action "0" and a back key release reports "-1". Either button reports its own action,
 * tells the target fragment which button was pressed, and dismisses the dialog. All reports go
 * through the shared MainActivityHelper instance.
 */
package com.ralrebex.game.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.model.QuestionnaireModel;
import com.ralrebex.game.presenter.MainActivityHelper;
import com.ralrebex.game.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class QuestionnaireFragment extends DialogFragment {
    private final static String TAG = QuestionnaireFragment.class.getSimpleName();

    /**
     * Button indexes sent to the target under BUTTON_BE_CLICKED: 0 means left and 1 means right.
     */
    public static final int LEFT_BUTTON = 0;
    public static final int RIGHT_BUTTON = 1;
    public static final String BUTTON_BE_CLICKED = "button_be_clicked";
    /**
     * Argument key for the serializable questionnaire; onCreate casts whatever is stored under it,
     * so a caller must put a QuestionnaireModel.Questionnaire here.
     */
    public static final String QUESTIONNAIRE = "questionnaire";


    private QuestionnaireModel.Questionnaire questionnaire;

    private ImageView imageView;

    private MainActivityHelper mHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = MainActivityHelper.getInstance();
        // getArguments() must be non-null and hold a questionnaire under QUESTIONNAIRE, because
        // onCreateView and onResume read its fields without checks.
        questionnaire = (QuestionnaireModel.Questionnaire)getArguments().getSerializable(QUESTIONNAIRE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout attributes are not applied; the
        // window size is set in onActivityCreated instead.
        View root =inflater.inflate(R.layout.fragment_launch_tip, null);
        imageView = (ImageView) root.findViewById(R.id.fragment_launch_tip_image_view);
        DownloadTask task = new DownloadTask(getActivity(),imageView);
        // The download runs off the main thread and touches imageView only in onPostExecute, so
        // the image stays empty until the file is decoded.
        task.execute(questionnaire.imageUrl);
        Button leftButton = (Button) root.findViewById(R.id.fragment_launch_tip_left_button);
        leftButton.setText(questionnaire.leftButtonData.desc);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a target fragment the click is ignored entirely: nothing is reported and
                // the dialog stays open.
                if (getTargetFragment() == null) {
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(BUTTON_BE_CLICKED, LEFT_BUTTON);

                    // The target receives MainFragment.QUESTIONNAIRE_REQUEST_CODE with the button
                    // index under BUTTON_BE_CLICKED. Change these together with the target's
                    // onActivityResult.
                    getTargetFragment().onActivityResult(MainFragment.QUESTIONNAIRE_REQUEST_CODE,
                            Activity.RESULT_OK, intent);

                    // Reports the left button's action string for this questionnaire before
                    // dismissing; dismissAllowingStateLoss lets the dismissal run even after the
                    // activity has saved its state.
                    mHelper.uploadQuestionnaire(getActivity(), questionnaire.questionnaireId, questionnaire.leftButtonData.action);
                    dismissAllowingStateLoss();
                }
            }
        });

        Button rightButton = (Button) root.findViewById(R.id.fragment_launch_tip_right_button);
        rightButton.setText(questionnaire.rightButtonData.desc);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getTargetFragment() == null) {
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra(BUTTON_BE_CLICKED, RIGHT_BUTTON);

                    getTargetFragment().onActivityResult(MainFragment.QUESTIONNAIRE_REQUEST_CODE,
                            Activity.RESULT_OK, intent);
                    // Same sequence as the left button, but it reports the right button's action
                    // instead.
                    mHelper.uploadQuestionnaire(getActivity(), questionnaire.questionnaireId, questionnaire.rightButtonData.action);
                    dismissAllowingStateLoss();
                }
            }
        });
        // A defaultSelection of 0 focuses the left button; any other value, such as 1 or -1,
        // focuses the right one.
        if (questionnaire.defaultSelection == 0) {
            leftButton.requestFocus();
        }else {
            rightButton.requestFocus();
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release is reported, so one back press sends "-1" once rather than
                // for both the down and up events.
                if ( keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    mHelper.uploadQuestionnaire(getActivity(), questionnaire.questionnaireId,"-1");

                }
                // Returning false leaves the back key to the dialog's default handling, so the
                // report does not stop the dialog from being cancelled.
                return false;
            }
        });
        return root;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature has to run before super.onActivityCreated, because a window feature
        // cannot be requested after content has been added to the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DB151722")));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(getActivity(), QuestionnaireFragment.class.getSimpleName());
        // Sends action "0" each time the dialog resumes, so coming back to it reports it as shown
        // again.
        mHelper.uploadQuestionnaire(getActivity(), questionnaire.questionnaireId,"0");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), QuestionnaireFragment.class.getSimpleName());
    }

    /**
     * Downloads one image URL into the cache directory under the URL's last path segment,
     * returning "OK" on success or an error string; onPostExecute decodes the file only when the
     * result is "OK".
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private ImageView imageView;
        private String fileName;
        public DownloadTask(Context context, ImageView imageView) {
            this.context = context;
            this.imageView = imageView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            // Held until onPostExecute releases it.
            mWakeLock.acquire();
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                fileName = sUrl[0].substring(sUrl[0].lastIndexOf("/") + 1);
                LogUtils.i(TAG, "questionnaire image fileName = "+fileName);
                File f = new File(context.getCacheDir().getPath(), fileName);
                boolean isHave = f.exists();
                // An image that is already cached is reused without contacting the server.
                if (isHave) {
                    LogUtils.i(TAG, "questionnaire image fileName exists");
                    return "OK";
                }
                URL url = new URL(sUrl[0]);
                LogUtils.i("upgrade", "url1:"+url+"////url:"+sUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Data goes to name.tmp first and is renamed to the final name only after the
                // whole body is written, so the existence check above never finds a half-written
                // image.
                output = new FileOutputStream(context.getCacheDir().getPath() +"/"+fileName + ".tmp");

                byte data[] = new byte[8192];
                long total = 0;
                int count;
                // Reads up to 8192 bytes at a time until the end of the stream; progress is a
                // percentage, for example 4096 of 16384 bytes gives 25.
                while ((count = input.read(data)) != -1) {
                    // drop the partial file when the task is cancelled
                    if (isCancelled()) {
                        input.close();
                        File targetFile = new File(context.getCacheDir().getPath(),fileName + ".tmp");
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                // Closed before renaming so that all written bytes are in the file when it takes
                // the final name.
                output.close();
                File tmpFile = new File(context.getCacheDir().getPath(), fileName + ".tmp");
                // renameTo returns false when it fails, and the error string returned then keeps
                // onPostExecute from decoding the file.
                if (!tmpFile.renameTo(f)) {
                    return "Failed to rename " + tmpFile.getPath();
                }
            } catch (Exception e) {
                // Any exception removes the temporary file and returns the exception text, which
                // onPostExecute treats as a failure.
                File targetFile = new File(context.getCacheDir().getPath(),fileName + ".tmp");
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                return e.toString();
            } finally {
                // Runs on every exit, including the early returns and the exception path; closing
                // a stream that was already closed above does no harm.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            LogUtils.i(TAG,"DOWNLOAD COMPLETE");
            return "OK";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            // Released before the result is checked, so failed downloads free the lock too.
            mWakeLock.release();
            if (TextUtils.isEmpty(result))
                return;
            if (!result.equals("OK")) {
                return;
            }
            // decodeFile returns null for a file it cannot decode, which leaves the image view
            // empty.
            Bitmap source = BitmapFactory.decodeFile(context.getCacheDir().getPath() +"/"+fileName);
            imageView.setImageBitmap(source);
            LogUtils.i(TAG, "IMAGE LOAD COMPLETE");
        }
    }
}
