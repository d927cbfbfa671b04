/*
 * Builds the TV settings popup and passes its controls' changes to the listener set on the view.
 * initPopWindow inflates the layout and restores the saved step into the seek bar and percentage
 * label. It then wires the lower/add buttons, the seek bar and the key-map switch so that each
 * change reaches mListener. init runs initPopWindow once the view is constructed, so the
 * PopupWindow already exists when showPopupWindow centres it over the given parent.
 */
package com.example.saas_ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.example.saas_ui.UIcode.setting.SettingsView;
import com.example.saas_ui.UIcode.utils.SettingDataUtils;
import com.privilin.hmcp.saas_ui.R;
import com.ralrebex.game.util.LogUtils;

public class SettingsViewTv extends SettingsView {
    private static final String TAG = "SettingsViewTv";
    private View mMainView = null;//设置的主内容视图
    private TextView lower; // 降低按钮
    private TextView add; // 提升按钮
    private SeekBar seekBar; // 拖动条
    private TextView tvProgress; // 百分比
    /**
     * Step shown by the seek bar, set from the saved value when the popup is built; it stays -1
     * until then.
     */
    private int pro = -1;
    private Switch swKeyMap;

    public SettingsViewTv(Context context) {
        super(context);
    }

    public SettingsViewTv(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsViewTv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void init() {
        LogUtils.i(TAG, "==init===");
        // mContext must be set before initPopWindow, which reads it for the inflater and the
        // window service.
        mContext = getContext();
        initPopWindow();
    }

    @Override
    public void initPopWindow() {
        LogUtils.i(TAG, "==initPopWindow===");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View popView = inflater.inflate(R.layout.privilin_hmcp_layout_set_res_window, null);

        mMainView = popView.findViewById(R.id.set_res_main_view);
        mMainView.setVisibility(VISIBLE);

        lower = popView.findViewById(R.id.btLower);
        add = popView.findViewById(R.id.btAdd);
        tvProgress = popView.findViewById(R.id.tvProgress);
        seekBar = popView.findViewById(R.id.seekBar);
        // The saved step is reused. A negative value, such as the unset -1, falls back to 10.
        pro = SettingDataUtils.step;
        pro = pro >= 0 ? pro: 10;
        // The progress is set before the seek bar listener is attached further down, so restoring
        // it does not call mListener.onSeekBarChange. For the same reason the label is filled here
        // directly, e.g. step 3 gives "30%".
        seekBar.setProgress(pro);
        tvProgress.setText(pro*10 + "%");
        swKeyMap = popView.findViewById(R.id.swKeyMap);

        mRadioGroup =  popView.findViewById(R.id.radioGroup);
        mRadioGroupSecond = popView.findViewById(R.id.radioGroupSecond);
        Button quitBtn = (Button) popView.findViewById(R.id.set_res_quit_btn);
        //监听退出按钮事件
        quitBtn.setOnClickListener(this);

        int width;
        int high;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        high = wm.getDefaultDisplay().getHeight();
        //让视频背景窗口全屏显示
        mPopWindow = new PopupWindow(popView, width, high, true);
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        // A transparent ColorDrawable background lets outside touches dismiss the popup, which
        // older platform versions allow only when a background is set.
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        // Dismissal is reported to this view's own OnDismissListener implementation, inherited
        // from SettingsView.
        mPopWindow.setOnDismissListener(this);

        lower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press lowers the step by one and stops at 0. setProgress then fires
                // onProgressChanged with fromUser false, so button presses reach mListener just as
                // drags do.
                int p = seekBar.getProgress();
                if (p == 0) {
                    p = 0;
                } else {
                    p = p - 1;
                }
                seekBar.setProgress(p);
            }
        });
        add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press raises the step by one and stops at 10, e.g. 9 becomes 10 and the
                // label shows "100%".
                int p = seekBar.getProgress();
                if (p == 10) {
                    p = 10; // 速度档次最高10档
                } else {
                    p = p + 1;
                }
                seekBar.setProgress(p);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so drags, button presses and any programmatic change
                // after this point are all forwarded.
                if (mListener != null) {
                    mListener.onSeekBarChange(progress);
                }
                tvProgress.setText(progress * 10 + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        swKeyMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mListener != null) {
                // The switch's view id is passed along, so the receiver can tell which switch
                // changed; TVUIManager compares it with R.id.swKeyMap.
                mListener.onSwitchChange(buttonView.getId(), isChecked);
                }
            }
        });
    }

    @Override
    public void showPopupWindow(View parent) {
        LogUtils.i(TAG, "==showPopupWindow===");
        if (mPopWindow != null) {
            mPopWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
        // The flag is set even when no popup exists to show.
        mSwitchResolution = true;
    }

    private void setSettingsViewLayoutParams(int width, int high, int gravity) {

    }

    @Override
    public void setPositionInPortrait() {
    }
}
