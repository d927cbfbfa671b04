/*
 * Shows an in-game QR-code panel that first logs a user in and then sells membership. show()
 * either requests a login QR code and listens on a login socket, or, when already logged in,
 * creates a shopping cart, draws its payment QR code and listens on a payment socket. Socket
 * events reach the handler, which stores the account and token, moves from login to payment,
 * reports payment actions and refreshes the membership data that sets the VIP type. The handler
 * also holds the delayed cart-expiry, reconnect and membership-retry tasks, so disconnectWebSocket
 * clears them together.
 */
package com.ralrebex.game.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralrebex.game.R;
import com.ralrebex.game.model.LoginSocketData;
import com.ralrebex.game.model.MembershipModel;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.network.WebSocketClient;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.util.QRCodeUtil;
import com.ralrebex.info.InfoApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts GONE; the host calls show() and hide() as needed and onDestroy() once at the end.
 */
public class InGamePurchaseView extends LinearLayout {
    /**
     * Values of LoginSocketData.code that the handler acts on when status is false; a code of -1
     * is skipped before this switch.
     */
    private static final int FATAL = 999;
    private static final int CONNECTED = 1000;
    private static final int TIME_OUT = 1001;
    private static final int PAY_SUCCESS = 1002;
    private static final int CMD_CONFIRM = 1003;
    private static final int CLIENT_CLOSE = 1004;
    /**
     * Side length in pixels of every generated QR bitmap, passed to QRCodeUtil.createQRImage.
     */
    private static final int QR_CODE_IMAGE_WIDTH = 290;
    private static final int QR_CODE_IMAGE_HEIGHT = 290;
    /**
     * Wait of 30 000 ms before asking again for a QR code after a type-5 socket event while logged
     * out.
     */
    private static final int GET_QRCODE_LOOP_INTERVAL = 30 * 1000;
    private static final int GET_MEMBERSHIP_LOOP_INTERVAL = 10 * 1000;
    private static final String TAG = InGamePurchaseView.class.getSimpleName();

    private InGamePurchaseViewCallBack callBack;
    /**
     * Set only by getQrCode(true) and cleared when the cart reply reads it, so a cart made after a
     * type-2 login message connects the payment socket without drawing a new QR code.
     */
    private boolean shouldShowPurchaseQrCode;

    private TextView descTextView;
    private ImageView qrCodeImageView;
    private TextView qrCodeTextView;

    private WebSocketClient webSocketClient;

    public void setCallBack(InGamePurchaseViewCallBack callBack) {
        this.callBack = callBack;
    }

    public interface InGamePurchaseViewCallBack {
        public void onPurchaseSuccess();
    }

    public InGamePurchaseView(Context context) {
        super(context);
        initViews(context, false);
    }

