package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

/** A flat button: a solid colour with white text. */
public class FButton extends Button {
    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0, 121, 107));
        setTextColor(Color.WHITE);
        setAllCaps(false);
    }
}
