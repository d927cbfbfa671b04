/*
 * Shows a payment QR code in a full-screen dialog with a one-second countdown. It reports the
 * outcome once to the target fragment through onActivityResult. The receiver registered in
 * onCreate and unregistered in onDestroy closes the dialog with a true result. Countdown expiry
 * and the back key both give false. onCreateView draws the QR code and starts the countdown only
 * when a bitmap could be built; otherwise it shows an error tip with no countdown. Every dismissal
 * stops the countdown and broadcasts a request to refocus the first product.
 */
package com.ralrebex.game.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrebex.game.R;
import com.ralrebex.game.constant.Constants;
import com.ralrebex.game.model.MembershipModel;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.util.QRCodeUtil;

/**
 * 支付二维码对话框。参数"payment_info"为MembershipModel.PurchaseQrCodeData.PurchaseQrCode。
 * 会员页收到支付结果后发"hide_payment_action"广播关闭它；结果以onActivityResult告诉target fragment，
 * Intent里"pay_status"为true表示支付流程由会员页结束，false表示用户返回取消或二维码过期
 * （有效期Constants.PAY_QRCODE_SHOW_DURATION秒）。
 */
public class PayFragment extends DialogFragment {
    private static final String TAG = PayFragment.class.getSimpleName();

    public static final String PAYMENT_INFO = "payment_info";
    public static final String PAY_STATUS = "pay_status";

    /**
     * QR bitmap size in pixels, passed to QRCodeUtil.createQRImage.
     */
    private static final int QR_CODE_IMAGE_WIDTH = 290;
    private static final int QR_CODE_IMAGE_HEIGHT = 290;
    private static final long ONE_SECOND = 1000;

    private MembershipModel.PurchaseQrCodeData.PurchaseQrCode mPurchaseQrCode;
    private TextView mCountDownTextView;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * 二维码剩余的有效秒数
     */
    private long mRemainSeconds = Constants.PAY_QRCODE_SHOW_DURATION;
    /**
     * 结果只回给target一次
     */
    private boolean mResultSent;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && Constants.KEY_HIDE_PAYMENT_ACTION.equals(intent.getAction())) {
                LogUtils.i(TAG, "hide payment");
                // 会员页在支付成功时发这个广播，本地订单超时时也发，两者这里分不出来，都记为true。
                // pay_status为true时MainFragment只是让会员页向服务器重新读会员信息，会员状态仍以服务器为准
                sendResult(true);
                // The state-loss variant lets the dialog close even after the host has saved its
                // state, which can happen while it is not in the foreground.
                dismissAllowingStateLoss();
            }
        }
    };

    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // For example, with a 60-second duration the first tick shows 00:59, and the tick that
            // reaches 0 expires the code instead of showing 00:00.
            mRemainSeconds--;
            if (mRemainSeconds <= 0) {
                LogUtils.i(TAG, "pay qr code expired");
                sendResult(false);
                dismissAllowingStateLoss();
                return;
            }
            showRemainTime();
            // The runnable reposts itself until expiry or removal, so at most one tick is pending
            // at a time.
            mHandler.postDelayed(this, ONE_SECOND);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A null result is allowed here. onCreateView then shows the failure tip.
            mPurchaseQrCode = (MembershipModel.PurchaseQrCodeData.PurchaseQrCode) bundle.getSerializable(PAYMENT_INFO);
        }
        LogUtils.i(TAG, "onCreate, payment info = " + mPurchaseQrCode);
        // 在整个对话框存在期间都接收关闭广播，界面不在前台时支付完成也能关掉
        IntentFilter filter = new IntentFilter(Constants.KEY_HIDE_PAYMENT_ACTION);
        // The registration is paired with the unregisterReceiver call in onDestroy.
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pay, container, false);
        ImageView qrCodeImageView = root.findViewById(R.id.fragment_pay_qr_code_image_view);
        TextView tipTextView = root.findViewById(R.id.fragment_pay_tip_text_view);
        mCountDownTextView = root.findViewById(R.id.fragment_pay_count_down_text_view);

        Bitmap qrCodeBitmap = null;
        if (mPurchaseQrCode != null) {
            // createQRImage gets no logo and no output path. A null return is handled below in the
            // same way as missing payment info.
            qrCodeBitmap = QRCodeUtil.createQRImage(mPurchaseQrCode.qrCodeUrl, QR_CODE_IMAGE_WIDTH, QR_CODE_IMAGE_HEIGHT, null, null);
        }
        if (qrCodeBitmap == null) {
            LogUtils.e(TAG, "no pay qr code, payment info = " + mPurchaseQrCode);
            tipTextView.setText(R.string.pay_fragment_qr_code_failed);
            mCountDownTextView.setVisibility(View.GONE);
            // Without a QR code no countdown runs, so this dialog closes only by the back key or
            // the broadcast.
            return root;
        }
        qrCodeImageView.setImageBitmap(qrCodeBitmap);
        showRemainTime();
        // Removing first keeps a recreated view from running two countdowns at once.
        mHandler.removeCallbacks(mCountDownRunnable);
        mHandler.postDelayed(mCountDownRunnable, ONE_SECOND);

        // Sent only after the QR code is actually displayed.
        Intent intent = new Intent(Constants.KEY_SHOW_PAY_FRAGMENT_SUCCESS);
        sendAppBroadcast(getContext(), intent);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature must run before super.onActivityCreated, which sets the dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // The window is made full screen with this background colour and no title.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#DB151722")));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for StatService, paired with onPageEnd in onPause.
        StatService.onPageStart(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), TAG);
    }

    /**
     * 返回键取消对话框：未支付
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        LogUtils.i(TAG, "cancelled by user");
        // A back press reports false. The dismissal that follows does not send a second result
        // because of the mResultSent guard.
        sendResult(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the countdown on every kind of dismissal, so an expiry tick cannot run after the
        // dialog is gone.
        mHandler.removeCallbacks(mCountDownRunnable);
        // The context can be null if the fragment is already detached when the dismissal is
        // delivered.
        if (getContext() != null) {
            // 会员页把焦点放回第一个商品
            sendAppBroadcast(getContext(), new Intent(Constants.KEY_FOCUS_FIRST_PRODUCT));
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mCountDownRunnable);
        getContext().unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showRemainTime() {
        if (mCountDownTextView == null) {
            return;
        }
        // For example, 125 seconds becomes "02:05".
        String remainTime = String.format("%02d:%02d", mRemainSeconds / 60, mRemainSeconds % 60);
        mCountDownTextView.setText(getString(R.string.pay_fragment_count_down, remainTime));
    }

    /**
     * 把支付结果交给target fragment（MainFragment，请求码PAYMENT_REQUEST_CODE）
     */
    private void sendResult(boolean paid) {
        // The receiver, expiry and back key may each try to report; only the first one reaches the
        // target.
        if (mResultSent) {
            return;
        }
        mResultSent = true;
        Fragment target = getTargetFragment();
        LogUtils.i(TAG, "sendResult, paid = " + paid + ", target = " + target);
        if (target == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(PAY_STATUS, paid);
        // The request code comes from setTargetFragment. The result code is always RESULT_OK, and
        // the real outcome is carried by the pay_status flag.
        target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }

    /**
     * Setting the package limits delivery to receivers inside this app.
     */
    private void sendAppBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
