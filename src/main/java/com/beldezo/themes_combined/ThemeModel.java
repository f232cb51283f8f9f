/*
 * Serializable description of a theme's background, button, text and pattern colors, with optional
 * bundled images. The background image is kept as a string and turned into a Uri on each read.
 * Colors are packed ARGB ints that default to black backgrounds, cyan pressed fills and borders,
 * white text and icons, and blue pattern dots and lines. getNumericButtonDrawable builds the ten
 * digit button backgrounds either from a bundled drawable resource or from the three numeric
 * colors.
 */
package com.beldezo.themes_combined;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;

import com.dalrotia.mydevicelock.R;

import java.io.Serializable;

public class ThemeModel implements Serializable {
    /**
     * Defaults to 0 until set.
     */
    private int themeId;
    private String themeName = "";
    /**
     * Stored as the Uri's string form because android.net.Uri is not Serializable; getBgImage and
     * setBgImage convert between the two.
     */
    private String bgImageUri = null;
    private int bgColor = Color.BLACK;
    private int ctrlButtonBgColor = Color.BLACK;
    private int ctrlButtonBgPressedColor = Color.CYAN;
    private int ctrlBorderColor = Color.CYAN;
    private int iconColor = Color.WHITE;
    private int numericButtonBgColor = Color.BLACK;
    private int numericButtonBgPressedColor = Color.CYAN;
    private int numericBorderColor = Color.CYAN;
    private int textColor = Color.WHITE;
    /**
     * Used for themes shipped with app. Otherwise {@link #numericButtonBgColor}, {@link #numericButtonBgPressedColor} and {@link #numericBorderColor} are used
     */
    private Integer numericButtonDrawable = null;
    private int dotColor = Color.BLUE;
    private int lineColor = Color.BLUE;
    private int signatureLineColor = Color.WHITE;
    /**
     * Preview image resource for themes shipped with app.
     */
    private Integer thumbnailId  = 0;

    public ThemeModel(){}

    public int getThemeId()
    {
        return themeId;
    }

    @NonNull
    public void setThemeId(int v)
    {
        this.themeId = v;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public Uri getBgImage() {
        // Parses on every call, so each call returns a new Uri; a null string stays null.
        return bgImageUri == null ? null : Uri.parse(bgImageUri);
    }

    @Nullable
    public void setBgImage(Uri bgImage) {
        // A null Uri clears the stored image.
        if (bgImage == null) {
            bgImageUri = null;
        } else {
            this.bgImageUri = bgImage.toString();
        }
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Takes an Integer that unboxes into the int field, so passing null throws; the other Integer
     * color setters behave the same way.
     */
    public void setBgColor(Integer bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Returns ten drawables, one per digit index 0 to 9, each a separate instance so that every
     * button keeps its own bounds and pressed state.
     */
    public Drawable[] getNumericButtonDrawable(Context ctx) {
        Drawable[] buttonDrawableArray;
        // When a bundled resource is set it takes precedence over the three numeric colors.
        if (numericButtonDrawable != null) {
            buttonDrawableArray = new Drawable[]
                    {
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null),
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null),
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null),
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null),
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null),
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null),
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null),
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null),
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null),
                            ResourcesCompat.getDrawable(ctx.getResources(), numericButtonDrawable, null)
                    };
        }
        else {
            buttonDrawableArray = new Drawable[10];
            // getDimension returns pixels as a float, and the cast truncates, e.g. 72.6 becomes
            // 72.
            int buttonWidthAndHeight = (int) ctx.getResources().getDimension(R.dimen.pin_button_size);
            for (int i = 0; i < 10; i++)
            {
                // The pressed and normal ovals differ only in fill color; they share the size, the
                // stroke width and the numeric border color.
                GradientDrawable pressed = new GradientDrawable();
                pressed.setShape(GradientDrawable.OVAL);
                pressed.setColor(getNumericButtonBgPressedColor());
                pressed.setSize(buttonWidthAndHeight, buttonWidthAndHeight);
                pressed.setStroke((int) ctx.getResources().getDimension(R.dimen.button_stroke_size), getNumericBorderColor());

                GradientDrawable normal = new GradientDrawable();
                normal.setShape(GradientDrawable.OVAL);
                normal.setColor(getNumericButtonBgColor());
                normal.setSize(buttonWidthAndHeight, buttonWidthAndHeight);
                normal.setStroke((int) ctx.getResources().getDimension(R.dimen.button_stroke_size), getNumericBorderColor());

                StateListDrawable buttonStateSelector = new StateListDrawable();

                // Order matters: StateListDrawable uses the first entry that matches, and the
                // empty state set matches everything, so the pressed entry must come first.
                buttonStateSelector.addState(new int[]{android.R.attr.state_pressed}, pressed);
                buttonStateSelector.addState(new int[]{}, normal);

                // Fades out of the pressed look over the platform's medium animation time.
                buttonStateSelector.setExitFadeDuration(ctx.getResources().getInteger(android.R.integer.config_mediumAnimTime));

                buttonDrawableArray[i] = buttonStateSelector;
            }
        }

        return buttonDrawableArray;
    }

    /**
     * Passing null switches getNumericButtonDrawable back to the ovals built from the colors.
     */
    public void setNumericButtonDrawable(Integer buttonBgDrawable) {
        this.numericButtonDrawable = buttonBgDrawable;
    }

    public int getNumericButtonBgColor() {
        return numericButtonBgColor;
    }

    public void setNumericButtonBgColor(Integer buttonColor) {
        this.numericButtonBgColor = buttonColor;
    }

    public int getNumericButtonBgPressedColor() {
        return numericButtonBgPressedColor;
    }

    public void setNumericButtonBgPressedColor(int numericButtonBgPressedColor) {
        this.numericButtonBgPressedColor = numericButtonBgPressedColor;
    }

    public int getNumericBorderColor() {
        return numericBorderColor;
    }

    public void setNumericBorderColor(int numericBorderColor) {
        this.numericBorderColor = numericBorderColor;
    }

    public int getCtrlButtonBgColor() {
        return ctrlButtonBgColor;
    }

    public void setCtrlButtonBgColor(int controlButtonBg) {
        this.ctrlButtonBgColor = controlButtonBg;
    }

    public int getCtrlButtonBgPressedColor() {
        return ctrlButtonBgPressedColor;
    }

    public void setCtrlButtonBgPressedColor(int ctrlButtonBgPressedColor) {
        this.ctrlButtonBgPressedColor = ctrlButtonBgPressedColor;
    }

    /**
     * Reads the iconColor field, white by default.
     */
    public int getCtrlIconColor() {
        return iconColor;
    }

    public void setCtrlIconColor(int iconColor) {
        this.iconColor = iconColor;
    }


    public int getCtrlBorderColor() {
        return ctrlBorderColor;
    }

    public void setCtrlBorderColor(int ctrlBorderColor) {
        this.ctrlBorderColor = ctrlBorderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getDotColor() {
        return dotColor;
    }

    public void setDotColor(Integer dotColor) {
        this.dotColor = dotColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(Integer lineColor) {
        this.lineColor = lineColor;
    }

    public int getSignatureLineColor() {
        return signatureLineColor;
    }

    public void setSignatureLineColor(Integer signatureLineColor) {
        this.signatureLineColor = signatureLineColor;
    }

    /**
     * Returns the boxed id, which is 0 by default, so the result is null only if null was set.
     */
    public Integer getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(Integer thumbnailId) {
        this.thumbnailId = thumbnailId;
    }
}
