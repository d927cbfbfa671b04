/*
 * Runs the membership page. When the user is logged out, it fetches a login QR code, draws it, and
 * opens a websocket keyed by that code so the server can push the login result. When the user is
 * logged in, it shows the stored phone number and validity period, then refreshes them through the
 * presenter. A purchase first asks the presenter for a shopping cart. The cart's success opens a
 * payment websocket and arms a timeout, and pushes on that socket reach the main handler, which
 * may request the payment QR code, report results and close the socket. Flags such as
 * requestsCancel, shouldShowPurchaseQrCode and shouldShowLoginTip carry state from a request to
 * its later callback or socket message.
 */
package com.ralrebex.game.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.ralrebex.game.R;
import com.ralrebex.game.callback.IMembershipView;
import com.ralrebex.game.model.LoginSocketData;
import com.ralrebex.game.model.MembershipModel;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.WebSocketClient;
import com.ralrebex.game.presenter.MembershipPresenter;
import com.ralrebex.game.util.ImageUtils;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.game.util.QRCodeUtil;
import com.ralrebex.game.view.CustomedProductView;
import com.ralrebex.info.InfoApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MembershipFragment extends BaseFragment<MembershipPresenter> implements IMembershipView {

    private static final String TAG = "MembershipFragment";

    /**
     * Delay in milliseconds before a failed membership-info request is tried again, so 10 seconds.
     */
    private static final int GET_MEMBERSHIP_LOOP_INTERVAL = 10000;
    /**
     * Delay in milliseconds before a new login QR code is requested after socket message 5 or a
     * failed QR request, so 30 seconds.
     */
    private static final int GET_QR_CODE_LOOP_INTERVAL = 30000;
    /**
     * Pixel width, and on the next line height, of the bitmap that QRCodeUtil.createQRImage draws
     * for the login code.
     */
    private static final int QR_CODE_IMAGE_WIDTH = 290;
    private static final int QR_CODE_IMAGE_HEIGHT = 290;

    private ScrollView rootScrollView;
    private ImageView qqImageView;
    private TextView qqTextView;
    private ImageView wechatImageView;
    private TextView wechatTextView;
    private LinearLayout loginLayout;
    private LinearLayout memberShipInfoLayout;
    private TextView accountDescTextView;
    private TextView accountTextView;
    private TextView validityPeriodDescTextView;
    private TextView validityPeriodTextView;
    private ImageView qrCodeImageView;
    private Button purchaseButton;
    private RelativeLayout topLayout;
    private CustomedProductView simpleTopItemOne;
    private CustomedProductView simpleTopItemTwo;
    private LinearLayout simpleTopLayout;

    /**
     * Default toast text after login. A login push with non-empty content replaces it.
     */
    private String loginSuccessTip = "登录成功，进入“游戏推荐”页马上开始畅玩吧！";
    private WebSocketClient webSocketClient;
    /**
     * Set when the socket delivers a login. onGetMembershipInfoSuccess reads it and resets it, so
     * the login toast appears once per login.
     */
    private boolean shouldShowLoginTip = false;
    /**
     * True from onPause until onResume or retryRequest. While it is set, failed membership and QR
     * requests do not schedule retries.
     */
    private boolean requestsCancel;
    private int focusedIndex = 0;
    /**
     * Filled only when products arrive while the fragment is hidden, so that setUserVisible can
     * draw them later without a new request.
     */
    private List<MembershipModel.ProductData.Product> productData;

    /**
     * True only for orders started by the purchase button. The first CONNECTED push on the payment
     * socket then requests the payment QR code and clears the flag.
     */
    private boolean shouldShowPurchaseQrCode;
    /**
     * While true, onGetMembershipInfoSuccess keeps re-requesting membership info until the stored
     * expiration date differs from the server's and is not "1970-01-01".
     */
    private boolean purchaseSuccess;

    /**
     * Values of LoginSocketData.code that are handled when a push has status false. Any code other
     * than -1 goes through the switch, and -1 closes the socket.
     */
    private static final int CONNECTED = 1000;
    private static final int TIME_OUT = 1001;
    private static final int PAY_SUCCESS = 1002;
    private static final int CMD_CONFIRM = 1003;
    private static final int CLIENT_CLOSE = 1004;
    private static final int FATAL = 999;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new MembershipPresenter(this);
    }

    /**
     * Receives messages that WebSocketClient posts once connectWebSocket binds this handler.
     * msg.what 1 carries a JSON push in msg.obj. Message 5 may schedule a new login QR code.
     * Messages 0, 2, 3 and 4 are only logged.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    LogUtils.e(TAG, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    break;
                case 2:
                    LogUtils.e(TAG, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    break;
                case 3:
                    LogUtils.e(TAG, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    break;
                case 4:
                    LogUtils.e(TAG, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    break;
                // Only while the user is still logged out and the page is visible, a fresh QR code
                // and socket are scheduled 30 seconds later. Exceptions are logged so that one
                // failure does not escape the callback.
                case 5:
                    LogUtils.e(TAG, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    try {
                        if (!UserApi.isLogin(getContext()) && getUserVisibleHint()) {
                            handler.postDelayed(reconnectSocketRunnable, GET_QR_CODE_LOOP_INTERVAL);
                        }
                    } catch (Exception e) {
                        LogUtils.printStackTrace(TAG, e);
                    }
                    break;

                case 1://解析服务端推送的数据
                    LogUtils.e(TAG, msg.what + "|" + msg.obj + "|" + msg.arg1);
                    // Gson maps the pushed text onto LoginSocketData. Every branch below reads its
                    // status, id, content, token, messageType and code fields.
                    LoginSocketData socketData = new Gson().fromJson((String) msg.obj, LoginSocketData.class);

                    if (socketData.status) {

                        // A push with an id counts as a login unless its content is "pong". It
                        // replies "ping", stores the account and token, sets up the toast and
                        // fetches membership info. A reply whose content is "pong" skips these
                        // steps, so the exchange does not repeat the login.
                        if (!TextUtils.isEmpty(socketData.id) && !"pong".equals(socketData.content)) {
                            LogUtils.d(TAG, "data.id = " + socketData.id);
                            sendMessage("ping");
                            shouldShowLoginTip = true;
                            UserApi.saveAccount(getContext(), socketData.id);
                            UserApi.saveToken(getContext(), socketData.id, socketData.token);
                            if (!TextUtils.isEmpty(socketData.content)) {
                                loginSuccessTip = socketData.content;
                            }

                            //获取会员信息
                            presenter.getMembershipInfo();
                        }

                        // messageType 2 acknowledges with "ok", closes this socket and starts a
                        // new order with purchaseType false. That order opens a payment socket
                        // without showing the loading view or the payment QR code. messageType 3
                        // only acknowledges and closes.
                        if (socketData.messageType == 2) {
                            sendMessage("ok");
                            disconnectWebSocket();
                            createAnOrder(false);
                        } else if (socketData.messageType == 3) {
                            sendMessage("ok");
                            disconnectWebSocket();
                        }

                    } else {
                        // On a failed push, code -1 closes the socket. Every other code is matched
                        // below, and codes not listed are ignored.
                        if (socketData.code != -1) {
                            switch (socketData.code) {
                                // The payment QR code is requested only for orders started by the
                                // button. Clearing the flag first keeps a later CONNECTED push
                                // from requesting it again.
                                case CONNECTED:
                                    LogUtils.i(TAG, "shouldShowPurchaseQrCode = " + shouldShowPurchaseQrCode);
                                    if (shouldShowPurchaseQrCode) {
                                        shouldShowPurchaseQrCode = false;
                                        presenter.generatePaymentQRCode();
                                    }
                                    break;
                                // Reports payment action 4, the same value closeRunnable reports
                                // when the cart duration runs out, then closes the socket.
                                case TIME_OUT:
                                    NetworkImp.getInstance().uploadPaymentAction(getActivity(), 4);
                                    disconnectWebSocket();
                                    break;

                                // After acknowledging, it reports action 2, refreshes membership
                                // info and tells in-app receivers to hide the payment view.
                                // disconnectWebSocket also clears the pending closeRunnable, so
                                // the timeout cannot fire after a success.
                                case PAY_SUCCESS:
                                    sendMessage("ok");
                                    NetworkImp.getInstance().uploadPaymentAction(getActivity(), 2);
                                    Toast.makeText(getContext(), "支付成功", Toast.LENGTH_SHORT).show();
                                    LogUtils.i(TAG, "支付成功");
                                    presenter.getMembershipInfo();
                                    sendAppBroadcast(getContext(), new Intent("hide_payment_action"));
                                    disconnectWebSocket();

                                    break;

                                // Receiving this code leaves the socket and UI unchanged.
                                case CMD_CONFIRM:
                                    break;

                                case CLIENT_CLOSE:
                                    disconnectWebSocket();
                                    break;


                                case FATAL:
                                    Toast.makeText(getActivity(), socketData.content, Toast.LENGTH_SHORT).show();
                                    break;
                            }

                        } else {
                            disconnectWebSocket();
                        }
                    }


                    break;

            }
            // Returning false lets Handler fall through to its own handleMessage, which this
            // anonymous Handler does not override, so nothing further runs.
            return false;
        }
    });

    /**
     * Guards the branch of generateTopView for three or more products. That branch adds views, and
     * setUserVisible and retryRequest may call it many times.
     */
    private boolean hasCreateProductView = false;

    /**
     * Posted by onGenerateAShoppingCartSuccess for the cart's duration. If no result closes the
     * socket first, it reports action 4, hides the payment view and disconnects.
     */
    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i(TAG, getString(R.string.pay_time_out));
            NetworkImp.getInstance().uploadPaymentAction(getActivity(), 4);
            sendAppBroadcast(getContext(), new Intent("hide_payment_action"));
            disconnectWebSocket();
        }
    };
    /**
     * Kept apart from handler because disconnectWebSocket clears every pending callback on
     * handler. Membership retries therefore survive socket reconnects, and only onDestroy cancels
     * them.
     */
    private Handler mRetryGetMembershipInfoHandler = new Handler(Looper.getMainLooper());

    @Override
    public View getSubContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_membership, container, false);

        rootScrollView = view.findViewById(R.id.fragment_membership_scroll_view);

        qqImageView = view.findViewById(R.id.fragment_membership_contact_qq_image_view);
        qqTextView = view.findViewById(R.id.fragment_membership_contact_qq_text_view);
        wechatImageView = view.findViewById(R.id.fragment_membership_contact_wechat_image_view);
        wechatTextView = view.findViewById(R.id.fragment_membership_contact_wechat_text_view);
        loginLayout = view.findViewById(R.id.fragment_membership_login_layout);
        memberShipInfoLayout = view.findViewById(R.id.fragment_membership_account_layout);
        accountDescTextView = view.findViewById(R.id.fragment_membership_account_desc_text_view);
        accountTextView = view.findViewById(R.id.fragment_membership_account_text_view);
        validityPeriodDescTextView = view.findViewById(R.id.fragment_membership_validity_period_text_view);
        validityPeriodTextView = view.findViewById(R.id.fragment_membership_time_text_view);
        qrCodeImageView = view.findViewById(R.id.fragment_membership_login_qr_code_image_view);

        topLayout = view.findViewById(R.id.fragment_membership_top_area_layout);
        simpleTopLayout = view.findViewById(R.id.fragment_membership_simple_top_area_layout);
        // Both simple product views are built in code and made non-focusable, so D-pad focus stays
        // on the buttons. The second copies the first's parameters and adds a 37dp left margin.
        simpleTopItemOne = new CustomedProductView(getContext());
        simpleTopItemOne.setFocusable(false);
        simpleTopLayout.addView(simpleTopItemOne);

        simpleTopItemTwo = new CustomedProductView(getContext());
        simpleTopItemTwo.setFocusable(false);
        // The cast holds because addView on the LinearLayout gave simpleTopItemOne
        // LinearLayout.LayoutParams.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((LinearLayout.LayoutParams) simpleTopItemOne.getLayoutParams());
        layoutParams.leftMargin = ImageUtils.dp2px(getContext(), 37);
        simpleTopLayout.addView(simpleTopItemTwo, layoutParams);


        purchaseButton = view.findViewById(R.id.fragment_membership_purchase_button);
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true means the loading view is shown now and the payment QR code is requested
                // once the payment socket reports CONNECTED.
                createAnOrder(true);
            }
        });

        // BACK is consumed on both key down and key up so that nothing else handles it, and the
        // page is left only on key up.
        purchaseButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.d(TAG, "purchaseButton onKey " + keyCode + "," + event.getAction());
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        returnLastPage();
                    }
                    return true;
                }
                return false;
            }
        });

        Button signOutButton = view.findViewById(R.id.fragment_membership_sign_out_button);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out swaps back to the login layout, marks the stored account as logged
                // out and requests a new QR code. Success of that request reopens the login
                // socket.
                memberShipInfoLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                view.requestFocus();
                String account = UserApi.getAccount(getContext());
                UserApi.changeLoginStatus(getContext(), account, false);
                LogUtils.i(TAG, "sign out button click");
                presenter.getQrCode();

            }
        });

        signOutButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.d(TAG, "signOutButton onKey " + keyCode + "," + event.getAction());
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        returnLastPage();
                    }
                    return true;
                }
                return false;
            }
        });

        // Fills the page from stored data before any network reply. It mirrors the logged-in
        // branch of setUserVisible but keeps the default text sizes.
        if (UserApi.isLogin(getContext())) {
            LogUtils.i(TAG, "User is login");
            loginLayout.setVisibility(View.GONE);
            memberShipInfoLayout.setVisibility(View.VISIBLE);
            purchaseButton.requestFocus();
            validityPeriodDescTextView.setVisibility(View.VISIBLE);
            validityPeriodTextView.setVisibility(View.VISIBLE);

            String accountInfo = UserApi.getPhoneNumber(getContext());

            String encryptedPhone = presenter.encryptPhoneNumber(accountInfo);
            accountTextView.setText(encryptedPhone);
            // VIP with remaining minutes shows the duration, preceded by the date range when an
            // expiration date is stored. VIP without minutes shows the range only. A former VIP
            // sees period_invalid, and a user who never was a VIP gets both validity rows hidden.
            if (UserApi.isVIP(getContext())) {
                if (UserApi.getGameTime(getContext()) > 0) {
                    String duration = minute2Hour(UserApi.getGameTime(getContext()));
                    if (!TextUtils.isEmpty(UserApi.expirationDate(getContext()))) {
                        String validityPeriod = convertDate(UserApi.effectiveDate(getContext())) + " - " + convertDate(UserApi.expirationDate(getContext()));
                        duration = validityPeriod + getString(R.string.extra_game_time_left) + duration;
                    }
                    validityPeriodTextView.setText(duration);
                } else {
                    String validityPeriod = convertDate(UserApi.effectiveDate(getContext())) + " - " + convertDate(UserApi.expirationDate(getContext()));
                    validityPeriodTextView.setText(validityPeriod);
                }
            } else if (UserApi.hasBeenAVIP(getContext())) {
                validityPeriodTextView.setText(R.string.period_invalid);
            } else {
                validityPeriodDescTextView.setVisibility(View.GONE);
                validityPeriodTextView.setVisibility(View.GONE);
            }
        }
        // One listener is used for the root and the scroll view, so BACK leaves the page from
        // whichever of them holds focus.
        View.OnKeyListener rootKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtils.d(TAG, "rootView onKey " + keyCode + ", " + event.getAction());
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        returnLastPage();
                    }
                    return true;
                }
                return false;
            }
        };
        view.setOnKeyListener(rootKeyListener);
        // onResume focuses the scroll view itself while nothing inside is laid out (logged out), so BACK is heard there too.
        rootScrollView.setOnKeyListener(rootKeyListener);
        return view;
    }

    /**
     * setPackage restricts delivery to receivers inside this app.
     */
    private void sendAppBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Tells in-app receivers to refresh the member state, pops this page off the parent's child
     * back stack and moves focus to mLastPage when one is set.
     */
    private void returnLastPage() {
        sendAppBroadcast(getActivity(), new Intent("refresh_member_state"));
        getParentFragment().getChildFragmentManager().popBackStack();
        if (mLastPage != null) {
            mLastPage.requestFocus();
        }

    }

    @Override
    public int getTitlePosition() {
        return MainFragment.TAB_INVALID_INDEX;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i(TAG, "onStart");
        // Registered here and unregistered in onStop, so broadcasts count only while started. Of
        // the three actions, onReceive reacts only to pay_success_action.
        IntentFilter filter = new IntentFilter("pay_success_action");
        filter.addAction("show_pay_fragment_success");
        filter.addAction("focus_first_product");
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i(TAG, "onResume");
        // On resume, it focuses the scroll view, clears requestsCancel and starts the presenter.
        // It refreshes membership info when logged in, then setUserVisible(true) loads the QR code
        // or stored info and the products.
        rootScrollView.requestFocus();
        StatService.onPageStart(getContext(), MembershipFragment.class.getSimpleName());
        requestsCancel = false;
        presenter.start();

        if (UserApi.isLogin(getContext())) {
            LogUtils.i(TAG, "to getMembershipInfo");
            presenter.getMembershipInfo();
        }


        setUserVisible(true);


    }


    @Override
    public void onPause() {
        super.onPause();
        LogUtils.i(TAG, "onPause");
        // Setting requestsCancel stops failure callbacks that arrive after the pause from
        // scheduling retries. setUserVisible(false) closes the socket only when the user is logged
        // out.
        setUserVisible(false);
        StatService.onPageEnd(getContext(), MembershipFragment.class.getSimpleName());
        requestsCancel = true;

    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.i(TAG, "onStop");
        getContext().unregisterReceiver(receiver);

    }

    @Override
    public void onDestroy() {
        // Closes any open socket, which also clears handler callbacks, and cancels pending
        // membership retries before the view is destroyed.
        disconnectWebSocket();
        mRetryGetMembershipInfoHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void requestFocus() {

    }

    @Override
    public void showLoadingView() {

    }

    /**
     * With true, it scrolls to the top and either requests a login QR code or shows stored
     * membership data, then draws products from the cache or requests them. With false, it only
     * closes the socket for a logged-out user.
     */
    private void setUserVisible(boolean isVisibleToUser) {
        LogUtils.i(TAG, "isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {
            LogUtils.i(TAG, "CONNECT");
            rootScrollView.scrollTo(0, 0);
            requestsCancel = false;
            //1.判断用户的登录状态
            if (!UserApi.isLogin(getContext())) {//如果未登录，则请求登录二维码
                LogUtils.i(TAG, "VisibleToUser");
                presenter.getQrCode();
            } else {//如果已登录，则显示本地保存的会员信息
                loginLayout.setVisibility(View.GONE);
                memberShipInfoLayout.setVisibility(View.VISIBLE);
                purchaseButton.requestFocus();
                validityPeriodDescTextView.setVisibility(View.VISIBLE);
                validityPeriodTextView.setVisibility(View.VISIBLE);
                String accountInfo = UserApi.getPhoneNumber(getContext());
                String encryptedPhone = presenter.encryptPhoneNumber(accountInfo);
                accountTextView.setText(encryptedPhone);

                if (UserApi.isVIP(getContext())) {
                    if (UserApi.getGameTime(getContext()) > 0) {
                        String duration = minute2Hour(UserApi.getGameTime(getContext()));
                        if (!TextUtils.isEmpty(UserApi.expirationDate(getContext()))) {
                            String validityPeriod = convertDate(UserApi.effectiveDate(getContext())) + " - " + convertDate(UserApi.expirationDate(getContext()));
                            duration = validityPeriod + getString(R.string.extra_game_time_left) + duration;

                            // Text shrinks to 22dip only when both the date range and the
                            // remaining time are shown, because that line is the longest.
                            accountDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                            accountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                            validityPeriodTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                            validityPeriodDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                        }
                        validityPeriodTextView.setText(duration);
                    } else {
                        String validityPeriod = convertDate(UserApi.effectiveDate(getContext())) + " - " + convertDate(UserApi.expirationDate(getContext()));
                        validityPeriodTextView.setText(validityPeriod);
                    }
                } else if (UserApi.hasBeenAVIP(getContext())) {
                    validityPeriodTextView.setText(R.string.period_invalid);
                } else {
                    validityPeriodDescTextView.setVisibility(View.GONE);
                    validityPeriodTextView.setVisibility(View.GONE);
                }


            }

            //获取支付界面顶部的VIP套餐信息
            if (productData != null && productData.size() != 0) {
                generateTopView(productData);
            } else {
                presenter.getProducts();
            }

        } else {
            LogUtils.i(TAG, "DISCONNECT");
            // The null check covers a fragment that is no longer attached. A logged-in user's
            // socket is left open here.
            if (getContext() != null && !UserApi.isLogin(getContext())) {
                disconnectWebSocket();
            }
        }
    }

    /**
     * Repeats the network part of onResume after an error: shows content, clears requestsCancel,
     * restarts the presenter and requests the QR code or membership info plus products.
     */
    @Override
    public void retryRequest() {
        LogUtils.i(TAG, "retryRequest");
        showContentView();
        requestsCancel = false;
        presenter.start();
        if (!UserApi.isLogin(getContext())) {//如果未登录，则请求登录二维码
            presenter.getQrCode();
        } else {//如果已登录，则获取会员信息
            presenter.getMembershipInfo();
        }
        //获取支付界面顶部的VIP套餐信息
        if (productData != null && productData.size() != 0) {
            generateTopView(productData);
        } else {
            presenter.getProducts();
        }
    }

    /**
     * Only dashes change, so a yyyy-MM-dd value becomes yyyy.MM.dd. Any other text passes through
     * unchanged.
     */
    private String convertDate(String originalDate) {
        String newDate = originalDate.replace("-", ".");
        return newDate;
    }

    /**
     * 生成顶部的充值按钮
     */
    private void generateTopView(List<MembershipModel.ProductData.Product> productDataList) {
        // One or two products fill the simple row, and with one the second slot is hidden. Three
        // or more hide that row and place the first three in topLayout at left, centre and right,
        // with 60dp margins on the outer two. This happens only once per view.
        if (productDataList.size() <= 2) {//创建简单图标
            simpleTopItemOne.setProduct(productDataList.get(0));
            if (productDataList.size() == 1) {
                simpleTopItemTwo.setVisibility(View.GONE);
            } else {
                simpleTopItemTwo.setProduct(productDataList.get(1));
            }

        } else {
            if (hasCreateProductView) {
                return;
            }
            simpleTopLayout.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);

            // The i <= 2 bound caps the row at three views, even for longer lists.
            for (int i = 0; i < productDataList.size() && i <= 2; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                MembershipModel.ProductData.Product product = productDataList.get(i);
                CustomedProductView view = new CustomedProductView(getContext(), true);
                view.setProduct(product);
                view.setFocusable(false);
                if (i == 0) {
                    params.leftMargin = ImageUtils.dp2px(getContext(), 60);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if (i == 1) {
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else {
                    params.rightMargin = ImageUtils.dp2px(getContext(), 60);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                topLayout.addView(view, params);
            }
            hasCreateProductView = true;
        }

    }

    /**
     * Membership info is refreshed when another part of the app broadcasts pay_success_action. The
     * other registered actions arrive here but change nothing.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("pay_success_action")) {
                    presenter.getMembershipInfo();
                }

            }

        }
    };

    /**
     * 刷新二维码和建立连接
     */
    private Runnable reconnectSocketRunnable = new Runnable() {
        @Override
        public void run() {
            // It checks again because the user may have logged in during the 30-second delay.
            // Success of getQrCode reconnects the login socket.
            try {
                LogUtils.i(TAG, "Handler post delayed");
                if (!UserApi.isLogin(getContext())) {
                    presenter.getQrCode();
                }
            } catch (Exception e) {

                LogUtils.printStackTrace(TAG, e);
            }
        }
    };


    /**
     * 创建订单
     */
    private void createAnOrder(boolean purchaseType) {
        // Without a network, it shows a toast and sends no request. A button order (true) shows
        // the loading view, which the payment-QR or cart-failure callback hides.
        if (!InfoApi.isNetworkConnect(getContext())) {
            Toast.makeText(getContext(), R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        if (purchaseType) {
            showLoadingAlone();
        }
        // The flag must be set before the cart request, because the CONNECTED push on the socket
        // opened by the cart's success reads it.
        shouldShowPurchaseQrCode = purchaseType;
        presenter.generateAShoppingCart();
    }

    private void connectWebSocket(String url, String qrCodeId) {
        LogUtils.i(TAG, "connectWebSocket");
        // Disconnecting first ends any previous login or payment socket. It also removes pending
        // closeRunnable and reconnectSocketRunnable posts, since they share handler. The final URL
        // is the base URL with the id appended.
        disconnectWebSocket();
        // The shared client is kept after disconnect, so later connections reuse it. It is also
        // shared with InGamePurchaseView, so the handler is bound again on every connection.
        if (webSocketClient == null) {
            webSocketClient = WebSocketClient.getInstance();
        }
        webSocketClient.setHandler(handler);
        webSocketClient.startRequest(url + qrCodeId);
    }

    /**
     * Relies on webSocketClient, which connectWebSocket assigns before any socket message can
     * reach handler.
     */
    private void sendMessage(String message) {
        webSocketClient.sendMessage(message);
    }

    /**
     * Clears every pending post on handler: the timeout, the QR refresh and unprocessed socket
     * messages. It then sends "bye", closes and destroys the client while keeping the reference
     * for reuse.
     */
    private void disconnectWebSocket() {
        LogUtils.i(TAG, "disconnectWebSocket");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (webSocketClient != null) {
            sendMessage("bye");
            webSocketClient.closeWebSocket();
            webSocketClient.destroy();
        }
    }


    /**
     * When the fragment is hidden, the list is only cached for setUserVisible. When it is visible,
     * it is drawn at once and productData stays as it was.
     */
    @Override
    public void onGetProductsSuccess(List<MembershipModel.ProductData.Product> data) {
        for (MembershipModel.ProductData.Product product : data) {
            LogUtils.i(TAG, "get product success = " + product);
        }
        if (!getUserVisibleHint()) {
            this.productData = data;
        } else {
            generateTopView(data);
        }

    }

    @Override
    public void onGetProductsFail(String error) {
        LogUtils.i(TAG, "get product fail : " + error);
    }

    /**
     * Moves to the account layout, stores the phone number, logged-in status and minutes, then
     * classifies the user. Days set type 2 with dates saved. Days and minutes set type 3, or type
     * 1 once the expiration day has ended. Minutes alone set type 1. With neither, the validity
     * rows are hidden.
     */
    @Override
    public void onGetMembershipInfoSuccess(MembershipModel.MembershipInfoData.Membership data) {
        LogUtils.i(TAG, "get membership success = " + data);

        loginLayout.setVisibility(View.GONE);
        memberShipInfoLayout.setVisibility(View.VISIBLE);
        purchaseButton.requestFocus();

        String account = UserApi.getAccount(getContext());
        UserApi.savePhoneNumber(getContext(), account, data.mobile);
        UserApi.changeLoginStatus(getContext(), account, true);
        String encryptedPhone = presenter.encryptPhoneNumber(data.mobile);
        if (!TextUtils.isEmpty(data.minutes)) {
            UserApi.saveGameTime(getContext(), Long.parseLong(data.minutes));

        }
        accountTextView.setText(encryptedPhone);

        // An unchanged expiration date, or the "1970-01-01" value, means the server has not
        // applied the purchase yet. It asks again and returns before any validity row is updated.
        if (purchaseSuccess) {//购买成功后，若会员信息尚未更新则重新请求
            String expirationDate = UserApi.expirationDate(getContext());
            if (expirationDate.equals("1970-01-01") || expirationDate.equals(data.expirationDate)) {
                presenter.getMembershipInfo();
                return;
            } else {
                purchaseSuccess = false;
            }
        } else {
            if (shouldShowLoginTip) {//如果是登录成功，显示登录成功的提示
                shouldShowLoginTip = false;
                Toast.makeText(getContext(), loginSuccessTip, Toast.LENGTH_SHORT).show();
            }
        }

        if (!TextUtils.isEmpty(data.days)) {//显示有效期时，显示有效时间，如果同时还有剩余时长则还需要显示
            //2 月卡 3 畅玩卡
            validityPeriodDescTextView.setVisibility(View.VISIBLE);
            validityPeriodDescTextView.setText(R.string.validity_period);
            validityPeriodTextView.setVisibility(View.VISIBLE);
            UserApi.changeVipStatus(getContext(), account, true);
            UserApi.saveVipType(getContext(), 2);//设置为月卡用户
            UserApi.saveEffectiveDate(getContext(), account, data.effectiveDate);
            UserApi.saveExpirationDate(getContext(), account, data.expirationDate);

            if (UserApi.isVIP(getContext())) {
                String validityPeriod = convertDate(UserApi.effectiveDate(getContext())) + " - " + convertDate(UserApi.expirationDate(getContext()));
                // The stored expiration date gets " 23:59:59" appended so the whole last day
                // counts. An empty date parses as "1970-01-01 23:59:59", which is past and so
                // gives type 1. A parse failure leaves type 3.
                if (!TextUtils.isEmpty(data.minutes)) {//counter的时长根据有效期是否已过判断用户类型
                    UserApi.saveVipType(getContext(), 3);//设置成连包用户
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                    try {
                        Date date = simpleDateFormat.parse((TextUtils.isEmpty(UserApi.expirationDate(getContext())) ?
                                "1970-01-01" : UserApi.expirationDate(getContext())) + " 23:59:59");
                        if (!date.after(new Date())) {
                            UserApi.saveVipType(getContext(), 1);//设置成counter用户
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    String duration = minute2Hour(Long.parseLong(data.minutes));
                    validityPeriod += getString(R.string.extra_game_time_left) + duration;
                    accountDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                    accountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                    validityPeriodTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                    validityPeriodDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

                }
                validityPeriodTextView.setText(validityPeriod);
            } else {
                validityPeriodTextView.setText(R.string.period_invalid);
            }


        } else {//如果只有剩余时长，则只显示剩余时长

            // Minutes without days always store type 1 and show only the remaining time, labelled
            // game_time_left.
            if (!TextUtils.isEmpty(data.minutes)) {
                validityPeriodDescTextView.setVisibility(View.VISIBLE);
                validityPeriodDescTextView.setText(R.string.game_time_left);
                validityPeriodTextView.setVisibility(View.VISIBLE);
                UserApi.changeVipStatus(getContext(), account, true);
                UserApi.saveVipType(getContext(), 1);//设置成counter用户
                if (UserApi.isVIP(getContext())) {
                    validityPeriodTextView.setText(minute2Hour(Long.parseLong(data.minutes)));
                } else {
                    validityPeriodTextView.setText(R.string.period_invalid);
                }
            } else {//无效期，无剩余时长，不显示
                validityPeriodDescTextView.setVisibility(View.GONE);
                validityPeriodTextView.setVisibility(View.GONE);
            }


        }

    }

    /**
     * Splits minutes with integer division. For example, 125 gives "2小时5分钟" and 45 gives "45分钟",
     * because the hour part is dropped when it is zero.
     */
    private String minute2Hour(long minute) {
        long hour = minute / 60;
        long leftMinute = minute % 60;
        if (hour == 0) {
            return leftMinute + "分钟";
        }
        return hour + "小时" + leftMinute + "分钟";

    }

    @Override
    public void onGetMembershipInfoFail(String error) {
        LogUtils.i(TAG, "get membership fail : " + error);

        // Each failure schedules exactly one retry after 10 seconds, and only while the page is
        // visible and not paused. A retry that fails schedules the next, with no limit on the
        // count.
        if (getUserVisibleHint() && !requestsCancel) {
            mRetryGetMembershipInfoHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.getMembershipInfo();

                }
            }, GET_MEMBERSHIP_LOOP_INTERVAL);
        }

    }

    /**
     * Stores the code id, draws a 290x290 bitmap from qrCodeUrl, then opens the login socket at
     * the login URL followed by the code id. Login pushes then arrive in handler case 1.
     */
    @Override
    public void onGetLoginQrCodeSuccess(MembershipModel.LoginQrCodeData.LoginQrCode data) {
        LogUtils.i(TAG, "get qr code success = " + data);
        UserApi.saveQrCode(getContext(), data.qrCode);

        Bitmap qrCodeBitmap = QRCodeUtil.createQRImage(data.qrCodeUrl, QR_CODE_IMAGE_WIDTH, QR_CODE_IMAGE_HEIGHT, null, null);
        qrCodeImageView.setImageBitmap(qrCodeBitmap);

        connectWebSocket(NetworkImp.getInstance().getLoginWebSocketUrl(), data.qrCode);

    }

    @Override
    public void onGetLoginQrCodeFail(String error) {
        // No network shows a toast and stops the cycle. Otherwise a new QR code is tried after 30
        // seconds, only while the page is visible and not paused.
        if (!InfoApi.isNetworkConnect(getContext())) {
            Toast.makeText(getContext(), R.string.network_is_not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtils.i(TAG, "get qr code fail : " + error);

        if (getUserVisibleHint() && !requestsCancel) {
            handler.postDelayed(reconnectSocketRunnable, GET_QR_CODE_LOOP_INTERVAL);

        }

    }

    @Override
    public void onGetContactDataSuccess(MembershipModel.ContactData data) {

        // One contact fills the first slot, and two contacts fill both. Any other count leaves the
        // contact views unchanged.
        if (data.contactList.size() == 1) {
            ImageUtils.downloadImage(data.contactList.get(0).imageUrl, qqImageView);
            qqTextView.setText(data.contactList.get(0).description);
        } else if (data.contactList.size() == 2) {
            ImageUtils.downloadImage(data.contactList.get(0).imageUrl, qqImageView);
            qqTextView.setText(data.contactList.get(0).description);
            ImageUtils.downloadImage(data.contactList.get(1).imageUrl, wechatImageView);
            wechatTextView.setText(data.contactList.get(1).description);
        }

    }

    @Override
    public void onGetContactDataFail(String error) {

    }

    @Override
    public void onGenerateAShoppingCartSuccess(MembershipModel.ShoppingCartData.ShoppingCart data) {
        // Button orders keep the loading view until the payment QR code arrives. Orders started
        // from the socket hide it here.
        if (!shouldShowPurchaseQrCode) {
            hideLoadingAlone();
        }
        connectWebSocket(NetworkImp.getInstance().getPaymentWebSocketUrl(), data.qrId);
        // Posted after connectWebSocket because connecting clears handler and would remove it. A
        // duration of 15 minutes gives 15 * 60 * 1000 = 900000 ms.
        handler.postDelayed(closeRunnable, data.duration * 60L * 1000L);//转换为毫秒
    }

    @Override
    public void onGenerateAShoppingCartFail(String error) {
        hideLoadingAlone();

        Toast.makeText(getContext(), R.string.payment_request_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGeneratePaymentQRCodeSuccess(MembershipModel.PurchaseQrCodeData.PurchaseQrCode data) {


        // The payment QR data travels in an app-scoped broadcast under the "payment_info" extra
        // for another receiver to display. The loading view shown by createAnOrder is then hidden.
        Intent intent = new Intent("show_payment_action");
        intent.putExtra("payment_info", data);
        sendAppBroadcast(getContext(), intent);


        hideLoadingAlone();
    }

    @Override
    public void onGeneratePaymentQRCodeFail(String error) {
        hideLoadingAlone();
        Toast.makeText(getContext(), R.string.payment_request_failed, Toast.LENGTH_SHORT).show();

    }

    /**
     * Returns true only when the view is on screen and its visible rectangle is at least its
     * measured width and height, that is, fully visible.
     */
    private boolean isCovered(View view) {
        Rect rect = new Rect();
        boolean isVisible = view.getGlobalVisibleRect(rect);
        if (isVisible && rect.width() >= view.getMeasuredWidth() && rect.height() >= view.getMeasuredHeight())
            return true;
        return false;


    }


}
