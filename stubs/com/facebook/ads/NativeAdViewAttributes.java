// Stand-in for the Facebook Audience Network SDK's template colours (kept, never drawn: no ad fills).
package com.facebook.ads;

public final class NativeAdViewAttributes {
    private int backgroundColor;
    private int titleTextColor;
    private int descriptionTextColor;
    private int buttonBorderColor;
    private int buttonTextColor;

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setTitleTextColor(int color) {
        titleTextColor = color;
    }

    public void setDescriptionTextColor(int color) {
        descriptionTextColor = color;
    }

    public void setButtonBorderColor(int color) {
        buttonBorderColor = color;
    }

    public void setButtonTextColor(int color) {
        buttonTextColor = color;
    }
}
