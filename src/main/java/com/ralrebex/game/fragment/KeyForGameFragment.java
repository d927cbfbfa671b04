/*
 * Runs a full-screen dialog that teaches a gamepad mapping for eight game actions, or only shows a
 * saved mapping. onCreate reads the two flags from the arguments, builds each action's default
 * gamepad keycode and opens one editor on the "key_for_wzry" preferences. onCreateView picks the
 * starting pane. onKey then walks receiveKey through the eight slots: each key release binds the
 * pressed key, buffers its short name and a keycode mapping in the editor, and reveals the next
 * slot's icon. After the last slot the finish bar appears. onClick writes the buffered bindings on
 * OK, reports to the target fragment through onActivityResult and dismisses; resetPage restarts
 * the walk, and showKeyMap fills every slot from storage or the defaults.
 */
package com.ralrebex.game.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.constant.Constants;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only the configuring mode attaches listeners: keys reach onKey through the root view, and every
 * button's click is routed to onClick by view id.
 */
public class KeyForGameFragment extends DialogFragment implements View.OnKeyListener, View.OnClickListener {
    private static final String TAG = "KeyForGameFragment";

    /**
     * Sizes in sp: a one-character name such as "A" gets 24, a longer one such as "L1" gets 22.
     */
    private static final int TEXT_SIZE_BIG = 24;
    private static final int TEXT_SIZE_SMALL = 22;
    /**
     * Slot waiting for the next key. onKey advances it with ++, so the slot constants must be
     * consecutive in the order bottom functional, skills 1 to 3, level-ups 1 to 3, attack;
     * otherwise the switch falls to default and the walk stops. It returns to the first slot after
     * attack and in resetPage.
     */
    private int receiveKey = Constants.WZRY_BOTTOM_FUNCTIONAL_1;
    /**
     * Each slot's default gamepad keycode: the value a stored mapping translates the pressed key
     * to, and the fallback label in showKeyMap.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Integer> wzryDefaultKeyMap = new HashMap<>();
    /**
     * Keycodes bound in the current pass; a second press of one is refused. Only resetPage empties
     * it.
     */
    private List<Integer> configKeyList = new ArrayList<>();
    /**
     * Single editor kept for the fragment's life; onKey buffers puts across many events and only
     * the OK click applies them.
     */
    private SharedPreferences.Editor editor;
    private FrameLayout configFragmentLayout;
    private ImageView bottomFunctionalImageView;
    private ImageView skill1ImageView;
    private ImageView skill2ImageView;
    private ImageView skill3ImageView;
    private ImageView skillLevelUp1ImageView;
    private ImageView skillLevelUp2ImageView;
    private ImageView skillLevelUp3ImageView;
    private ImageView attackImageView;
    private TextView bottomFunctionalTextView;
    private TextView skill1TextView;
    private TextView skill2TextView;
    private TextView skill3TextView;
    private TextView skillLevelUp1TextView;
    private TextView skillLevelUp2TextView;
    private TextView skillLevelUp3TextView;
    private TextView attackTextView;
    private LinearLayout llGamepadFinish;
    private LinearLayout tipLinearLayout;
    private Button btnSettingOk;
    private LinearLayout llStartConfig;
    private Button btnStart;
    /**
     * True opens on the start pane and makes OK answer with the initiative request code; false
     * opens on the tip pane.
     */
    private boolean initiativeSet = true;
    /**
     * Read-only display of the stored mapping; no listeners are attached in this mode.
     */
    private boolean isShowKeyMapOnly = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Must precede super.onActivityCreated, which sets the dialog's content view; Android
        // throws if a window feature is requested after content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        // Window fills the screen behind a partly transparent ARGB background, so the panes cover
        // the whole display.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DB151722")));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them the defaults give configuring mode starting on the
        // start pane.
        if (getArguments() != null) {
            initiativeSet = getArguments().getBoolean("key_initiative_set_key_for_game", true);
            isShowKeyMapOnly = getArguments().getBoolean("key_shwo_key_map_for_game", false);
        }

