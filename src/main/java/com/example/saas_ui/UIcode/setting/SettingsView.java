/*
 * Floating settings button for a FrameLayout that can be dragged, snaps to the nearest screen edge
 * on release, and opens a popup of resolution choices plus an exit button when tapped once.
 * Touches go from onTouch into a GestureDetector. Its listener moves the button during a scroll
 * and shows the popup on a confirmed tap. On ACTION_UP the button snaps to an edge and a 5-second
 * CountDownTimer starts that dims it back to 0.7 alpha. setResolutionList fills the radio buttons
 * of two RadioGroups in order. A check in either group is sent to OnSettingsClickListener, closes
 * the popup and clears the other group. Screen size is read in setSettingsViewEnable and
 * offsetLeft is set in setPositionInPortrait, and both feed the margin limits used when dragging
 * and snapping.
 */
package com.example.saas_ui.UIcode.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privilin.hmcp.beans.ResolutionInfo;
import com.privilin.hmcp.saas_ui.R;
import com.privilin.hmcp.utils.ConfigUtil;
import com.ralrebex.game.util.LogUtils;

import java.util.List;

/**
 * The view is its own click, checked-change, touch and popup-dismiss listener, so every callback
 * below runs on this instance.
 */
public class SettingsView extends ImageView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnTouchListener, PopupWindow.OnDismissListener {

    private static final String TAG = "HmcpUIManager";

    protected Context mContext;

    private GestureDetector mGestureDetector;

    protected PopupWindow mPopWindow;

    protected RadioGroup mRadioGroup, mRadioGroupSecond;

    protected OnSettingsClickListener mListener;

    protected List<ResolutionInfo> mResolutionList;

    /**
     * When true, setSettingsViewVisibility ignores requests to become VISIBLE, but GONE and
     * INVISIBLE still apply.
     */
    public boolean isHide = false;

    /**
     * Last visibility accepted by setSettingsViewVisibility. onDismiss restores it only when it is
     * VISIBLE, because showPopupWindow hides the button while the popup is open.
     */
    protected int mVisibility = GONE;

    /**
     * Decides whether a radio check is passed on to the listener. showPopupWindow sets it true,
     * and setResolutionList copies its argument into it.
     */
    protected boolean mSwitchResolution = false;

    /**
     * Gap in pixels kept between the button and each screen edge during dragging and snapping.
     */
    private int mSpace;

    /**
     * Re-read on each setSettingsViewEnable call. init calls that method, so these hold real sizes
     * before any touch arrives.
     */
    private int screenWidth = 0, screenHeight = 0;

    /**
     * The pending fade-back timer, or null when none runs. onFinish clears it itself.
     */
    private SetAlphaTask mTask;
    //------横竖屏相关----

    private int offsetLeft;

    /**
     * Once true, setPositionInPortrait returns early and onScroll adds offsetLeft to its
     * horizontal limits.
     */
    protected boolean isPortrait;

