/*
 * Wraps the membership, login, purchase, cart and payment endpoints and declares the response
 * shapes they parse into. Each request method gets its URL from the NetworkImp singleton. It then
 * passes that URL to fetchData, with a parameter map or with nothing, or to fetchDataWithPost,
 * with an OkHttp RequestBody. The parsed result reaches only the NetworkListener, and no method
 * reads or writes fields of this instance. The nested classes are Gson-mapped wrappers whose
 * payload sits under a "data" key, or a "list" key for contacts and products. The request methods
 * share no state and need no call order.
 */
package com.ralrebex.game.model;

import com.google.gson.annotations.SerializedName;
import com.ralrebex.game.network.NetworkImp;
import com.ralrebex.game.network.NetworkListener;

import io.reactivex.annotations.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

/**
 * Its request methods use no instance state, so any instance can issue any of these requests in
 * any order, and repeated calls are independent of one another.
 */
public class MembershipModel extends BaseModel {

    /**
     * The params map is passed on unchanged; no check or copy is made here, so a null or empty map
     * reaches fetchData as given.
     */
    public void getProducts(HashMap<String, String> params, NetworkListener<ProductData> listener) {
        NetworkImp.getInstance().fetchData(NetworkImp.getInstance().getProductUrl(), params, listener);
    }

    public void getMembershipInfoData(@NonNull HashMap<String, String> params,
                                      NetworkListener<MembershipInfoData> listener) {
        NetworkImp.getInstance().fetchData(NetworkImp.getInstance().getMembershipUrl(), params, listener);
    }

    /**
     * The login code has two overloads: this one sends a parameter map through fetchData, the next
     * sends a prebuilt RequestBody through fetchDataWithPost; both use the same URL and parse into
     * LoginQrCodeData.
     */
    public void getLoginQrCode(@NonNull HashMap<String, String> params, NetworkListener<LoginQrCodeData> listener) {
        NetworkImp.getInstance().fetchData(NetworkImp.getInstance().getLoginQrCodeUrl(), params, listener);
    }

    public void getLoginQrCode(@NonNull RequestBody body, NetworkListener<LoginQrCodeData> listener) {
        NetworkImp.getInstance().fetchDataWithPost(NetworkImp.getInstance().getLoginQrCodeUrl(), body, listener);
    }

    /**
     * Same map-or-body pairing as the login code, both parsed into PurchaseQrCodeData.
     */
    public void getPurchaseQrCode(@NonNull HashMap<String, String> params, NetworkListener<PurchaseQrCodeData> listener) {
        NetworkImp.getInstance().fetchData(NetworkImp.getInstance().getPurchaseQrCodeUrl(), params, listener);
    }

    public void getPurchaseQrCode(@NonNull RequestBody body, NetworkListener<PurchaseQrCodeData> listener) {
        NetworkImp.getInstance().fetchDataWithPost(NetworkImp.getInstance().getPurchaseQrCodeUrl(), body, listener);
    }

    /**
     * Takes no parameters and uses the URL-only fetchData, so nothing beyond the URL is supplied.
     */
    public void getContactData(NetworkListener<ContactData> listener) {
        String baseUrl = NetworkImp.getInstance().getContactUrl();
        NetworkImp.getInstance().fetchData(baseUrl, listener);
    }

    /**
     * Map variant of cart creation; the body overload below uses the same URL and yields the same
     * ShoppingCartData.
     */
    public void generateAShoppingCart(HashMap<String, String> params,
                                      NetworkListener<ShoppingCartData> listener) {
        String baseUrl = NetworkImp.getInstance().getGenerateAShoppingCartUrl();
        NetworkImp.getInstance().fetchData(baseUrl, params, listener);
    }

    public void generateAShoppingCart(@NonNull RequestBody body, NetworkListener<ShoppingCartData> listener) {
        NetworkImp.getInstance().fetchDataWithPost(NetworkImp.getInstance().getGenerateAShoppingCartUrl(), body, listener);
    }

