/*
 * Click callback that hands over both the clicked view and its membership product.
 */
package com.ralrebex.game.callback;

import android.view.View;

import com.ralrebex.game.model.MembershipModel;

public interface ProductClickedListener {

    void onClick(View view, MembershipModel.ProductData.Product product);

}
