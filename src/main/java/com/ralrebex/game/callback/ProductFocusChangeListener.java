/*
 * Focus callback reporting the new focus state together with the membership product.
 */
package com.ralrebex.game.callback;

import com.ralrebex.game.model.MembershipModel;

public interface ProductFocusChangeListener {

    void onFocusChanged(boolean hasFocus, MembershipModel.ProductData.Product product);

}
