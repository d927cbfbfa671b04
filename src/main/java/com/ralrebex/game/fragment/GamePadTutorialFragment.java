/*
 * Shows the gamepad_tutorial layout in a full-screen translucent dialog with no title. Its only
 * behaviour beyond the layout is page tracking, which it reports under the string form of
 * MainFragment.TAB_INVALID_INDEX rather than its own TAG.
 */
package com.ralrebex.game.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;

public class GamePadTutorialFragment extends DialogFragment {
    public static final String TAG = "GamePadTutorialFragment";

    private ImageView imTutorial;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This must come before super.onActivityCreated, which sets the dialog's content view;
        // features cannot be requested after that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DB151722")));

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gamepad_tutorial, container, false);
        imTutorial = (ImageView)view.findViewById(R.id.im_tutorial);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The page name passed to StatService is MainFragment.TAB_INVALID_INDEX as a string, and
        // onPause ends the same name.
        StatService.onPageStart(getActivity(), String.valueOf(MainFragment.TAB_INVALID_INDEX));
    }

    @Override
    public void onPause() {
        super.onPause();

        StatService.onPageEnd(getActivity(), String.valueOf(MainFragment.TAB_INVALID_INDEX));
    }
}
