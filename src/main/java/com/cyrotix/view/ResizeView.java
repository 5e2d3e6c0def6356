package com.cyrotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain view laid over a screen as a touch mask while the keyboard is up: it takes whatever size
 * the layout gives it (the window resizes with the keyboard) and the screen listens for its
 * clicks and shows or hides it.
 */
public class ResizeView extends View {

    public ResizeView(Context context) {
        super(context);
    }

    public ResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
