/*
 * A focusable product card that shows one of two stacked images, swapping the normal image for the
 * highlighted one while it holds focus. initViews inflates a small or regular layout, binds both
 * image views and makes the card its own click listener. setProduct stores the product and loads
 * both images; focus and click events then hand that product to the optional listeners, which
 * receive null until setProduct has run.
 */
package com.ralrebex.game.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrebex.game.R;
import com.ralrebex.game.callback.ProductClickedListener;
import com.ralrebex.game.callback.ProductFocusChangeListener;
import com.ralrebex.game.model.MembershipModel;
import com.ralrebex.game.util.ImageUtils;

public class CustomedProductView extends RelativeLayout implements View.OnClickListener {
    private ProductFocusChangeListener focusChangeListener;

    public void setFocusChangeListener(ProductFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    public void setClickedListener(ProductClickedListener clickedListener) {
        this.clickedListener = clickedListener;
    }

    private ProductClickedListener clickedListener;

    public CustomedProductView(Context context) {
        super(context);
        initViews(context, false);
    }


    /**
     * Only this constructor can choose the small layout; the others, including the ones used for
     * XML inflation, always pass false.
     */
    public CustomedProductView(Context context, boolean smallCardView) {
        super(context);
        initViews(context, smallCardView);
    }

    public CustomedProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, false);
    }

    public CustomedProductView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, false);
    }


    private ImageView normalImageView;
    private ImageView highlightImageView;

    private void initViews(Context context, boolean smallCardView) {
        if (smallCardView) {
            LayoutInflater.from(context).inflate(R.layout.product_item_view_small, this);
        } else {
            LayoutInflater.from(context).inflate(R.layout.product_item_view, this);
        }
        // Without focusability the card never receives onFocusChanged, so the highlight swap and
        // focus listener would never run.
        setFocusable(true);

        normalImageView = (ImageView) findViewById(R.id.product_item_view_normal_image_view);
        highlightImageView = (ImageView) findViewById(R.id.product_item_view_highlight_image_view);

        setOnClickListener(this);
    }


    @Override
    public void onFocusChanged(boolean gainFocus, int direction, @Nullable Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Keeps exactly one of the two images visible: focused shows highlightImageView, unfocused
        // shows normalImageView.
        if (gainFocus) {
            normalImageView.setVisibility(View.GONE);
            highlightImageView.setVisibility(View.VISIBLE);
        } else {
            normalImageView.setVisibility(View.VISIBLE);
            highlightImageView.setVisibility(View.GONE);
        }
        // Called after the images are swapped, so the listener sees the card already in its new
        // visual state.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChanged(gainFocus, product);
        }
    }

    private MembershipModel.ProductData.Product product;

    public void setProduct(MembershipModel.ProductData.Product product) {
        this.product = product;

        // Reads product fields directly, so a null product throws here; normalImage feeds the
        // unfocused view and selectedImage the focused one.
        ImageUtils.downloadImage(product.normalImage, normalImageView);
        ImageUtils.downloadImage(product.selectedImage, highlightImageView);
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view, which is this card, together with whatever product was last
        // set.
        if (clickedListener != null) {
            clickedListener.onClick(v, product);
        }
    }
}