    /**
     * The listener is typed to BaseModel, so the reply is parsed only as far as BaseModel's own
     * fields; this call has no payload type of its own.
     */
    public void putProductsIntoShoppingCart(@NonNull RequestBody body, NetworkListener<BaseModel> listener) {
        NetworkImp.getInstance().fetchDataWithPost(NetworkImp.getInstance().getPutProductsIntoShoppingCartUrl(), body, listener);
    }

    /**
     * Has only a body overload; the QR code, price, timeout and order id come back in
     * PaymentInfoData.
     */
    public void generatePaymentQRCode(@NonNull RequestBody body, NetworkListener<PaymentInfoData> listener) {
        NetworkImp.getInstance().fetchDataWithPost(NetworkImp.getInstance().getGeneratePaymentQrCodeUrl(), body, listener);
    }

    /**
     * Wraps the membership payload found under the response's "data" key.
     */
    public static class MembershipInfoData extends BaseModel {
        @SerializedName("data")
        public Membership membership;

        @Override
        public String toString() {
            return "MembershipInfoData{" +
                    "membership=" + membership +
                    '}';
        }

        /**
         * Every field is a String, including days and minutes, so numeric values arrive as text
         * and must be parsed by callers before any arithmetic.
         */
        public static class Membership implements Serializable {
            @SerializedName("id")
            public String id;

            @SerializedName("member_id")
            public String memberId;

            /**
             * Read from the "phone" key.
             */
            @SerializedName("phone")
            public String mobile;

            @SerializedName("days")
            public String days;

            @SerializedName("start_date")
            public String effectiveDate;

            /**
             * Starts as an empty string, so when the response has no end_date key Gson leaves ""
             * rather than null; an explicit JSON null still sets it to null.
             */
            @SerializedName("end_date")
            public String expirationDate = "";

            @SerializedName("minutes")
            public String minutes;

            @Override
            public String toString() {
                return "Membership{" +
                        "id='" + id + '\'' +
                        ", memberId='" + memberId + '\'' +
                        ", mobile='" + mobile + '\'' +
                        ", days='" + days + '\'' +
                        ", effectiveDate='" + effectiveDate + '\'' +
                        ", expirationDate='" + expirationDate + '\'' +
                        '}';
            }
        }
    }

    /**
     * Purchase QR payload, read from the "data" key.
     */
    public static class PurchaseQrCodeData extends BaseModel {
        @SerializedName("data")
        public PurchaseQrCode purchaseQrCode;

        @Override
        public String toString() {
            return "PurchaseQrCodeData{" +
                    "purchaseQrCode=" + purchaseQrCode +
                    '}';
        }

        public static class PurchaseQrCode implements Serializable {
            @SerializedName("qr")
            public String qrCode;
            @SerializedName("qr_url")
            public String qrCodeUrl;

            /**
             * A primitive with an initializer, so it stays 10 when order_pay_timeout is missing or
             * null; Gson overwrites it only with a number from the response.
             */
            @SerializedName("order_pay_timeout")
            public long duration = 10;

            @Override
            public String toString() {
                return "PurchaseQrCode{" +
                        "qrCode='" + qrCode + '\'' +
                        ", qrCodeUrl='" + qrCodeUrl + '\'' +
                        ", duration=" + duration +
                        '}';
            }
        }
    }

    public static class LoginQrCodeData extends BaseModel {
        @SerializedName("data")
        public LoginQrCode loginQrCode;

        @Override
        public String toString() {
            return "LoginQrCodeData{" +
                    "loginQrCode=" + loginQrCode +
                    '}';
        }

        /**
         * Carries the same qr and qr_url pair as PurchaseQrCode but has no timeout field.
         */
        public static class LoginQrCode implements Serializable {
            @SerializedName("qr")
            public String qrCode;
            @SerializedName("qr_url")
            public String qrCodeUrl;

            @Override
            public String toString() {
                return "LoginQrCode{" +
                        "qrCode='" + qrCode + '\'' +
                        ", qrCodeUrl='" + qrCodeUrl + '\'' +
                        '}';
            }
        }
    }

    public static class ShoppingCartData extends BaseModel {
        @SerializedName("data")
        public ShoppingCart shoppingCart;

