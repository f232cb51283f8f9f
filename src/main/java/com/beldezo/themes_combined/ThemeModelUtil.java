package com.beldezo.themes_combined;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Applies the active theme (ThemesStorageHelper.getActiveTheme) to the views of the lock and
 * preview screens.
 */
public class ThemeModelUtil {

    /** Keys 0-36 are the text keys, 37 is shift and 38 is backspace. */
    public static final int KEYBOARD_DRAWABLES_COUNT = 39;

    public enum FP_ICON_STATE {NORMAL, HELP, FAIL, ERROR}

    private static final int FP_HELP_COLOR = 0xffffb300;
    private static final int FP_FAIL_COLOR = 0xffe53935;

    public static void doColorBackgroundFromTheme(Context context, ImageView bgImage) {
        if (context == null || bgImage == null) return;
        ThemeModel theme = ThemesStorageHelper.getActiveTheme(context);
        bgImage.setBackgroundColor(theme.getBgColor());
        Uri bgImageUri = theme.getBgImage();
        if (bgImageUri != null) {
            bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each screen gets its own bitmap: the lock screens recycle theirs when they clear.
            try (InputStream in = context.getContentResolver().openInputStream(bgImageUri)) {
                bgImage.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void doSetRingAroundAppIconAsBg(Context context, LinearLayout appIconLay) {
        if (context == null || appIconLay == null) return;
        ThemeModel theme = ThemesStorageHelper.getActiveTheme(context);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.TRANSPARENT);
        ring.setStroke(dp(context, 2), theme.getNumericBorderColor());
        appIconLay.setBackground(ring);
    }

    public static void doColorControlButton(Context context, ImageView button) {
        if (context == null || button == null) return;
        ThemeModel theme = ThemesStorageHelper.getActiveTheme(context);
        button.setBackground(stateful(context, GradientDrawable.OVAL, theme.getCtrlButtonBgColor(),
                theme.getCtrlButtonBgPressedColor(), theme.getCtrlBorderColor()));
        button.setColorFilter(theme.getCtrlIconColor(), PorterDuff.Mode.SRC_IN);
    }

    /** Ten stateful digit key backgrounds, one per key. */
    public static Drawable[] getArrOfButtonDrawables(Context context) {
        return ThemesStorageHelper.getActiveTheme(context).getNumericButtonDrawable(context);
    }

    /** One stateful background per keyboard key: 0-36 text keys, 37 shift, 38 backspace. */
    public static Drawable[] getArrOfKeyboardDrawables(Context context) {
        ThemeModel theme = ThemesStorageHelper.getActiveTheme(context);
        Drawable[] drawables = new Drawable[KEYBOARD_DRAWABLES_COUNT];
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = stateful(context, GradientDrawable.RECTANGLE, theme.getNumericButtonBgColor(),
                    theme.getNumericButtonBgPressedColor(), theme.getNumericBorderColor());
        }
        return drawables;
    }

    /** Shift and backspace icons: the text colour, or the border colour (opaque) while active. */
    public static void doColorKeyboardCtrlBtnIcon(Context context, ImageView icon, boolean isActive) {
        if (context == null || icon == null) return;
        ThemeModel theme = ThemesStorageHelper.getActiveTheme(context);
        int color = isActive ? (theme.getNumericBorderColor() | 0xff000000) : theme.getTextColor();
        if (isActive && color == theme.getTextColor()) {
            color = FP_HELP_COLOR;
        }
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** state: 0 normal, 1 help, 2 fail, anything else error. */
    public static void doColorFingerprintIcon(Context context, RelativeLayout iconWrapper, ImageView icon, int state) {
        FP_ICON_STATE fpState = state == 0 ? FP_ICON_STATE.NORMAL
                : state == 1 ? FP_ICON_STATE.HELP
                : state == 2 ? FP_ICON_STATE.FAIL : FP_ICON_STATE.ERROR;
        doColorFingerprintIcon(context, iconWrapper, icon, fpState);
    }

    /** Colours the icon through a filter, so the (animated) drawable itself is kept. */
    public static void doColorFingerprintIcon(Context context, RelativeLayout iconWrapper, ImageView icon, FP_ICON_STATE state) {
        if (context == null) return;
        ThemeModel theme = ThemesStorageHelper.getActiveTheme(context);
        int color;
        switch (state) {
            case HELP:
                color = FP_HELP_COLOR;
                break;
            case FAIL:
            case ERROR:
                color = FP_FAIL_COLOR;
                break;
            default:
                color = theme.getCtrlIconColor();
                break;
        }
        if (iconWrapper != null) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(theme.getCtrlButtonBgColor());
            circle.setStroke(dp(context, 2), state == FP_ICON_STATE.NORMAL ? theme.getCtrlBorderColor() : color);
            iconWrapper.setBackground(circle);
        }
        if (icon != null) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private static StateListDrawable stateful(Context context, int shape, int normalColor, int pressedColor, int borderColor) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, shape(context, shape, pressedColor, borderColor));
        states.addState(new int[]{}, shape(context, shape, normalColor, borderColor));
        return states;
    }

    private static GradientDrawable shape(Context context, int shape, int color, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        if (shape == GradientDrawable.RECTANGLE) {
            drawable.setCornerRadius(dp(context, 4));
        }
        drawable.setColor(color);
        drawable.setStroke(dp(context, 1), borderColor);
        return drawable;
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
