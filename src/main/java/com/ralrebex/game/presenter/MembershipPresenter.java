/*
 * Drives the membership screen through MembershipModel requests. Each request passes a
 * NetworkListener that forwards the result to one matching pair of success and fail callbacks on
 * IMembershipView. These requests fetch products, contact data, a login QR code and membership
 * info, create a shopping cart and fetch a purchase QR code. Every callback is dropped once the
 * view is destroyed. start() sends only the product and contact requests, and the other requests
 * run when they are called. Account and token come from UserApi, and device fields come from
 * InfoApi. encryptPhoneNumber masks an 11-digit number for display.
 */
package com.ralrebex.game.presenter;

import android.content.Context;
import android.os.Build;

import com.ralrebex.game.callback.IMembershipView;
import com.ralrebex.game.model.MembershipModel;
import com.ralrebex.game.model.UserApi;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;
import com.ralrebex.game.util.LogUtils;
import com.ralrebex.info.InfoApi;

import java.util.HashMap;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MembershipPresenter extends BasePresenter<MembershipModel, IMembershipView> {
    private static final String TAG = MembershipPresenter.class.getSimpleName();

    public MembershipPresenter(IMembershipView view) {
        mModel = new MembershipModel();
        mView = view;
    }

    /**
     * Sends form parameters: the account, a fixed channel id and the client version. The client
     * version is converted to the string "29" because the map holds only strings.
     */
    public void getProducts() {
        LogUtils.i(TAG, "getProducts");
        String channelId = "1000";
        String account = UserApi.getAccount(mView.getContext());
        int clientVersion = 29;
        HashMap<String ,String> params = new HashMap<String ,String>();
        params.put("account", account);
        params.put("channelId", channelId);
        params.put("clientVersion", clientVersion + "");
        mModel.getProducts(params, new NetworkListener<MembershipModel.ProductData>() {
            @Override
            public void onSuccess(MembershipModel.ProductData data) {
                // A result that arrives after the view is gone is ignored, so no callback reaches
                // a destroyed view.
                if (mView.isDestroyed()) {
                    return;
                }
                // A reply without a product list, or with an empty one, is reported as a
                // failure, not as an empty success.
                if (data == null || data.productList == null || data.productList.isEmpty()) {
                    mView.onGetProductsFail("产品列表为空");
                } else {
                    mView.onGetProductsSuccess(data.productList);
                }
            }

            @Override
            public void onFail(String error) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGetProductsFail(error);
            }
        });
    }

    /**
     * Builds a JSON body for the login QR code. request_serial is the current epoch time in
     * milliseconds as a string, so each call sends a new value. Here extra is a nested JSON
     * object.
     */
    public void getQrCode() {
        LogUtils.i(TAG, "getQrCode");
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mac", InfoApi.getEth0Mac());
            jsonObj.put("model_name", InfoApi.getModel());
            jsonObj.put("request_serial", String.valueOf(System.currentTimeMillis()));
            JSONObject extra = new JSONObject();
            extra.put("channelId", "1000");
            extra.put("clientVersion", 29);
            jsonObj.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObj.toString());
        mModel.getLoginQrCode(body, new NetworkListener<MembershipModel.LoginQrCodeData>() {
            @Override
            public void onSuccess(MembershipModel.LoginQrCodeData data) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGetLoginQrCodeSuccess(data.loginQrCode);
            }

            @Override
            public void onFail(String error) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGetLoginQrCodeFail(error);
            }
        });
    }

    /**
     * Unlike the other requests, a null context ends this call early with no view callback at all.
     * The account is sent under the key "id" together with its token.
     */
    public void getMembershipInfo() {
        LogUtils.i(TAG, "getMembershipInfo");
        HashMap<String ,String> params = new HashMap<>();
        Context context = mView.getContext();
        if (context == null) {
            LogUtils.i(TAG, "getMembershipInfo context is null");
            return;
        }
        String account = UserApi.getAccount(context);
        String token = UserApi.getToken(context, account);
        params.put("id", account);
        params.put("token", token);
        mModel.getMembershipInfoData(params, new NetworkListener<MembershipModel.MembershipInfoData>() {
            @Override
            public void onSuccess(MembershipModel.MembershipInfoData data) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGetMembershipInfoSuccess(data.membership);
            }

            @Override
            public void onFail(String error) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGetMembershipInfoFail(error);
            }
        });
    }

    /**
     * Only start() calls this in the shown code. On success the whole ContactData object goes to
     * the view.
     */
    private void getContactData() {
        mModel.getContactData(new NetworkListener<MembershipModel.ContactData>() {
            @Override
            public void onSuccess(MembershipModel.ContactData data) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGetContactDataSuccess(data);
            }

            @Override
            public void onFail(String error) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGetContactDataFail(error);
            }
        });
    }

    /**
     * Records a payment event first and then builds the cart request from the member id and token.
     * Unlike getQrCode and generatePaymentQRCode, extra is sent as a JSON string, and machine_type
     * comes from Build.MODEL instead of InfoApi.getModel().
     */
    public void generateAShoppingCart() {
        NetworkImp networkImp = NetworkImp.getInstance();
        // 支付事件埋点
        networkImp.uploadPaymentAction(mView.getContext(), 1);

        Context context = mView.getContext();
        String account = UserApi.getAccount(context);
        String token = UserApi.getToken(context, account);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("biz_channel", "BZ1001");
            jsonObj.put("member_id", account);
            jsonObj.put("token", token);
            // extra 以字符串形式传递
            JSONObject extra = new JSONObject();
            extra.put("channel", "dangbei");
            extra.put("machine_type", Build.MODEL);
            jsonObj.put("extra", extra.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObj.toString());
        mModel.generateAShoppingCart(body, new NetworkListener<MembershipModel.ShoppingCartData>() {
            @Override
            public void onSuccess(MembershipModel.ShoppingCartData data) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGenerateAShoppingCartSuccess(data.shoppingCart);
            }

            @Override
            public void onFail(String error) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGenerateAShoppingCartFail(error);
            }
        });
    }

    /**
     * Combines the login QR fields (mac, model, request_serial and the nested extra) with the
     * member id and token. The token is looked up by account, just as in generateAShoppingCart.
     */
    public void generatePaymentQRCode() {
        String account = UserApi.getAccount(mView.getContext());
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("member_id", account);
            jsonObj.put("token", UserApi.getToken(mView.getContext(), account));
            jsonObj.put("mac", InfoApi.getEth0Mac());
            jsonObj.put("model_name", InfoApi.getModel());
            jsonObj.put("request_serial", String.valueOf(System.currentTimeMillis()));
            JSONObject extra = new JSONObject();
            extra.put("channelId", "1000");
            extra.put("clientVersion", 29);
            jsonObj.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObj.toString());
        mModel.getPurchaseQrCode(body, new NetworkListener<MembershipModel.PurchaseQrCodeData>() {
            @Override
            public void onSuccess(MembershipModel.PurchaseQrCodeData data) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGeneratePaymentQRCodeSuccess(data.purchaseQrCode);
            }

            @Override
            public void onFail(String error) {
                if (mView.isDestroyed()) {
                    return;
                }
                mView.onGeneratePaymentQRCodeFail(error);
            }
        });
    }


    /**
     * Masks only a string of exactly 11 digits, keeping the first 3 and last 3 with five asterisks
     * between them. For example, "12345678901" gives "123*****901", which is still 11 characters.
     * Any other input, including null, is returned unchanged.
     */
    public String encryptPhoneNumber(String phoneNumber) {
        if (!isPhoneNumber(phoneNumber)) {
            return phoneNumber;
        }
        return phoneNumber.substring(0, 3) + "*****" + phoneNumber.substring(phoneNumber.length() - 3);
    }

    /**
     * matches() requires the whole string to be 11 ASCII digits, so "+8612345678901" and
     * "1234567890" both fail. A null number makes matcher() throw NullPointerException, which is
     * caught and logged, and the result is false.
     */
    private boolean isPhoneNumber(String number) {
        String regex = "[0-9]{11}";
        boolean isPhoneNumber = false;
        try {
            Pattern pattern = Pattern.compile(regex);
            isPhoneNumber = pattern.matcher(number).matches();
        } catch (Exception e) {
            LogUtils.printStackTrace(TAG, e);
        }

        if (!isPhoneNumber) {
            return false;
        }
        return true;
    }

    /**
     * Both requests are sent without waiting for each other, so their callbacks can arrive in
     * either order.
     */
    @Override
    public void start() {
        getProducts();
        getContactData();
    }
}
