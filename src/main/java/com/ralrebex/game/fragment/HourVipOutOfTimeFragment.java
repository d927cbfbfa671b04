/*
 * Shows a full-screen translucent dialog with two buttons, with focus starting on the cost button.
 * Close dismisses it. Cost dismisses it and then calls the target fragment's onActivityResult with
 * request code 3002 and RESULT_OK. Back dismisses it when the key is released.
 */
package com.ralrebex.game.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;

public class HourVipOutOfTimeFragment extends DialogFragment implements View.OnKeyListener, View.OnClickListener{
	public static final String TAG = "HourVipOutOfTimeFragment";
	private Button mCloseButton;
	private Button mCostButton;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// The window is fetched once and reused. requestFeature is called before
    	// super.onActivityCreated because DialogFragment sets the content view there.
    	Window window = getDialog().getWindow();
    	window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DB151722")));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.hour_vip_out_of_time, container, false);
    	mCloseButton = (Button) view.findViewById(R.id.hour_vip_out_of_time_close);
    	mCostButton = (Button) view.findViewById(R.id.hour_vip_out_of_time_cost);
    	mCloseButton.setOnKeyListener(this);
    	mCostButton.setOnKeyListener(this);
    	mCloseButton.setOnClickListener(this);
    	mCostButton.setOnClickListener(this);
    	// Focusing the cost button here makes it the first control a D-pad or remote acts on.
    	mCostButton.requestFocus();
    	return view;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// This only delegates to the default dialog creation.
    	return super.onCreateDialog(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        StatService.onPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();

        StatService.onPageEnd(getActivity(), TAG);
    }

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.hour_vip_out_of_time_close:
			this.dismiss();
			break;
		case R.id.hour_vip_out_of_time_cost:
			// A target fragment must have been set by whoever shows this dialog, because the
			// result is delivered straight to it after dismissing.
			this.dismiss();
			// 3002: pay request code handled by the target fragment
			getTargetFragment().onActivityResult(3002, Activity.RESULT_OK, new Intent());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		int action = event.getAction();
		switch (keyCode) {
		// Only the release closes the dialog and is consumed. The Back press falls through to
		// return false.
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_UP) {
				this.dismiss();
				return true;
			}
			break;
		default:
			break;
		}
		// Other keys are left to default handling, so focus movement and button clicks still work.
		return false;
	}

}
