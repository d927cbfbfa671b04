/*
 * Runs a full-screen dialog that asks the user to press each gamepad button in a fixed order: A,
 * B, X, Y, LB, RB, LT, RT, Start, then Back. The field receiveKey tracks which step is waiting,
 * and the root view's onKey handles each key release. On each release it records the physical key
 * code against the standard Android key code for that step in one pending SharedPreferences
 * editor, then swaps which prompt image is visible. After the last step a finish panel appears: OK
 * writes the mappings plus a "key set" flag, broadcasts "goto_main_page" and closes. Reset or Back
 * marks the editor for clearing and closes.
 */
package com.ralrebex.game.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.util.LogUtils;

public class GamePadStartSettingFragment extends DialogFragment implements View.OnKeyListener, View.OnClickListener {
    public static final String TAG = "GamePadStartSettingFragment";
    private ImageView gamePadA;
    private ImageView gamePadB;
    private ImageView gamePadX;
    private ImageView gamePadY;
    private ImageView gamePadLB;
    private ImageView gamePadRB;
    private ImageView gamePadLT;
    private ImageView gamePadRT;
    private ImageView gamePadStart;
    private ImageView gamePadBack;
    private LinearLayout llGamepadFinish;
    private Button btnSettingOk;
    private Button btnSettingReset;
    //收到keycode的标识，表示当前等待设置的按键，起始值为BUTTON_A，上下左右不算
    private int receiveKey = BUTTON_A;
    /**
     * The values are consecutive step indices, not Android key codes, so receiveKey++ moves from
     * one button to the next in declaration order (A=4, B=5 … BACK=13).
     */
    public static final int BUTTON_A = 4;
    public static final int BUTTON_B = BUTTON_A + 1;
    public static final int BUTTON_X = BUTTON_A + 2;
    public static final int BUTTON_Y = BUTTON_A + 3;
    public static final int BUTTON_LB = BUTTON_A + 4;
    public static final int BUTTON_RB = BUTTON_A + 5;
    public static final int BUTTON_LT = BUTTON_A + 6;
    public static final int BUTTON_RT = BUTTON_A + 7;
    public static final int BUTTON_START = BUTTON_A + 8;
    public static final int BUTTON_BACK = BUTTON_A + 9;

    /**
     * The one editor created in onCreateView collects every putInt across key presses, and nothing
     * reaches storage until btn_ok calls apply().
     */
    private SharedPreferences.Editor editor;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must run before super.onActivityCreated, because DialogFragment sets the
        // dialog's content view there, and window features cannot be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DB151722")));

        // MATCH_PARENT in both directions makes the translucent dialog cover the whole screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gamepad_setting, container, false);
        gamePadA = (ImageView)view.findViewById(R.id.im_gamepad_A);
        gamePadB = (ImageView)view.findViewById(R.id.im_gamepad_B);
        gamePadX = (ImageView)view.findViewById(R.id.im_gamepad_X);
        gamePadY = (ImageView)view.findViewById(R.id.im_gamepad_Y);
        gamePadLB = (ImageView)view.findViewById(R.id.im_gamepad_LB);
        gamePadRB = (ImageView)view.findViewById(R.id.im_gamepad_RB);
        gamePadLT = (ImageView)view.findViewById(R.id.im_gamepad_LT);
        gamePadRT = (ImageView)view.findViewById(R.id.im_gamepad_RT);
        gamePadStart = (ImageView)view.findViewById(R.id.im_gamepad_start);
        gamePadBack = (ImageView)view.findViewById(R.id.im_gamepad_back);
        llGamepadFinish = (LinearLayout) view.findViewById(R.id.ll_gamepad_finish);
        btnSettingReset = (Button) view.findViewById(R.id.btn_reset);
        btnSettingOk = (Button) view.findViewById(R.id.btn_ok);

        // Each round starts with only the A prompt shown and the finish panel hidden.
        gamePadA.setVisibility(View.VISIBLE);
        llGamepadFinish.setVisibility(View.INVISIBLE);

