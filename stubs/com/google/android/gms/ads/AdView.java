/*
 * Stand-in for the mobile ads SDK, which the registries here do not serve: only the members that
 * the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/** A banner slot: a loaded ad shows as a plain solid strip. */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(0xFF, 0xC1, 0x07));
    }
}