    public InGamePurchaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, false);
    }

    public InGamePurchaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, false);
    }

    /**
     * Used when the panel should show the charge-to-play text instead of the layout's default
     * description.
     */
    public InGamePurchaseView(Context context, boolean showChargeToPlay) {
        super(context);
        initViews(context, showChargeToPlay);
    }

    private void initViews(Context context, boolean showChargeToPlay) {
        LayoutInflater.from(context).inflate(R.layout.in_game_purchase_view, this);
        setFocusable(false);
        descTextView = findViewById(R.id.in_game_purchase_view_login_desc_text_view);
        qrCodeImageView = findViewById(R.id.in_game_purchase_view_login_qr_code_image_view);
        qrCodeTextView = findViewById(R.id.in_game_purchase_view_login_qr_code_text_view);
        if (showChargeToPlay) {
            descTextView.setText(R.string.charge_to_play);
        }
        // Hidden until show() is called, so inflating the view starts no network work.
        this.setVisibility(GONE);
    }

    public void show() {
        LogUtils.i(TAG, "SHOW InGamePurchaseView");
        // Login state is read on each show, so a user who logged in elsewhere goes straight to the
        // payment QR code.
        getQrCode(UserApi.isLogin(getContext()));
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        LogUtils.i(TAG, "HIDE InGamePurchaseView");
        this.setVisibility(GONE);
        // Closing the socket also drops any pending expiry, reconnect and retry tasks on the
        // handler.
        disconnectWebSocket();
    }

    private void connectWebSocket(String url, String qrCode) {
        LogUtils.i(TAG, "connectWebSocket");
        // Closing an earlier socket here also removes every pending task on the handler, including
        // a cart-expiry timer.
        disconnectWebSocket();
        // The client is set up only once. Later connections reuse the same instance after
        // disconnectWebSocket. It is shared with MembershipFragment, so the handler is bound
        // again on every connection.
        if (webSocketClient == null) {
            webSocketClient = WebSocketClient.getInstance();
        }
        webSocketClient.setHandler(handler);
        webSocketClient.startRequest(url + qrCode);
    }

    private void sendMessage(String message) {
        webSocketClient.sendMessage(message);
    }

    private void disconnectWebSocket() {
        // A null token removes every pending callback and message at once.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (webSocketClient != null) {
            // Skipped before the first connection, when no client exists yet; after that the
            // server is sent a goodbye before the socket closes.
            sendMessage("bye");
            webSocketClient.closeWebSocket();
            webSocketClient.destroy();
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String tag = TAG;
            // msg.what is the event kind from WebSocketClient; only 1, a text payload, and 5, used
            // as a reconnect trigger, do more than log.
            switch (msg.what) {
                case 0:
                    LogUtils.e(tag, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    break;
                case 1:
                    // the payload carries the login token, so it is not logged
                    LogUtils.e(tag, msg.what + "|" + msg.arg1);
                    // The payload is JSON; status true means a login event, while status false
                    // with a code other than -1 means a payment-side event.
                    LoginSocketData loginSocketData = new Gson().fromJson((String) msg.obj, LoginSocketData.class);
                    if (loginSocketData.status) {
                        // An empty id means no new login to store, so only the messageType step
                        // below applies.
                        if (!TextUtils.isEmpty(loginSocketData.id)) {
                            LogUtils.d(tag, "data.id = " + loginSocketData.id);
                            sendMessage("continue");
                            UserApi.saveAccount(getContext(), loginSocketData.id);
                            UserApi.saveToken(getContext(), loginSocketData.id, loginSocketData.token);
                            // Fetching membership here fills the phone, VIP state and game time,
                            // and can fire onPurchaseSuccess if the account already has VIP.
                            getMembershipInfo();
                            Toast.makeText(getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        }
                        // Type 2 closes the login socket, then opens a cart, which connects a
                        // payment socket. Type 3 closes it and shows the pay QR of a new cart.
                        if (loginSocketData.messageType == 2) {
                            sendMessage("ok");
                            disconnectWebSocket();
                            generateAShoppingCart();
                        } else if (loginSocketData.messageType == 3) {
                            sendMessage("ok");
                            disconnectWebSocket();
                            getQrCode(true);
                        }
                    } else if (loginSocketData.code != -1) {
                        switch (loginSocketData.code) {
                            case PAY_SUCCESS: // 支付成功
                                // 支付成功打点
                                NetworkImp.getInstance().uploadPaymentAction(getContext(), 2);
                                Toast.makeText(getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                                getMembershipInfo();
                                // The reply goes out before disconnecting, which also cancels the
                                // expiry timer, so a paid QR code is not later reported as
                                // expired.
                                sendMessage("ok");
                                disconnectWebSocket();
                                break;
                            case FATAL:
                                Toast.makeText(getContext(), loginSocketData.content, Toast.LENGTH_SHORT).show();
                                break;
                            case TIME_OUT:
                                // 注销二维码
                                NetworkImp.getInstance().uploadPaymentAction(getContext(), 4);
                                disconnectWebSocket();
                                break;
                            case CLIENT_CLOSE:
                                disconnectWebSocket();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 2:
                    LogUtils.e(tag, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    break;
                case 3:
                    LogUtils.e(tag, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    break;
                case 4:
                    LogUtils.e(tag, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    break;
                case 5:
                    LogUtils.e(tag, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    try {
                        // Only a logged-out user gets a new login QR code 30 s later; when logged
                        // in nothing is scheduled.
                        if (!UserApi.isLogin(getContext())) {
                            handler.postDelayed(reconnectSocketRunnable, GET_QRCODE_LOOP_INTERVAL);
                        }
                    } catch (Exception e) {
                        LogUtils.printStackTrace(tag, e);
                    }
                    break;
            }
            // Returning false lets Handler go on to its own handleMessage, which is not overridden
            // and so does nothing.
            return false;
        }
    });

    /**
     * Runs when the cart's duration passes with no payment event; it reports action 4, the same as
     * a server TIME_OUT.
     */
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(getContext(), R.string.pay_time_out, Toast.LENGTH_SHORT).show();
            // 超时注销二维码
            NetworkImp.getInstance().uploadPaymentAction(getContext(), 4);
            disconnectWebSocket();
        }
    };

    private void getQrCode(boolean isLogin) {
        // 已登录则生成购物车，未登录则获取登录二维码
        if (!isLogin) {
            getLoginQrCode();
        } else {
            shouldShowPurchaseQrCode = true;
            generateAShoppingCart();
        }
    }

    /**
     * Reads login state when it runs, so a user who logged in during the wait gets a cart instead
     * of a login code.
     */
    private Runnable reconnectSocketRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                LogUtils.i(TAG, "Handler post delayed");
                getQrCode(UserApi.isLogin(getContext()));
            } catch (Exception e) {
                LogUtils.printStackTrace(TAG, e);
            }
        }
    };

    private void getLoginQrCode() {
        LogUtils.i(TAG, "getQrCode");
        JSONObject jo = new JSONObject();
        try {
            jo.put("mac", InfoApi.getEth0Mac());
            jo.put("model_name", InfoApi.getModel());
            // The serial is the current time in milliseconds, sent as a string.
            jo.put("request_serial", String.valueOf(System.currentTimeMillis()));
            JSONObject extra = new JSONObject();
            extra.put("channelId", "1000");
            extra.put("clientVersion", 29);
            jo.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jo.toString());
        new MembershipModel().getLoginQrCode(body, new NetworkListener<MembershipModel.LoginQrCodeData>() {
            @Override
            public void onSuccess(MembershipModel.LoginQrCodeData data) {
                // A null handler means onDestroy has run, so a late reply is dropped without
                // touching the views.
                if (handler == null) {
                    return;
                }
                // The raw code is stored and appended to the login socket URL, while the bitmap
                // encodes the separate qrCodeUrl.
                UserApi.saveQrCode(getContext(), data.loginQrCode.qrCode);
                Bitmap bitmap = QRCodeUtil.createQRImage(data.loginQrCode.qrCodeUrl, QR_CODE_IMAGE_WIDTH, QR_CODE_IMAGE_HEIGHT, null, null);
                qrCodeImageView.setImageBitmap(bitmap);
                connectWebSocket(NetworkImp.getInstance().getLoginWebSocketUrl(), data.loginQrCode.qrCode);
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * qrId comes from the cart and duration is already in milliseconds; the bitmap comes from the
     * purchase endpoint, but the socket is keyed by the cart's qrId.
     */
    private void getPayQrCode(final String qrId, long duration) {
        String id = UserApi.getAccount(getContext());
        JSONObject jo = new JSONObject();
        try {
            jo.put("member_id", id);
            jo.put("token", UserApi.getToken(getContext(), id));
            jo.put("mac", InfoApi.getEth0Mac());
            jo.put("model_name", InfoApi.getModel());
            jo.put("request_serial", String.valueOf(System.currentTimeMillis()));
            JSONObject extra = new JSONObject();
            extra.put("channelId", "1000");
            extra.put("clientVersion", 29);
            jo.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jo.toString());
        new MembershipModel().getPurchaseQrCode(body, new NetworkListener<MembershipModel.PurchaseQrCodeData>() {
            @Override
            public void onSuccess(MembershipModel.PurchaseQrCodeData data) {
                if (handler == null) {
                    return;
                }
                // The expiry timer below is posted after connectWebSocket because that call clears
                // all handler tasks; in the other order the timer would be cancelled at once.
                Bitmap bitmap = QRCodeUtil.createQRImage(data.purchaseQrCode.qrCodeUrl, QR_CODE_IMAGE_WIDTH, QR_CODE_IMAGE_HEIGHT, null, null);
                qrCodeImageView.setImageBitmap(bitmap);
                // 建立支付 socket 链接
                connectWebSocket(NetworkImp.getInstance().getPaymentWebSocketUrl(), qrId);
                // 定时注销二维码
                handler.postDelayed(closeRunnable, duration);
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    /**
     * Needs a saved account and token; on success the stored phone number, login flag, game
     * minutes and VIP state are rewritten from the reply.
     */
    private void getMembershipInfo() {
        LogUtils.i(TAG, "getMembershipInfo");
        HashMap<String, String> requestParams = new HashMap<>();
        Context context = getContext();
        String account = UserApi.getAccount(context);
        requestParams.put("id", account);
        requestParams.put("token", UserApi.getToken(context, account));
        new MembershipModel().getMembershipInfoData(requestParams, new NetworkListener<MembershipModel.MembershipInfoData>() {
            @Override
            public void onSuccess(MembershipModel.MembershipInfoData data) {
                LogUtils.i(TAG, "get membership success = " + data);
                String id = UserApi.getAccount(getContext());
                UserApi.savePhoneNumber(getContext(), id, data.membership.mobile);
                UserApi.changeLoginStatus(getContext(), id, true);
                // minutes is a numeric string of remaining game time; an empty value leaves the
                // stored time unchanged.
                if (!TextUtils.isEmpty(data.membership.minutes)) {
                    UserApi.saveGameTime(getContext(), Long.parseLong(data.membership.minutes));
                }
                // VIP type: minutes alone gives 1, days gives 2, and days plus minutes gives 3
                // while the day pass is valid, falling back to 1 once expired; with neither field
                // VIP status is left as it was.
                if (TextUtils.isEmpty(data.membership.days)) {
                    if (!TextUtils.isEmpty(data.membership.minutes)) {
                        UserApi.changeVipStatus(getContext(), id, true);
                        UserApi.saveVipType(getContext(), 1);
                    }
                } else {
                    UserApi.changeVipStatus(getContext(), id, true);
                    UserApi.saveVipType(getContext(), 2);
                    UserApi.saveEffectiveDate(getContext(), id, data.membership.effectiveDate);
                    UserApi.saveExpirationDate(getContext(), id, data.membership.expirationDate);
                    if (UserApi.isVIP(getContext())) {
                        if (!TextUtils.isEmpty(data.membership.minutes)) {
                            UserApi.saveVipType(getContext(), 3);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                            try {
                                // The stored expiration is a day string; adding 23:59:59 keeps it
                                // valid through the end of that day, so the type drops to 1 only
                                // from the next day on.
                                Date date = simpleDateFormat.parse(UserApi.expirationDate(getContext()) + " 23:59:59");
                                if (!date.after(new Date())) {
                                    UserApi.saveVipType(getContext(), 1);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Fires on any refresh that ends in VIP status, not only one that follows a
                // payment.
                if (UserApi.isVIP(getContext()) && callBack != null) {
                    callBack.onPurchaseSuccess();
                }
            }

            @Override
            public void onFail(String message) {
                LogUtils.i(TAG, "get membership fail : " + message);
                // Retries every 10 s until a call succeeds. The chain stops when
                // disconnectWebSocket clears the handler, or after onDestroy has nulled it.
                if (handler == null) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMembershipInfo();
                    }
                }, GET_MEMBERSHIP_LOOP_INTERVAL);
            }
        });
    }

    /**
     * Posts a cart request for the saved account; the reply's qrId keys the payment socket and its
     * duration, in minutes, sets the expiry timer.
     */
    private void generateAShoppingCart() {
        // 支付行为打点
        NetworkImp.getInstance().uploadPaymentAction(getContext(), 1);
        Context context = getContext();
        String account = UserApi.getAccount(context);
        JSONObject jo = new JSONObject();
        try {
            jo.put("biz_channel", "BZ1001");
            jo.put("member_id", account);
            jo.put("token", UserApi.getToken(context, account));
            JSONObject info = new JSONObject();
            info.put("channel", "dangbei");
            info.put("machine_type", Build.MODEL);
            jo.put("info", info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jo.toString());
        new MembershipModel().generateAShoppingCart(body, new NetworkListener<MembershipModel.ShoppingCartData>() {
            @Override
            public void onSuccess(MembershipModel.ShoppingCartData data) {
                if (handler == null) {
                    return;
                }
                if (shouldShowPurchaseQrCode) {
                    shouldShowPurchaseQrCode = false;
                    // duration is in minutes and the long factors keep the product in long
                    // arithmetic; for example 15 becomes 15 × 60 × 1000 = 900 000 ms.
                    getPayQrCode(data.shoppingCart.qrId, data.shoppingCart.duration * 60L * 1000L);
                } else {
                    // 建立支付 socket 链接
                    connectWebSocket(NetworkImp.getInstance().getPaymentWebSocketUrl(), data.shoppingCart.qrId);
                    // 定时注销二维码
                    handler.postDelayed(closeRunnable, data.shoppingCart.duration * 60L * 1000L);
                }
            }

            @Override
            public void onFail(String message) {
                // No retry is scheduled; the panel keeps whatever QR image it already shows.
                Toast.makeText(getContext(), R.string.payment_request_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Nulling the handler first makes later network callbacks return early; the
     * disconnectWebSocket call then skips its handler cleanup and only closes the socket.
     */
    public void onDestroy() {
        handler = null;
        callBack = null;
        reconnectSocketRunnable = null;
        disconnectWebSocket();
    }
}
