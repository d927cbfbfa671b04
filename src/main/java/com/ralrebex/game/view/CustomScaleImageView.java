/*
 * A LinearLayout subclass with no behaviour of its own; each of its three constructors only
 * forwards its arguments to the matching LinearLayout constructor.
 */
package com.ralrebex.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomScaleImageView extends LinearLayout
{

    public CustomScaleImageView(Context context)
    {
        super(context);
    }

    public CustomScaleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomScaleImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
