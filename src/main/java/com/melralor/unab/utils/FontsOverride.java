package com.melralor.unab.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Makes the app's typeface the default one for every view that does not set its own.
 */
public class FontsOverride {

    static final String APP_FONT_FAMILY = "sans-serif";

    public static void setDefaultFonts(Context context) throws NoSuchFieldException, IllegalAccessException {
        Field field = Typeface.class.getDeclaredField("DEFAULT");
        field.setAccessible(true);
        field.set(null, Typeface.create(APP_FONT_FAMILY, Typeface.NORMAL));
    }

    public static void logFontError(Throwable e) {
        Log.e(FontsOverride.class.getSimpleName(), "Cannot set the default font", e);
    }
}