        @Override
        public String toString() {
            return "ShoppingCartData{" +
                    "shoppingCart=" + shoppingCart +
                    '}';
        }

        public static class ShoppingCart implements Serializable {
            @SerializedName("seq")
            public String seq;

            /**
             * A primitive boolean, so an absent require_address key reads as false.
             */
            @SerializedName("require_address")
            public boolean requireAddress;

            /**
             * Same default of 10 as PurchaseQrCode.duration when order_pay_timeout is missing.
             */
            @SerializedName("order_pay_timeout")
            public long duration = 10;

            /**
             * Read from the "qr" key.
             */
            @SerializedName("qr")
            public String qrId;

            @Override
            public String toString() {
                return "ShoppingCart{" +
                        "seq='" + seq + '\'' +
                        ", requireAddress=" + requireAddress +
                        ", qrId='" + qrId + '\'' +
                        '}';
            }
        }
    }

    /**
     * Unlike the other wrappers, its payload is a list under the top-level "list" key, not an
     * object under "data".
     */
    public static class ContactData extends BaseModel {
        /**
         * Has no initializer, so it is null when the response has no "list" key; check it before
         * iterating.
         */
        @SerializedName("list")
        public ArrayList<Contact> contactList;

        public static class Contact implements Serializable {
            @SerializedName("img")
            public String imageUrl;

            @SerializedName("desc")
            public String description;
        }
    }

    /**
     * Also reads a top-level "list" key; productList is null when that key is missing.
     */
    public static class ProductData extends BaseModel {
        @SerializedName("list")
        public List<Product> productList;

        @Override
        public String toString() {
            return "ProductData{" +
                    "productList=" + productList +
                    '}';
        }

        public static class Product implements Serializable {
            @SerializedName("img")
            public String normalImage;
            @SerializedName("hover_img")
            public String selectedImage;

            @SerializedName("desc")
            public String productDescription;
            @SerializedName("price")
            public String price;

            /**
             * id and seq are ints here, whereas ShoppingCart.seq is a String; a non-numeric value
             * for either key fails to parse into these fields.
             */
            @SerializedName("id")
            public int productId;

            /**
             * Read from the "seq" key.
             */
            @SerializedName("seq")
            public int order;

            @SerializedName("type")
            public int type;

            @Override
            public String toString() {
                return "Product{" +
                        "normalImage='" + normalImage + '\'' +
                        ", selectedImage='" + selectedImage + '\'' +
                        ", productDescription='" + productDescription + '\'' +
                        ", price='" + price + '\'' +
                        ", productId=" + productId +
                        ", order=" + order +
                        ", type=" + type +
                        '}';
            }
        }
    }

    public static class PaymentInfoData extends BaseModel {
        @SerializedName("data")
        public PaymentInfo paymentInfo;

        @Override
        public String toString() {
            return "PaymentInfoData{" +
                    "paymentInfo=" + paymentInfo +
                    '}';
        }

        public static class PaymentInfo implements Serializable {
            /**
             * pay_type is kept as a raw int; its values are not interpreted in this class.
             */
            @SerializedName("pay_type")
            public int type;
            @SerializedName("qr")
            public String qrCode;
            @SerializedName("qr_url")
            public String qrCodeUrl;

            @SerializedName("recipient_name")
            public String merchant;
            @SerializedName("pay_reason")
            public String productName;
            @SerializedName("price")
            public String price;
            /**
             * Has no initializer, unlike the other timeout fields, so a missing order_pay_timeout
             * gives 0 here rather than 10.
             */
            @SerializedName("order_pay_timeout")
            public long duration;
            @SerializedName("order_id")
            public String orderId;

            @Override
            public String toString() {
                return "PaymentInfo{" +
                        "qrCode='" + qrCode + '\'' +
                        ", qrCodeUrl='" + qrCodeUrl + '\'' +
                        ", merchant='" + merchant + '\'' +
                        ", productName='" + productName + '\'' +
                        ", price='" + price + '\'' +
                        ", orderId='" + orderId + '\'' +
                        ", duration=" + duration +
                        ", type=" + type +
                        '}';
            }
        }
    }
}