        // These are the keycodes a slot's binding is translated to when onKey stores a mapping.
        wzryDefaultKeyMap.put(Constants.WZRY_BOTTOM_FUNCTIONAL_1, KeyEvent.KEYCODE_BUTTON_A);
        wzryDefaultKeyMap.put(Constants.WZRY_SKILL_LEVEL_UP_1, KeyEvent.KEYCODE_BUTTON_X);
        wzryDefaultKeyMap.put(Constants.WZRY_SKILL_LEVEL_UP_2, KeyEvent.KEYCODE_BUTTON_Y);
        wzryDefaultKeyMap.put(Constants.WZRY_SKILL_LEVEL_UP_3, KeyEvent.KEYCODE_BUTTON_B);
        wzryDefaultKeyMap.put(Constants.WZRY_SKILL_1, KeyEvent.KEYCODE_BUTTON_L1);
        wzryDefaultKeyMap.put(Constants.WZRY_SKILL_2, KeyEvent.KEYCODE_BUTTON_L2);
        wzryDefaultKeyMap.put(Constants.WZRY_SKILL_3, KeyEvent.KEYCODE_BUTTON_R2);
        wzryDefaultKeyMap.put(Constants.WZRY_ATTACK, KeyEvent.KEYCODE_BUTTON_R1);
        // Nothing is put yet, so nothing reaches storage until the OK click applies.
        editor = getActivity().getSharedPreferences("key_for_wzry", Context.MODE_PRIVATE).edit();
        editor.apply();