        // Back on the finish panel resets the display to the first prompt, marks the editor for
        // clearing and dismisses. It returns true for both down and up, so the first Back event
        // closes the dialog and the default Back handling never runs.
        llGamepadFinish.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (llGamepadFinish.getVisibility() == View.VISIBLE) {
                        llGamepadFinish.setVisibility(View.INVISIBLE);
                        gamePadA.setVisibility(View.VISIBLE);
                        editor.clear();
                        dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // The root view must be focusable, including in touch mode, so that the this.onKey mapping
        // handler receives gamepad key events.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        btnSettingReset.setOnClickListener(this);
        // On Back release this reports event code 2, the same code the root handler sends.
        // Returning false lets Back continue to the dialog's default handling.
        btnSettingReset.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 2);
                }
                return false;
            }
        });
        btnSettingOk.setOnClickListener(this);
        btnSettingOk.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 2);
                }
                return false;
            }
        });

        // The file "game_pad_button_name" ends up holding String(physical key code) → standard key
        // code entries, plus the boolean flag written by OK.
        editor = getActivity().getSharedPreferences("game_pad_button_name", Context.MODE_PRIVATE).edit();
        editor.apply();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page tracking is paired: start in onResume and end in onPause, both under TAG.
        StatService.onPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        StatService.onPageEnd(getActivity(), TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 1);
                // Editor.clear() removes the values already stored when apply() runs, but it keeps
                // the puts made through this same editor. The file therefore ends up with only the
                // ten new mappings and the flag.
                editor.clear();
                editor.putBoolean("KEY_FOR_COMMON_USE_IS_KEY_SET", true);
                editor.apply();
                dismiss();
                // The broadcast goes out after dismiss() so that listeners for "goto_main_page"
                // can move on once the setup is stored.
                getActivity().sendBroadcast(new Intent("goto_main_page"));
                break;
            case R.id.btn_reset:
                // This restores the first prompt and marks the editor for clearing, but no apply()
                // follows, so the stored preferences are left as they were.
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 10);
                llGamepadFinish.setVisibility(View.INVISIBLE);
                gamePadA.setVisibility(View.VISIBLE);
                editor.clear();
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        LogUtils.d(TAG, "keyCode:"+keyCode + ",action:"+keyEvent.getAction() + ",string:"+KeyEvent.keyCodeToString(keyCode));
        LogUtils.d(TAG, "receiveKey:"+receiveKey);
        // D-pad keys are consumed without recording or advancing, so they can never be assigned to
        // a button.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
            return true;
        // Back is never recorded through the switch below. It reports code 2 on release, marks the
        // editor for clearing, and returns false so the dialog's own Back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 2);
            }
            editor.clear();
            return false;
        }
        // Only releases advance the sequence, so a press with auto-repeat counts once. Down events
        // are still consumed so they do nothing else.
        if(keyEvent.getAction() != KeyEvent.ACTION_UP){
            return true;
        }
        // Example: at BUTTON_A a pad sends KEYCODE_BUTTON_C (98), which stores "98" →
        // KEYCODE_BUTTON_A and moves to the B prompt. If the same physical key is pressed at a
        // later step, that step's value overwrites this entry under the same string key.
        switch (receiveKey){
            case BUTTON_A:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BUTTON_A);
                gamePadA.setVisibility(View.INVISIBLE);
                gamePadB.setVisibility(View.VISIBLE);
                receiveKey ++;
                break;
            case BUTTON_B:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BUTTON_B);
                gamePadB.setVisibility(View.INVISIBLE);
                gamePadX.setVisibility(View.VISIBLE);
                receiveKey ++;
                break;
            case BUTTON_X:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BUTTON_X);
                gamePadX.setVisibility(View.INVISIBLE);
                gamePadY.setVisibility(View.VISIBLE);
                receiveKey ++;
                break;
            case BUTTON_Y:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BUTTON_Y);
                gamePadY.setVisibility(View.INVISIBLE);
                gamePadLB.setVisibility(View.VISIBLE);
                receiveKey ++;
                break;
            case BUTTON_LB:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BUTTON_L1);
                gamePadLB.setVisibility(View.INVISIBLE);
                gamePadRB.setVisibility(View.VISIBLE);
                receiveKey ++;
                break;
            case BUTTON_RB:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BUTTON_R1);
                gamePadRB.setVisibility(View.INVISIBLE);
                gamePadLT.setVisibility(View.VISIBLE);
                receiveKey ++;
                break;
            case BUTTON_LT:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BUTTON_L2);
                gamePadLT.setVisibility(View.INVISIBLE);
                gamePadRT.setVisibility(View.VISIBLE);
                receiveKey ++;
                break;
            case BUTTON_RT:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BUTTON_R2);
                gamePadRT.setVisibility(View.INVISIBLE);
                gamePadStart.setVisibility(View.VISIBLE);
                receiveKey ++;
                break;
            case BUTTON_START:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BUTTON_START);
                gamePadStart.setVisibility(View.INVISIBLE);
                gamePadBack.setVisibility(View.VISIBLE);
                receiveKey ++;
                break;
            // The final step shows the finish panel, moves focus to OK, and sets receiveKey back
            // to BUTTON_A so that any further releases start a new round.
            case BUTTON_BACK:
                editor.putInt(keyEvent.getKeyCode() + "", KeyEvent.KEYCODE_BACK);
                gamePadBack.setVisibility(View.INVISIBLE);
                llGamepadFinish.setVisibility(View.VISIBLE);
                btnSettingOk.requestFocus();
                receiveKey = BUTTON_A;
                break;
            default:
                break;
        }
        // Every key release that reaches this point is consumed, including when receiveKey is out
        // of range and the default case does nothing.
        return true;
    }
}
