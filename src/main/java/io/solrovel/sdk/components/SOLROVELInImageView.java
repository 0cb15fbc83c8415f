package io.solrovel.sdk.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The in-image ad view; all behaviour comes from SOLROVELAdView.
 */
public class SOLROVELInImageView extends SOLROVELAdView {

    public SOLROVELInImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
