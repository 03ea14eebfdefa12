package com.brinedor.weather.widget.util;

import android.graphics.Color;

public class ThemeUtils {

    /** The widget's text colour, readable on its dark background. */
    public static int getTextColor() {
        return Color.WHITE;
    }
}
