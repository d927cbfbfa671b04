/*
 * Receives the outcome of each membership request either as a success callback carrying the parsed
 * model or as a fail callback carrying a message. The six request kinds are membership info,
 * products, contact data, login QR code, shopping cart and payment QR code.
 */
package com.ralrebex.game.callback;

import com.ralrebex.game.model.MembershipModel;

import java.util.List;

public interface IMembershipView extends IView {

    void onGetMembershipInfoSuccess(MembershipModel.MembershipInfoData.Membership membership);

    void onGetMembershipInfoFail(String msg);

    void onGetProductsSuccess(List<MembershipModel.ProductData.Product> products);

    void onGetProductsFail(String msg);

    void onGetContactDataSuccess(MembershipModel.ContactData contactData);

    void onGetContactDataFail(String msg);

    void onGetLoginQrCodeSuccess(MembershipModel.LoginQrCodeData.LoginQrCode loginQrCode);

    void onGetLoginQrCodeFail(String message);

    void onGenerateAShoppingCartSuccess(MembershipModel.ShoppingCartData.ShoppingCart shoppingCart);

    void onGenerateAShoppingCartFail(String msg);

    void onGeneratePaymentQRCodeSuccess(MembershipModel.PurchaseQrCodeData.PurchaseQrCode purchaseQrCode);

    void onGeneratePaymentQRCodeFail(String msg);
}
