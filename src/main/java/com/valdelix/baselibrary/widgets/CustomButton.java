/*
 * A plain Button subclass that only passes its inflation constructors to Button.
 */
package com.valdelix.baselibrary.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按钮 (layouts use it with a background drawable)
 */
@SuppressLint("AppCompatCustomView")
public class CustomButton extends Button {

    /**
     * Layout inflation uses this two-argument constructor.
     */
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
