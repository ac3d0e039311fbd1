/*
 * Lays out a single centered headline TextView across the full width on a coloured band, and fills
 * it from a native ad.
 */
package com.priralin.native_ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

/** Shows a native ad: its headline on a band that sets it apart from the pictures. */
public class TemplateView extends FrameLayout {
    private final TextView mHeadline;

    /**
     * This two-argument constructor is the one that layout inflation calls, so the view can be
     * declared in XML.
     */
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeadline = new TextView(context);
        mHeadline.setGravity(Gravity.CENTER);
        mHeadline.setTextColor(Color.BLACK);
        mHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // The 16 is in dp, and the density turns it into pixels: an xhdpi screen with density 2
        // gets 32 pixels on each side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        mHeadline.setPadding(padding, padding, padding, padding);
        setBackgroundColor(Color.rgb(255, 224, 130));
        addView(mHeadline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNativeAd(NativeAd nativeAd) {
        mHeadline.setText(nativeAd.getHeadline());
    }
}