    public SettingsView(Context context) {
        super(context);
        init();
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors. The popup is built before setSettingsViewEnable(false)
     * because setRadioGroupEnabled does nothing while the radio groups are null. That call also
     * reads the screen size that later clamping needs.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void init() {

        LogUtils.i(TAG, "==init===");
        mContext = getContext();
        mGestureDetector = new GestureDetector(mContext, new HmcpGestureDetectorListener());
        setOnTouchListener(this);

        // Dimensions come back as pixel floats and are truncated. The second argument to
        // setSettingsViewLayoutParams becomes the left margin.
        int btnSize = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_50dp);
        mSpace = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_14dp);
        int btnTopMargin = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_182dp);
        setSettingsViewLayoutParams(btnSize, mSpace, btnTopMargin);

        setBackgroundResource(R.drawable.privilin_hmcp_setting_btn_bg);
        setScaleType(ScaleType.CENTER_INSIDE);

        setImageResource(R.mipmap.privilin_hmcp_icon_settings);

        // Starts hidden. mPopWindow is still null here, so no dismiss happens.
        setSettingsViewVisibility(GONE);

        initPopWindow();

        setSettingsViewEnable(false);

        // Idle opacity, the same value SetAlphaTask restores when it finishes.
        setAlpha(0.7f);
    }

    public void setPositionInPortrait() {
        if (isPortrait) {
            return;
        }
        LogUtils.i(TAG, "===setPositionInPortrait====");
        isPortrait = true;
        int btnSize = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_50dp);
        int btnTopMargin = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_30dp);
        // Half the difference between the two screen sides, as last read by setSettingsViewEnable.
        // For example, 1920 and 1080 give 420, so the button sits 420 + mSpace from the left and
        // 30dp from the top. setLayoutParam and onScroll add the same offset.
        offsetLeft = Math.abs(screenHeight - screenWidth) / 2;
        setSettingsViewLayoutParams(btnSize, mSpace + Math.abs(offsetLeft), btnTopMargin);
    }

    private void setSettingsViewLayoutParams(int btnSize, int btnRightMargin, int btnTopMargin) {
        // Replaces the whole layout params with a square btnSize box, which later code casts back
        // to FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(btnSize, btnSize);
        params.leftMargin = btnRightMargin;
        params.topMargin = btnTopMargin;
        setLayoutParams(params);
    }

    public void setSettingsClickListener(OnSettingsClickListener listener) {
        LogUtils.i(TAG, "==setSettingsClickListener===");
        this.mListener = listener;
    }


    public void initPopWindow() {
        LogUtils.i(TAG, "==initPopWindow===");
        // The popup is inflated once. The two RadioGroups it finds are the slots that
        // setResolutionList fills, and the exit button routes to onClick.
        View view = LayoutInflater.from(mContext).inflate(R.layout.privilin_hmcp_layout_pop_window, null);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        mRadioGroupSecond = (RadioGroup) view.findViewById(R.id.radioGroupSecond);
        Button exitBtn = (Button) view.findViewById(R.id.btnExit);

        exitBtn.setOnClickListener(this);
        // 弹窗的宽高
        int pWidth = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_249dp);
        int pHeight = (int) mContext.getResources().getDimension(R.dimen.privilin_hmcp_common_180dp);
        mPopWindow = new PopupWindow(view, pWidth, pHeight, true);
        mPopWindow.setFocusable(true);
        // With outside touch enabled and a background drawable set, a touch outside closes the
        // popup, which runs onDismiss.
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopWindow.setOnDismissListener(this);
    }

    /**
     * 设置当前分辨率并勾选
     */
    public void setResolutionList(List<ResolutionInfo> list, String id, boolean switchResolution) {
        mSwitchResolution = switchResolution;
        // A non-null list rebuilds every slot. A null list keeps the stored list and only moves
        // the check mark to id using the stored tags.
        if (list != null) {
            mResolutionList = list;
            if (mRadioGroup != null && mRadioGroupSecond != null) {
                // Listeners are detached during re-checking, because otherwise each
                // setChecked(true) would reach onCheckedChanged and could send a switch request.
                mRadioGroup.setOnCheckedChangeListener(null);
                mRadioGroupSecond.setOnCheckedChangeListener(null);
                // Every slot in both groups is hidden and disabled first, so slots beyond the list
                // length stay hidden.
                for (int i = 0; i < mRadioGroupSecond.getChildCount(); i++) {
                    mRadioGroupSecond.getChildAt(i).setVisibility(View.INVISIBLE);
                    mRadioGroupSecond.getChildAt(i).setEnabled(false);
                }
                for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                    mRadioGroup.getChildAt(i).setVisibility(View.INVISIBLE);
                    mRadioGroup.getChildAt(i).setEnabled(false);
                }
                // Entries fill the first group and then continue in the second. For example, with
                // 3 and 3 slots, entry 4 goes to second-group index 1, and entries past the sixth
                // are dropped by the break.
                for (int i = 0; i < mResolutionList.size(); i++) {
                    ResolutionInfo resolutionInfo = mResolutionList.get(i);
                    RadioButton radioButton;
                    // 第一组分辨率
                    if (i < mRadioGroup.getChildCount()) {
                        radioButton = (RadioButton) mRadioGroup.getChildAt(i);
                    } else if (i < mRadioGroup.getChildCount() + mRadioGroupSecond.getChildCount()) {
                        // 第二组分辨率
                        radioButton = (RadioButton) mRadioGroupSecond.getChildAt(i - mRadioGroup.getChildCount());
                    } else {
                        break;
                    }
                    radioButton.setTag(resolutionInfo);
                    radioButton.setText(resolutionInfo.name);
                    // Only the entry whose id equals id is checked, and every other filled slot is
                    // unchecked.
                    radioButton.setChecked(resolutionInfo.id.equals(id));
                    radioButton.setEnabled(true);
                    radioButton.setVisibility(View.VISIBLE);
                }
                mRadioGroup.setOnCheckedChangeListener(this);
                mRadioGroupSecond.setOnCheckedChangeListener(this);
            }
        } else if (mResolutionList != null) {
            for (int i = 0; i < mResolutionList.size(); i++) {
                RadioButton radioButton;
                ResolutionInfo info;
                if (i < mRadioGroup.getChildCount()) {
                    radioButton = (RadioButton) mRadioGroup.getChildAt(i);
                    info = (ResolutionInfo) radioButton.getTag();
                } else if (i < mRadioGroup.getChildCount() + mRadioGroupSecond.getChildCount()) {
                    radioButton = (RadioButton) mRadioGroupSecond.getChildAt(i - mRadioGroup.getChildCount());
                    info = (ResolutionInfo) radioButton.getTag();
                } else {
                    break;
                }
                // A slot with no tag from an earlier non-null call is unchecked.
                if (info != null && info.id.equals(id)) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
            }
        }

        // Every path ends with the radio buttons disabled. setSettingsViewEnable(true) re-enables
        // them.
        setRadioGroupEnabled(false);
    }

    /**
     * 自动切换分辨率
     */
    public void autoSwitchResolution(ResolutionInfo currentResolution,int resolutionInterval) {
        // Does nothing without a listener. Otherwise it passes the interval through with
        // Color.GREEN, the same colour onCheckedChanged sends, leaves the checked states alone and
        // disables the radios.
        if (mListener != null) {
            LogUtils.i(TAG, "==onSwitchResolution===" + currentResolution.id);
            mListener.onSwitchResolution(Color.GREEN, currentResolution,resolutionInterval);
            setRadioGroupEnabled(false);
        }
    }

    /**
     * 设置显示或隐藏
     */
    public void setSettingsViewVisibility(int visibility) {
        if (isHide && visibility == VISIBLE) {
            return;
        }

        mVisibility = visibility;
        setVisibility(visibility);
        LogUtils.i(TAG, "==setSettingsViewVisibility===" + visibility);
        // Hiding with GONE also closes an open popup, which runs onDismiss. Because mVisibility is
        // already GONE by then, the button stays hidden, but the fade timer still starts.
        if (mPopWindow != null && visibility == GONE) {
            mPopWindow.dismiss();
        }
    }

    /**
     * 设置可点击
     */
    public void setSettingsViewEnable(boolean clickable) {
        LogUtils.i(TAG, "==setSettingsViewEnable===" + clickable);
        // Screen size is refreshed on each call, so later clamps use whatever ConfigUtil reports
        // at this moment.
        screenWidth = ConfigUtil.getScreenWidth(getContext());
        screenHeight = ConfigUtil.getScreenHeight(getContext());
        setEnabled(clickable);
        setRadioGroupEnabled(clickable);
    }

    /**
     * 设置单选组按钮
     */
    public void setRadioGroupEnabled(boolean clickable) {
        // Before initPopWindow the groups are null and this call does nothing.
        if (mRadioGroup == null || mRadioGroupSecond == null) {
            return;
        }

        // With a list, only slots holding an entry are toggled, so unused hidden slots stay
        // disabled. Without a list, every child of both groups is toggled.
        if (mResolutionList != null) {
            for (int i = 0; i < mResolutionList.size(); i++) {
                RadioButton radioButton;
                if (i < mRadioGroup.getChildCount()) {
                    radioButton = (RadioButton) mRadioGroup.getChildAt(i);
                } else if (i < mRadioGroup.getChildCount() + mRadioGroupSecond.getChildCount()) {
                    radioButton = (RadioButton) mRadioGroupSecond.getChildAt(i - mRadioGroup.getChildCount());
                } else {
                    break;
                }
                if (radioButton != null) {
                    radioButton.setEnabled(clickable);
                }
            }
        } else {
            for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
                if (radioButton != null) {
                    radioButton.setEnabled(clickable);
                }
            }
            for (int i = 0; i < mRadioGroupSecond.getChildCount(); i++) {
                RadioButton radioButton = (RadioButton) mRadioGroupSecond.getChildAt(i);
                if (radioButton != null) {
                    radioButton.setEnabled(clickable);
                }
            }
        }
    }

    // -------------------------------interface------------------------------------//
    public interface OnSettingsClickListener {
        // 设置单选组回调
        void onSwitchResolution(int color, ResolutionInfo resolutionInfo,int resolutionInterval);

        // 设置seekbar改变监听
        void onSeekBarChange(int progress);

        // 设置switch按钮改变监听
        void onSwitchChange(int id, boolean check);

        // 设置Button点击监听
        void onButtonClick(int id);

        // 退出游戏点击监听
        void onExitGame();
    }

    // ---------------------------------listener----------------------------------//


    @Override
    public void onClick(View view) {
        // In this file only the exit button registers this click listener. The listener is told
        // first, then the popup is dismissed, which runs onDismiss.
        LogUtils.i(TAG, "==onClick===");
        if (mListener != null) {
            mListener.onExitGame();
        }
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // clearCheck on the other group reports -1, so this return ignores the callbacks caused by
        // the clearing further below.
        if (i <= 0) {
            return;
        }

        RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);
        // 点击分辨率按钮后，需同步更新按钮的状态
        if (radioButton.isChecked()) {
            // Disables the button and every radio so no second choice can be made until a caller
            // re-enables them. It also refreshes the screen size.
            setSettingsViewEnable(false);
            ResolutionInfo info = (ResolutionInfo) radioButton.getTag();
            // Forwarded only when mSwitchResolution is set, that is, after showPopupWindow or
            // after a setResolutionList call that passed true. A manual pick sends an interval of
            // 0.
            if (mListener != null && mSwitchResolution) {
                LogUtils.i(TAG, "==onSwitchResolution===" + info.id);
                mListener.onSwitchResolution(Color.GREEN, info,0);
            }
            if (mPopWindow != null) {
                mPopWindow.dismiss();
            }

            // The two groups behave as one list, so a check in one clears the other.
            if (radioGroup == mRadioGroupSecond) {
                mRadioGroup.clearCheck();
            } else {
                mRadioGroupSecond.clearCheck();
            }

        }
    }

    public void showPopupWindow(View view) {
        LogUtils.i(TAG, "==showPopupWindow===");
        // The button hides itself while the popup is open. The -getHeight() y-offset lifts the
        // drop-down from below the anchor to the anchor's top.
        setVisibility(GONE);

        if (mPopWindow != null) {
            mPopWindow.showAsDropDown(view, 0, -getHeight());
        }
        // Set after showing, so checks made from now on are forwarded.
        mSwitchResolution = true;
    }

    @Override
    public void onDismiss() {
        LogUtils.i(TAG, "==PopWindow==onDismiss===");

        // Brings the button back only if its recorded visibility is VISIBLE, undoing the GONE set
        // in showPopupWindow.
        if (mVisibility == View.VISIBLE)
            setVisibility(mVisibility);

        startTask();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the gesture detector. Returning true consumes the stream, so the
        // detector keeps receiving moves and the up event.
        LogUtils.i(TAG, "==ACTION_UP==onTouch");
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(event);

            // On release, after any onScroll positioning, the fade timer restarts and the button
            // snaps to an edge. This also happens after a tap.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                LogUtils.i(TAG, "==ACTION_UP==");
                startTask();
                locationView(event);
            }
        }
        return true;
    }

    /**
     * 就近原则设置位置
     */
    private void locationView(MotionEvent event) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Both margins are zeroed so that setLayoutParam sets them from scratch.
        params.leftMargin = 0;
        params.topMargin = 0;

        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // The fraction of the screen picks the quadrant. For example, on 1920x1080 a release at
        // (1700, 900) gives 0.89 and 0.83, which is bottom right. 220 < 180 is false, so the
        // button snaps to the bottom edge.
        float x = rawX / screenWidth;
        float y = rawY / screenHeight;

        if (x >= 0.5 && y >= 0.5) {
            // 在右下
            LogUtils.d(TAG, "在屏幕右下");
            if (screenWidth - rawX < screenHeight - rawY) {
                setLayoutParam(false, false, true, false, params, rawX, rawY);
            } else {
                setLayoutParam(false, false, false, true, params, rawX, rawY);
            }
        } else if (x < 0.5 && y < 0.5) {
            LogUtils.d(TAG, "在屏幕左上");
            // In the top left, the smaller raw coordinate picks the nearer of the left or top
            // edge.
            if (rawX > rawY) {
                setLayoutParam(false, true, false, false, params, rawX, rawY);
            } else {
                setLayoutParam(true, false, false, false, params, rawX, rawY);
            }
        } else if (x > y) {
            // 在右上
            LogUtils.d(TAG, "在屏幕右上");
            // Compares the distance to the right edge with the distance to the top edge and snaps
            // to the smaller one.
            if (screenWidth - rawX > rawY) {
                setLayoutParam(false, true, false, false, params, rawX, rawY);
            } else {
                setLayoutParam(false, false, true, false, params, rawX, rawY);
            }
        } else {
            LogUtils.d(TAG, "在屏幕左下");
            // Compares the distance to the bottom edge with the distance to the left edge and
            // snaps to the smaller one.
            if (screenHeight - rawY > rawX) {
                setLayoutParam(true, false, false, false, params, rawX, rawY);
            } else {
                setLayoutParam(false, false, false, true, params, rawX, rawY);
            }
        }
        setLayoutParams(params);
    }

    private void setLayoutParam(boolean left, boolean top, boolean right, boolean bottom,
                                FrameLayout.LayoutParams params, float rawX, float rawY) {
        // Each call from locationView sets one flag. The chosen edge gets a margin of mSpace, and
        // the other axis centres the button on the touch. For example, right with screenWidth
        // 1920, width 150, mSpace 42 and offsetLeft 0 gives a leftMargin of 1728.
        if (left) {
            params.leftMargin = offsetLeft + mSpace;
            params.topMargin = (int) rawY - getHeight() / 2;
        } else if (top) {
            params.leftMargin = (int) rawX + offsetLeft - getWidth() / 2;
            params.topMargin = mSpace;
        } else if (right) {
            params.leftMargin = screenWidth + offsetLeft - getWidth() - mSpace;
            params.topMargin = (int) rawY - getHeight() / 2;
        } else if (bottom) {
            params.leftMargin = (int) rawX + offsetLeft - getWidth() / 2;
            params.topMargin = screenHeight - getHeight() - mSpace;
        }

        // Clamps keep the button between mSpace from the top and mSpace from the bottom.
        // Horizontal limits are shifted by offsetLeft.
        if (params.topMargin < mSpace) {
            params.topMargin = mSpace;
        }
        if (params.topMargin > screenHeight - getHeight() - mSpace) {
            params.topMargin = screenHeight - getHeight() - mSpace;
        }

        if (params.leftMargin < offsetLeft + mSpace) {
            params.leftMargin = offsetLeft + mSpace;
        }
        if (params.leftMargin > screenWidth + offsetLeft - getWidth() - mSpace) {
            params.leftMargin = screenWidth + offsetLeft - getWidth() - mSpace;
        }
    }

    /**
     * 销毁定时器
     */
    public void stopTask() {
        if (mTask != null) {
            // Cancelling keeps a stale timer from dimming the button later, and the null lets
            // startTask and onDown see that nothing is pending.
            mTask.cancel();
            mTask = null;
        }
    }

    /**
     * 启动定时器
     */
    public void startTask() {
        // Both branches end with one fresh 5-second timer running. An existing timer is cancelled
        // first, so each release restarts the countdown.
        if (mTask == null) {
            mTask = new SetAlphaTask(5 * 1000L, 5 * 1000L);
            mTask.start();
        } else {
            stopTask();
            mTask = new SetAlphaTask(5 * 1000L, 5 * 1000L);
            mTask.start();
        }
    }

    //------------------------------------type--------------------------------------------//
    private class HmcpGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Margins captured in onDown. onScroll adds the total movement since the down event to
         * them instead of summing per-event deltas.
         */
        int X = 0, Y = 0;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtils.i(TAG, "==onSingleTapConfirmed==");
            // Opens the popup anchored at this button.
            showPopupWindow(SettingsView.this);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            LogUtils.i(TAG, "==onShowPress==");
            super.onShowPress(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Full opacity while touched, and any pending timer is cancelled so it cannot dim the
            // button mid-drag.
            setAlpha(1.0f);
            if (mTask != null)
                stopTask();

            LogUtils.i(TAG, "==onDown==");
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            X = params.leftMargin;
            Y = params.topMargin;
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Total raw displacement from the down event, so each scroll sets an absolute position
            // from X and Y.
            int moveX = (int) (e2.getRawX() - e1.getRawX());
            int moveY = (int) (e2.getRawY() - e1.getRawY());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
            int newLeft = X + moveX;
            int newTop = Y + moveY;
            // In portrait, the horizontal limits are shifted right by offsetLeft, matching
            // setLayoutParam. In landscape they start at mSpace.
            if (isPortrait) {
                if (newLeft < offsetLeft + mSpace) {
                    newLeft = offsetLeft + mSpace;
                }else if (newLeft >= offsetLeft + screenWidth - getWidth() - mSpace) {
                    newLeft = offsetLeft + screenWidth - getWidth() - mSpace;
                }
            } else {
                if (newLeft < mSpace) {
                    newLeft = mSpace;
                } else if (newLeft >= screenWidth - getWidth() - mSpace) {
                    newLeft = screenWidth - getWidth() - mSpace;
                }
            }

            // Vertical limits keep mSpace clear of the top and bottom edges.
            if (newTop < mSpace) {
                newTop = mSpace;
            } else if (newTop >= screenHeight - getHeight() - mSpace) {
                newTop = screenHeight - getHeight() - mSpace;
            }
            params.leftMargin = newLeft;
            params.topMargin = newTop;
            setLayoutParams(params);
            return true;

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LogUtils.i(TAG, "==onSingleTapUp==");
            return super.onSingleTapUp(e);
        }
    }

    /**
     * 5秒定时器
     */
    class SetAlphaTask extends CountDownTimer {

        /**
         * startTask passes 5000 ms for both the duration and the interval.
         */
        public SetAlphaTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            LogUtils.d(TAG, "SetAlphaTask ----setAlpha30");
            // Dims the button back to its idle opacity and clears mTask so the next startTask
            // creates a new timer.
            SettingsView.this.setAlpha(0.7f);
            mTask = null;
        }
    }
}
