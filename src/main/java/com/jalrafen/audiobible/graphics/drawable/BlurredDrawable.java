/*
 * Wraps a drawable for use as a background. The colour constructor picks a flat fill for exactly
 * one colour and a top-left to bottom-right gradient for more, and the wrapper then delegates all
 * drawing to the wrapped drawable.
 */
package com.jalrafen.audiobible.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.GradientDrawable;

/**
 * A background drawn from colours blended into one another, or from a given drawable.
 */
public class BlurredDrawable extends DrawableWrapper {

    public BlurredDrawable(Context context, int[] colors) {
        this(context, colors.length == 1
                ? new ColorDrawable(colors[0])
                : new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors));
    }

    public BlurredDrawable(Context context, Drawable drawable) {
        super(drawable);
    }
}
