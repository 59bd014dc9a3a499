/*
 * A text span that puts the app's sans-serif typeface, built once in the constructor, on text.
 */
package com.melralor.unab.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws a title in the app's typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Context context) {
        typeface = Typeface.create(FontsOverride.APP_FONT_FAMILY, Typeface.NORMAL);
    }

    /**
     * Measuring with the same typeface as drawing keeps the measured widths matching the drawn
     * text.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
    }
}
