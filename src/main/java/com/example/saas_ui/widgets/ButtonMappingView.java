/*
 * Shows a full-screen popup that overlays controller button icons at positions taken from a
 * ButtonMappings entry, and fetches each mapping's image in the background. The constructor builds
 * the popup through initView, then starts one download for each mapping that has a non-empty
 * imageURL. Each finished bitmap is stored in mBitmaps under that mapping's list index. show opens
 * the popup and lays out icons for the mapping at mCurrentPosition. Any dismissal, whether through
 * hide or by the popup itself, hides every icon through onDismiss and sends message 7 to the
 * handler given to setHandler.
 */
package com.example.saas_ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.ConfigUtil;
import com.ralrebex.game.util.LogUtils;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class ButtonMappingView implements PopupWindow.OnDismissListener {

    private static final String TAG = "ButtonMappingView";
    private Context mContext;

    private View mRootView = null;
    private FrameLayout mFLWindows = null;
    private PopupWindow mPopWindow = null;
    private RecyclerView mMappingListView = null;
    /**
     * Mappings passed in by the constructor; their list indices serve both as mBitmaps keys and as
     * values for mCurrentPosition.
     */
    private List<ButtonMappings> mMappingList = null;
    private ButtonMappings mCurrentMapping;
    /**
     * Index into mMappingList that show reads; it must be a valid index whenever show runs, or the
     * list lookup throws.
     */
    private int mCurrentPosition;
    private Handler mHandler;
    /**
     * Downloaded images keyed by mapping index; only onPostExecute writes here, on the UI thread,
     * and a failed download leaves null under its index.
     */
    private HashMap<Integer, Bitmap> mBitmaps;

    /**
     * Cached screen size in pixels; both being zero means it has not been fetched yet, and the
     * first showButton call fills them in.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    public ButtonMappingView(Context context, List<ButtonMappings> mappings) {
        this.mContext = context;
        this.mMappingList = mappings;
        mBitmaps = new HashMap<Integer, Bitmap>();
        initView();
        // The loop index is handed to each task so its bitmap is stored under the same position
        // the mapping has in the list.
        for(int i=0; i< mMappingList.size(); i++) {
            ButtonMappings mapping = mMappingList.get(i);
            LogUtils.d(TAG, "image url: " + mapping.imageURL);
            if (!TextUtils.isEmpty(mapping.imageURL)) {
                // On API 11 and later, AsyncTask.execute queues these tasks on a shared serial
                // executor, so the downloads run one after another.
                new DownLoadImageTask(i, mapping).execute(mapping.imageURL); //Image Downloader call
            }
        }
    }

    public void initView() {
        LogUtils.e(TAG, "init view");
        // Inflated with a null parent, so the popup window supplies the root view's layout
        // parameters.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.privilin_hmcp_layout_button_mapping_window, null);
        mFLWindows = (FrameLayout) mRootView.findViewById(R.id.flWindows);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

         // Full-screen and focusable, so the popup takes touch and key input while it is shown.
         mPopWindow = new PopupWindow(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable()); //响应点击事件
        // Registering this object routes every dismissal, including outside touches, through
        // onDismiss.
        mPopWindow.setOnDismissListener(this);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public void show(View parent) {
        if (mPopWindow != null) {
            // The icons are laid out right after the popup opens, using the mapping at
            // mCurrentPosition.
            mPopWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER, 0, 0);
            LogUtils.e(TAG, "scroll to position: " + mCurrentPosition);
            showButtons(mMappingList.get(mCurrentPosition));
        }
    }


    public void hide() {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

    public boolean isPopWindowShow() {
        return mPopWindow != null ? mPopWindow.isShowing() : false;
    }

    @Override
    public void onDismiss() {
        // Icons are made invisible rather than removed, so showButtons can reuse the same views on
        // the next show.
        hidButtons();
        // mHandler is used without a null check, so setHandler must have been called before the
        // popup is dismissed in any way.
        mHandler.sendEmptyMessage(7);
    }

    public void showButton(PointCoord buttonCoord) {

        TextView v = new TextView(mContext);
        mFLWindows.addView(v);
    }

    private ImageView mButtonViewX, mButtonViewY, mButtonViewA, mButtonViewB;
    private ImageView mButtonViewL1, mButtonViewL2, mButtonViewR1, mButtonViewR2;
    private ImageView mButtonViewUp, mButtonViewDown, mButtonViewLeft, mButtonViewRight;
    private ImageView mBallViewL;

    /**
     * Each of the thirteen controls follows the same pattern: a null coordinate skips that
     * control; otherwise its ImageView is created and added to mFLWindows the first time it is
     * needed, then positioned. A control absent from this mapping keeps its previous state, which
     * after a dismissal is INVISIBLE.
     */
    public void showButtons(ButtonMappings mapping) {
        if (null != mapping.buttonX) {
            // Creating the view only while the field is null keeps exactly one view per control,
            // so repeated calls do not stack duplicates in the frame.
            if (mButtonViewX == null) {
                mButtonViewX = new ImageView(mContext);
                mButtonViewX.setImageResource(R.mipmap.privilin_hmcp_icon_button_x);
                mFLWindows.addView(mButtonViewX);
            }
            showButton(mButtonViewX, mapping.buttonX);
        }
        if (null != mapping.buttonY) {
            if (mButtonViewY == null) {
                mButtonViewY = new ImageView(mContext);
                mButtonViewY.setImageResource(R.mipmap.privilin_hmcp_icon_button_y);
                mFLWindows.addView(mButtonViewY);
            }
            showButton(mButtonViewY, mapping.buttonY);
        }
        if (null != mapping.buttonA) {
            if (mButtonViewA == null) {
                mButtonViewA = new ImageView(mContext);
                mButtonViewA.setImageResource(R.mipmap.privilin_hmcp_icon_button_a);
                mFLWindows.addView(mButtonViewA);
            }
            showButton(mButtonViewA, mapping.buttonA);
        }
        if (null != mapping.buttonB) {
            if (mButtonViewB == null) {
                mButtonViewB = new ImageView(mContext);
                mButtonViewB.setImageResource(R.mipmap.privilin_hmcp_icon_button_b);
                mFLWindows.addView(mButtonViewB);
            }
            showButton(mButtonViewB, mapping.buttonB);
        }
        if (null != mapping.buttonL1) {
            if (mButtonViewL1 == null) {
                mButtonViewL1 = new ImageView(mContext);
                mButtonViewL1.setImageResource(R.mipmap.privilin_hmcp_icon_button_lb);
                mFLWindows.addView(mButtonViewL1);
            }
            showButton(mButtonViewL1, mapping.buttonL1);
        }
        if (null != mapping.buttonL2) {
            if (mButtonViewL2 == null) {
                mButtonViewL2 = new ImageView(mContext);
                mButtonViewL2.setImageResource(R.mipmap.privilin_hmcp_icon_button_lt);
                mFLWindows.addView(mButtonViewL2);
            }
            showButton(mButtonViewL2, mapping.buttonL2);
        }
        if (null != mapping.buttonR1) {
            if (mButtonViewR1 == null) {
                mButtonViewR1 = new ImageView(mContext);
                mButtonViewR1.setImageResource(R.mipmap.privilin_hmcp_icon_button_rb);
                mFLWindows.addView(mButtonViewR1);
            }
            showButton(mButtonViewR1, mapping.buttonR1);
        }
        if (null != mapping.buttonR2) {
            if (mButtonViewR2 == null) {
                mButtonViewR2 = new ImageView(mContext);
                mButtonViewR2.setImageResource(R.mipmap.privilin_hmcp_icon_button_rt);
                mFLWindows.addView(mButtonViewR2);
            }
            showButton(mButtonViewR2, mapping.buttonR2);
        }
        if (null != mapping.buttonUp) {
            if (mButtonViewUp == null) {
                mButtonViewUp = new ImageView(mContext);
                mButtonViewUp.setImageResource(R.mipmap.privilin_hmcp_icon_button_up);
                mFLWindows.addView(mButtonViewUp);
            }
            showButton(mButtonViewUp, mapping.buttonUp);
        }
        if (null != mapping.buttonDown) {
            if (mButtonViewDown == null) {
                mButtonViewDown = new ImageView(mContext);
                mButtonViewDown.setImageResource(R.mipmap.privilin_hmcp_icon_button_down);
                mFLWindows.addView(mButtonViewDown);
            }
            showButton(mButtonViewDown, mapping.buttonDown);
        }
        if (null != mapping.buttonRight) {
            if (mButtonViewRight == null) {
                mButtonViewRight = new ImageView(mContext);
                mButtonViewRight.setImageResource(R.mipmap.privilin_hmcp_icon_button_right);
                mFLWindows.addView(mButtonViewRight);
            }
            showButton(mButtonViewRight, mapping.buttonRight);
        }
        if (null != mapping.buttonLeft) {
            if (mButtonViewLeft == null) {
                mButtonViewLeft = new ImageView(mContext);
                mButtonViewLeft.setImageResource(R.mipmap.privilin_hmcp_icon_button_left);
                mFLWindows.addView(mButtonViewLeft);
            }
            showButton(mButtonViewLeft, mapping.buttonLeft);
        }
        // The left track ball uses the same size and centring as the buttons.
        if (null != mapping.trackBallL) {
            if (mBallViewL == null) {
                mBallViewL = new ImageView(mContext);
                mBallViewL.setImageResource(R.mipmap.privilin_hmcp_icon_button_ls);
                mFLWindows.addView(mBallViewL);
            }
            showButton(mBallViewL, mapping.trackBallL);
        }
    }

    /**
     * Makes the view visible and centres a square icon on a point given as fractions of the screen
     * size; a null view is ignored, but buttonCoord must be non-null.
     */
    public void showButton(ImageView view, PointCoord buttonCoord) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);

            // The screen size is read once and then reused, so it reflects the screen as it was on
            // the first call.
            if (screenWidth == 0 && screenHeight == 0) {
                screenWidth = ConfigUtil.getScreenWidth(mContext);
                screenHeight = ConfigUtil.getScreenHeight(mContext);
            }

            // Density is only logged here; the sizes below come from a dimension resource, and
            // getDimension already returns pixels.
            float screenScale = mContext.getResources().getDisplayMetrics().density;
            // The int cast applies to the getDimension result before doubling: a 25dp value of
            // 37.5 px becomes 37, giving a viewSize of 74.
            int viewSize = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_25dp) * 2;

            // Coordinates are fractions of the screen: an x of 0.5 on a 1920-pixel-wide screen
            // gives 960.
            int leftMargin = (int) (buttonCoord.x * screenWidth);
            int topMargin = (int) (buttonCoord.y * screenHeight);
            LogUtils.e(TAG, "density: " + screenScale);
            LogUtils.e(TAG, "view size: " + viewSize + ", leftMargin: " + leftMargin + ", topMargin: " + topMargin);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewSize, viewSize);
            // Subtracting half the size centres the icon on the point: with leftMargin 960 and
            // viewSize 74, the icon's left edge lands at 923.
            params.leftMargin = leftMargin - viewSize/2;
            params.topMargin = topMargin - viewSize/2;
            view.setLayoutParams(params);
        }
    }

    /**
     * Hides all thirteen controls; views that were never created are skipped by hidButton's null
     * check.
     */
    public void hidButtons() {
        hidButton(mButtonViewX);
        hidButton(mButtonViewY);
        hidButton(mButtonViewA);
        hidButton(mButtonViewB);
        hidButton(mButtonViewL1);
        hidButton(mButtonViewL2);
        hidButton(mButtonViewR1);
        hidButton(mButtonViewR2);
        hidButton(mButtonViewUp);
        hidButton(mButtonViewDown);
        hidButton(mButtonViewLeft);
        hidButton(mButtonViewRight);
        hidButton(mBallViewL);
    }

    public void hidButton(ImageView buttonView) {
        if (buttonView != null) {
            // INVISIBLE keeps the view in the frame along with its layout params, so showing it
            // again only needs a new position.
            buttonView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Downloads one image off the UI thread and hands the decoded bitmap back under the mapping's
     * list position.
     */
    private class DownLoadImageTask  extends AsyncTask<String,Void,Bitmap> {
        ButtonMappings buttonMappings;
        int position;
        /*
            doInBackground(Params... params)
                Override this method to perform a computation on a background thread.
         */
        protected Bitmap doInBackground(String...urls){
            // Only the first URL is read; the constructor passes exactly one.
            String urlOfImage = urls[0];
            Bitmap logo = null;
            InputStream is = null;
            try{
                is = new URL(urlOfImage).openStream();
                /*
                    decodeStream(InputStream is)
                        Decode an input stream into a bitmap.
                 */
                logo = BitmapFactory.decodeStream(is);
            }catch(Exception e){ // Catch the download exception
                // Any failure, such as a bad URL or a network error, leaves logo null, and
                // decodeStream also returns null for data it cannot decode, so null is what gets
                // stored.
                e.printStackTrace();
            } finally {
                // The stream is closed whenever it was opened; it stays null if openStream itself
                // failed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return logo;
        }

        public DownLoadImageTask(int position, ButtonMappings buttonMappings) {
            this.buttonMappings = buttonMappings;
            this.position = position;
        }

        /**
         * Writes a fixed text into an app-private file, replacing any earlier content under that
         * name; closing the buffered writer also closes the streams beneath it.
         */
        public void save(String fileName) {
            FileOutputStream outputStream;
            BufferedWriter bufferedWriter = null;
            try {
                outputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                bufferedWriter = new BufferedWriter(outputStreamWriter);

                bufferedWriter.write("Data to save");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bufferedWriter != null) {
                    try {
                        bufferedWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /*
            onPostExecute(Result result)
                Runs on the UI thread after doInBackground(Params...).
                The specified result is the value returned by doInBackground(Params...).
         */
        protected void onPostExecute(Bitmap result){
            LogUtils.d(TAG, "download done from url: " + position);
            // Runs on the UI thread, so the HashMap is only touched from that one thread; a failed
            // download puts null under its position.
            mBitmaps.put(position, result);
        }
    }

}