        LogUtils.i(TAG, "initiativeSet = " + initiativeSet);
        LogUtils.i(TAG, "isShowKeyMapOnly = " + isShowKeyMapOnly);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_key_for_wzry, container, false);

        tipLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_key_for_wzry_tip_ll);
        Button setButton = (Button) view.findViewById(R.id.fragment_key_for_wzry_set_button);
        Button doNotSetButton = (Button) view.findViewById(R.id.fragment_key_for_wzry_do_not_set_button);
        Button doNotShowButton = (Button) view.findViewById(R.id.fragment_key_for_wzry_do_not_show_button);
        configFragmentLayout = (FrameLayout) view.findViewById(R.id.fragment_key_for_wzry_config_fl);
        bottomFunctionalImageView = (ImageView) view.findViewById(R.id.fragment_key_for_wzry_bottom_functional_image_view);
        bottomFunctionalTextView = (TextView) view.findViewById(R.id.fragment_key_for_wzry_bottom_functional_text_view);
        skill1ImageView = (ImageView) view.findViewById(R.id.fragment_key_for_wzry_skill_1_image_view);
        skill1TextView = (TextView) view.findViewById(R.id.fragment_key_for_wzry_skill_1_text_view);
        skill2ImageView = (ImageView) view.findViewById(R.id.fragment_key_for_wzry_skill_2_image_view);
        skill2TextView = (TextView) view.findViewById(R.id.fragment_key_for_wzry_skill_2_text_view);
        skill3ImageView = (ImageView) view.findViewById(R.id.fragment_key_for_wzry_skill_3_image_view);
        skill3TextView = (TextView) view.findViewById(R.id.fragment_key_for_wzry_skill_3_text_view);
        skillLevelUp1ImageView = (ImageView) view.findViewById(R.id.fragment_key_for_wzry_skill_level_up_1_image_view);
        skillLevelUp1TextView = (TextView) view.findViewById(R.id.fragment_key_for_wzry_skill_level_up_1_text_view);
        skillLevelUp2ImageView = (ImageView) view.findViewById(R.id.fragment_key_for_wzry_skill_level_up_2_image_view);
        skillLevelUp2TextView = (TextView) view.findViewById(R.id.fragment_key_for_wzry_skill_level_up_2_text_view);
        skillLevelUp3ImageView = (ImageView) view.findViewById(R.id.fragment_key_for_wzry_skill_level_up_3_image_view);
        skillLevelUp3TextView = (TextView) view.findViewById(R.id.fragment_key_for_wzry_skill_level_up_3_text_view);
        attackImageView = (ImageView) view.findViewById(R.id.fragment_key_for_wzry_attack_image_view);
        attackTextView = (TextView) view.findViewById(R.id.fragment_key_for_wzry_attack_text_view);

        llGamepadFinish = (LinearLayout) view.findViewById(R.id.ll_gamepad_finish);
        Button resetButton = (Button) view.findViewById(R.id.btn_reset);
        btnSettingOk = (Button) view.findViewById(R.id.btn_ok);
        llStartConfig = (LinearLayout) view.findViewById(R.id.fragment_key_for_wzry_start_config_ll);
        btnStart = (Button) view.findViewById(R.id.btn_start);

        // Three starting states: show-only fills every slot and attaches no listeners; initiative
        // opens the start pane with focus on Start; otherwise the tip pane keeps its layout
        // visibility and focus goes to Set.
        if (isShowKeyMapOnly) {
            showKeyMap();
        } else {
            if (initiativeSet) {
                llStartConfig.setVisibility(View.VISIBLE);
                tipLinearLayout.setVisibility(View.GONE);
                configFragmentLayout.setVisibility(View.GONE);

                btnStart.requestFocus();
            } else {
                setButton.requestFocus();
            }

            // INVISIBLE keeps the finish bar's space; it becomes visible only after the attack
            // slot is bound.
            llGamepadFinish.setVisibility(View.INVISIBLE);
            // The root must be focusable to be the target of key events for its own listener.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(this);
            resetButton.setOnClickListener(this);
            // Back reaches this listener on both down and up. When the finish bar shows, the first
            // event restarts the walk, and because resetPage hides the bar the second does
            // nothing. Back is consumed either way, so it never closes the dialog from this
            // button.
            resetButton.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (llGamepadFinish.getVisibility() == View.VISIBLE) {
                            NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 12);
                            resetPage();

                        }
                        return true;
                    }

                    return false;
                }
            });
            btnSettingOk.setOnClickListener(this);
            // Same Back handling as Reset, with the same event code 12 as the reset-by-back path
            // in onKey.
            btnSettingOk.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (llGamepadFinish.getVisibility() == View.VISIBLE) {
                            NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 12);
                            resetPage();
                        }
                        return true;
                    }

                    return false;
                }
            });
            setButton.setOnClickListener(this);
            doNotSetButton.setOnClickListener(this);
            doNotShowButton.setOnClickListener(this);
            btnStart.setOnClickListener(this);
            // Back on Start is reported once, on key down. Returning false leaves the event to the
            // default back handling instead of consuming it.
            btnStart.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 9);
                    }

                    return false;
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Page timing for the statistics SDK; paired with onPageEnd in onPause under the same TAG.
        StatService.onPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        StatService.onPageEnd(getActivity(), TAG);
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Runs for both ACTION_DOWN and ACTION_UP of every key. The checks are ordered: navigation
        // keys, conflicts, Back, show-only, then binding on release. Pressing A while the first
        // slot waits: down falls to the final return true, and up binds A.
        LogUtils.d(TAG, "keyCode:" + i + ",action:" + keyEvent.getAction() + ",string:" + KeyEvent.keyCodeToString(i));
        LogUtils.d(TAG, "receiveKey:" + receiveKey);

        // D-pad, Menu and Start are swallowed before any other check, so they can never be bound
        // to a slot.
        if (i == KeyEvent.KEYCODE_DPAD_UP
                || i == KeyEvent.KEYCODE_DPAD_DOWN
                || i == KeyEvent.KEYCODE_DPAD_LEFT
                || i == KeyEvent.KEYCODE_DPAD_RIGHT
                || i == KeyEvent.KEYCODE_MENU
                || i == KeyEvent.KEYCODE_BUTTON_START
                ) {
            return true;
        }

        // The conflict check comes before binding, so a key already used in this pass is refused
        // on both down and up, with the toast shown once, on up.
        if (configKeyList.contains(i)) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                Toast.makeText(getActivity(), "按键冲突！", Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        // On the start pane Back marks the editor cleared and returns false, letting default
        // handling close the dialog. Elsewhere Back is consumed, and on release it returns to the
        // start pane without writing bindings.
        if (i == KeyEvent.KEYCODE_BACK) {
            if (llStartConfig.getVisibility() == View.VISIBLE) {
                editor.clear();
                return false;
            }

            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 12);
                resetPage();
            }

            return true;
        }

        // Show-only mode consumes every other key without binding.
        if (isShowKeyMapOnly) {
            return true;
        }

        // Binding happens only on release; the matching down press passes through untouched to the
        // final return true.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            String keyName = getKeyName(i);
            LogUtils.i(TAG, keyName);

            // The short name is stored under the slot number as a decimal string, the key
            // showKeyMap reads back. Pressing KEYCODE_BUTTON_L1 stores "L1".
            editor.putString(receiveKey + "", keyName);
            // Added before the switch, so the key counts as used even if receiveKey matches no
            // case.
            configKeyList.add(i);

            switch (receiveKey) {
                case Constants.WZRY_BOTTOM_FUNCTIONAL_1:
                    // Maps the pressed keycode to the slot's default, keyed by the pressed code as
                    // text. Pressing KEYCODE_BUTTON_B (97) here stores "97" → 96, which is
                    // KEYCODE_BUTTON_A.
                    editor.putInt(i + "", wzryDefaultKeyMap.get(Constants.WZRY_BOTTOM_FUNCTIONAL_1));
                    bottomFunctionalTextView.setVisibility(View.VISIBLE);
                    bottomFunctionalTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (keyName.length() > 1) {
                        bottomFunctionalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
                    } else {
                        bottomFunctionalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
                    }
                    bottomFunctionalTextView.setText(keyName);
                    // Showing the next slot's icon marks which action waits for a key next.
                    skill1ImageView.setVisibility(View.VISIBLE);

                    receiveKey++;
                    break;
                case Constants.WZRY_SKILL_1:
                    editor.putInt(i + "", wzryDefaultKeyMap.get(Constants.WZRY_SKILL_1));
                    skill1TextView.setVisibility(View.VISIBLE);
                    skill1TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (keyName.length() > 1) {
                        skill1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
                    } else {
                        skill1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
                    }
                    skill1TextView.setText(keyName);
                    skill2ImageView.setVisibility(View.VISIBLE);

                    receiveKey++;
                    break;
                case Constants.WZRY_SKILL_2:
                    editor.putInt(i + "", wzryDefaultKeyMap.get(Constants.WZRY_SKILL_2));
                    // Also stores the name under the fixed key "10003", the key showKeyMap reads
                    // for skill 2.
                    editor.putString(10003 + "", keyName);
                    skill2TextView.setVisibility(View.VISIBLE);
                    skill2TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (keyName.length() > 1) {
                        skill2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
                    } else {
                        skill2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
                    }
                    skill2TextView.setText(keyName);
                    skill3ImageView.setVisibility(View.VISIBLE);

                    receiveKey++;
                    break;
                case Constants.WZRY_SKILL_3:
                    editor.putInt(i + "", wzryDefaultKeyMap.get(Constants.WZRY_SKILL_3));
                    skill3TextView.setVisibility(View.VISIBLE);
                    skill3TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (keyName.length() > 1) {
                        skill3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
                    } else {
                        skill3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
                    }
                    skill3TextView.setText(keyName);
                    skillLevelUp1ImageView.setVisibility(View.VISIBLE);

                    receiveKey++;
                    break;
                case Constants.WZRY_SKILL_LEVEL_UP_1:
                    editor.putInt(i + "", wzryDefaultKeyMap.get(Constants.WZRY_SKILL_LEVEL_UP_1));
                    skillLevelUp1TextView.setVisibility(View.VISIBLE);
                    skillLevelUp1TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (keyName.length() > 1) {
                        skillLevelUp1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
                    } else {
                        skillLevelUp1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
                    }
                    skillLevelUp1TextView.setText(keyName);
                    skillLevelUp2ImageView.setVisibility(View.VISIBLE);

                    receiveKey++;
                    break;
                case Constants.WZRY_SKILL_LEVEL_UP_2:
                    editor.putInt(i + "", wzryDefaultKeyMap.get(Constants.WZRY_SKILL_LEVEL_UP_2));
                    skillLevelUp2TextView.setVisibility(View.VISIBLE);
                    skillLevelUp2TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (keyName.length() > 1) {
                        skillLevelUp2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
                    } else {
                        skillLevelUp2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
                    }
                    skillLevelUp2TextView.setText(keyName);
                    skillLevelUp3ImageView.setVisibility(View.VISIBLE);

                    receiveKey++;
                    break;
                case Constants.WZRY_SKILL_LEVEL_UP_3:
                    editor.putInt(i + "", wzryDefaultKeyMap.get(Constants.WZRY_SKILL_LEVEL_UP_3));
                    skillLevelUp3TextView.setVisibility(View.VISIBLE);
                    skillLevelUp3TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (keyName.length() > 1) {
                        skillLevelUp3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
                    } else {
                        skillLevelUp3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
                    }
                    skillLevelUp3TextView.setText(keyName);
                    attackImageView.setVisibility(View.VISIBLE);

                    receiveKey++;
                    break;
                case Constants.WZRY_ATTACK:
                    editor.putInt(i + "", wzryDefaultKeyMap.get(Constants.WZRY_ATTACK));
                    attackTextView.setVisibility(View.VISIBLE);
                    attackTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    if (keyName.length() > 1) {
                        attackTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
                    } else {
                        attackTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
                    }
                    attackTextView.setText(keyName);
                    // Last slot: the finish bar appears, focus moves to OK, and receiveKey wraps
                    // to the first slot instead of incrementing.
                    llGamepadFinish.setVisibility(View.VISIBLE);
                    btnSettingOk.requestFocus();

                    receiveKey = Constants.WZRY_BOTTOM_FUNCTIONAL_1;
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_key_for_wzry_set_button:
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 5);
                // The result is delivered by calling the target's onActivityResult directly.
                // dismissAllowingStateLoss closes the dialog even when its state has already been
                // saved.
                getTargetFragment().onActivityResult(Constants.SET_KEY_FOR_GAME_REQUEST_CODE, GameDetailInfoFragment.RESULT_CODE_GOTO_GAME_PAD_CONFIG, new Intent());
                dismissAllowingStateLoss();
                break;
            case R.id.fragment_key_for_wzry_do_not_set_button:
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 6);
                getTargetFragment().onActivityResult(Constants.SET_KEY_FOR_GAME_REQUEST_CODE, GameDetailInfoFragment.RESULT_CODE_DO_NOT_CONFIG_GAME_PAD, new Intent());
                dismissAllowingStateLoss();
                break;
            case R.id.fragment_key_for_wzry_do_not_show_button:
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 7);
                // Remembers in the "account" preferences that the tip should not be shown again,
                // before reporting.
                getActivity().getSharedPreferences("account", Context.MODE_PRIVATE).edit().putBoolean("show_config_game_pad_tip", false).apply();
                getTargetFragment().onActivityResult(Constants.SET_KEY_FOR_GAME_REQUEST_CODE, GameDetailInfoFragment.RESULT_CODE_DO_NOT_SHOW_GAME_PAD_CONFIG, new Intent());
                dismissAllowingStateLoss();
                break;
            case R.id.btn_ok:
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 8);
                // This is the only apply() after bindings are made. It replaces the earlier contents
                // with the slot names, the keycode mappings and this done flag together.
                editor.clear();
                // Flag written with the bindings, recording that a full mapping has been stored.
                editor.putBoolean("KEY_FOR_WZRY_IS_KEY_SET", true);
                editor.apply();
                // The request code tells the target whether this session was opened on the start
                // pane or through the tip.
                if (initiativeSet) {
                    getTargetFragment().onActivityResult(Constants.SET_KEY_FOR_GAME_INITIATIVE_REQUEST_CODE, Activity.RESULT_OK, new Intent());
                } else {
                    getTargetFragment().onActivityResult(Constants.SET_KEY_FOR_GAME_REQUEST_CODE, Activity.RESULT_OK, new Intent());
                }
                dismissAllowingStateLoss();
                break;
            case R.id.btn_reset:
                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 11);
                resetPage();
                break;
            case R.id.btn_start:
                // Start swaps the start pane for the slot pane. receiveKey is already at the first
                // slot, from its initial value or from resetPage.
                llStartConfig.setVisibility(View.GONE);
                tipLinearLayout.setVisibility(View.GONE);
                configFragmentLayout.setVisibility(View.VISIBLE);

                NetworkImp.getInstance().uploadGamePadConfigEvent(getActivity(), 31);
                break;
            default:
                break;
        }
    }

    /**
     * Returns to the start pane and restores the slot pane to its unbound look: only the first
     * icon is shown, with no names.
     */
    private void resetPage() {
        llStartConfig.setVisibility(View.VISIBLE);
        tipLinearLayout.setVisibility(View.GONE);
        configFragmentLayout.setVisibility(View.GONE);

        llGamepadFinish.setVisibility(View.GONE);
        bottomFunctionalImageView.setVisibility(View.VISIBLE);
        skill1ImageView.setVisibility(View.INVISIBLE);
        skill2ImageView.setVisibility(View.INVISIBLE);
        skill3ImageView.setVisibility(View.INVISIBLE);
        skillLevelUp1ImageView.setVisibility(View.INVISIBLE);
        skillLevelUp2ImageView.setVisibility(View.INVISIBLE);
        skillLevelUp3ImageView.setVisibility(View.INVISIBLE);
        attackImageView.setVisibility(View.INVISIBLE);

        bottomFunctionalTextView.setVisibility(View.INVISIBLE);
        skill1TextView.setVisibility(View.INVISIBLE);
        skill2TextView.setVisibility(View.INVISIBLE);
        skill3TextView.setVisibility(View.INVISIBLE);
        skillLevelUp1TextView.setVisibility(View.INVISIBLE);
        skillLevelUp2TextView.setVisibility(View.INVISIBLE);
        skillLevelUp3TextView.setVisibility(View.INVISIBLE);
        attackTextView.setVisibility(View.INVISIBLE);

        // The walk restarts at the first slot, and the used-key list is emptied so every key can
        // be bound again.
        receiveKey = Constants.WZRY_BOTTOM_FUNCTIONAL_1;
        btnStart.requestFocus();
        configKeyList.clear();
        // Only marks a clear in the editor; storage is unchanged until the next apply.
        editor.clear();
    }

    private void showKeyMap() {
        // Reads storage directly rather than through the editor. Each slot shows its stored name,
        // or its default's name when absent: nothing under "10001" gives KEYCODE_BUTTON_A → "A" at
        // 24 sp.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("key_for_wzry", Context.MODE_PRIVATE);

        llStartConfig.setVisibility(View.GONE);
        tipLinearLayout.setVisibility(View.GONE);
        configFragmentLayout.setVisibility(View.VISIBLE);
        // All eight icons and names are shown at once, unlike the step-by-step reveal in onKey.
        bottomFunctionalImageView.setVisibility(View.VISIBLE);
        skill1ImageView.setVisibility(View.VISIBLE);
        skill2ImageView.setVisibility(View.VISIBLE);
        skill3ImageView.setVisibility(View.VISIBLE);
        skillLevelUp1ImageView.setVisibility(View.VISIBLE);
        skillLevelUp2ImageView.setVisibility(View.VISIBLE);
        skillLevelUp3ImageView.setVisibility(View.VISIBLE);
        attackImageView.setVisibility(View.VISIBLE);

        String keyName;
        // Keys "10001" to "10008" must equal the decimal slot numbers onKey writes with receiveKey
        // + "".
        keyName = sharedPreferences.getString("10001", getKeyName(wzryDefaultKeyMap.get(Constants.WZRY_BOTTOM_FUNCTIONAL_1)));
        bottomFunctionalTextView.setVisibility(View.VISIBLE);
        bottomFunctionalTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (keyName.length() > 1) {
            bottomFunctionalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
        } else {
            bottomFunctionalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
        }
        bottomFunctionalTextView.setText(keyName);

        keyName = sharedPreferences.getString("10002", getKeyName(wzryDefaultKeyMap.get(Constants.WZRY_SKILL_1)));
        skill1TextView.setVisibility(View.VISIBLE);
        skill1TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (keyName.length() > 1) {
            skill1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
        } else {
            skill1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
        }
        skill1TextView.setText(keyName);

        keyName = sharedPreferences.getString("10003", getKeyName(wzryDefaultKeyMap.get(Constants.WZRY_SKILL_2)));
        skill2TextView.setVisibility(View.VISIBLE);
        skill2TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (keyName.length() > 1) {
            skill2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
        } else {
            skill2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
        }
        skill2TextView.setText(keyName);

        keyName = sharedPreferences.getString("10004", getKeyName(wzryDefaultKeyMap.get(Constants.WZRY_SKILL_3)));
        skill3TextView.setVisibility(View.VISIBLE);
        skill3TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (keyName.length() > 1) {
            skill3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
        } else {
            skill3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
        }
        skill3TextView.setText(keyName);

        keyName = sharedPreferences.getString("10005", getKeyName(wzryDefaultKeyMap.get(Constants.WZRY_SKILL_LEVEL_UP_1)));
        skillLevelUp1TextView.setVisibility(View.VISIBLE);
        skillLevelUp1TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (keyName.length() > 1) {
            skillLevelUp1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
        } else {
            skillLevelUp1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
        }
        skillLevelUp1TextView.setText(keyName);

        keyName = sharedPreferences.getString("10006", getKeyName(wzryDefaultKeyMap.get(Constants.WZRY_SKILL_LEVEL_UP_2)));
        skillLevelUp2TextView.setVisibility(View.VISIBLE);
        skillLevelUp2TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (keyName.length() > 1) {
            skillLevelUp2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
        } else {
            skillLevelUp2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
        }
        skillLevelUp2TextView.setText(keyName);

        keyName = sharedPreferences.getString("10007", getKeyName(wzryDefaultKeyMap.get(Constants.WZRY_SKILL_LEVEL_UP_3)));
        skillLevelUp3TextView.setVisibility(View.VISIBLE);
        skillLevelUp3TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (keyName.length() > 1) {
            skillLevelUp3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
        } else {
            skillLevelUp3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
        }
        skillLevelUp3TextView.setText(keyName);

        keyName = sharedPreferences.getString("10008", getKeyName(wzryDefaultKeyMap.get(Constants.WZRY_ATTACK)));
        attackTextView.setVisibility(View.VISIBLE);
        attackTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        if (keyName.length() > 1) {
            attackTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SMALL);
        } else {
            attackTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_BIG);
        }
        attackTextView.setText(keyName);
    }

    // Last "_"-separated part of the key code name, e.g. "A" for KEYCODE_BUTTON_A
    private String getKeyName(int keyCode) {
        String keyName = KeyEvent.keyCodeToString(keyCode);
        // "KEYCODE_BUTTON_L1" splits into three parts, so index 2 gives "L1". A code without a
        // symbolic name is returned as its number, one part, so it is returned whole.
        int lastSeperator = keyName.split("_").length;
        keyName = keyName.split("_")[lastSeperator - 1];

        return keyName;
    }
}
