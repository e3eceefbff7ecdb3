/*
 * Styles buttons and text views in code. Each setBtn_ method passes a colour pair and a corner
 * radius to setButton, with the radius converted from dp by the given page or frame. setButton
 * builds a StateListDrawable from three rounded GradientDrawables and sets white text. The text
 * style methods only set an sp size and a typeface. Every call creates new drawables, so styled
 * buttons share no background objects.
 */
package com.priravan.usercenter.single.sdk.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.priravan.plugin.framework.PluginPage;
import com.priravan.usercenter.single.sdk.activity.MainActivityProxy;

/**
 * Button and text styles built in code, so pages need no drawable resources for them. A button
 * background is a rounded rectangle with a darker pressed state and a grey disabled state; the
 * page passed in supplies the dp scale for the corners.
 */
public class DrawableUtil {

    /**
     * Colours are ARGB with full alpha; each PRESSED value is a darker shade shown while the
     * button is held down.
     */
    private static final int BLUE = 0xFF1EBAFF;
    private static final int BLUE_PRESSED = 0xFF0A9BDB;
    private static final int GREEN = 0xFF3CBF5A;
    private static final int GREEN_PRESSED = 0xFF2E9F48;
    private static final int GREY = 0xFFA6A6A6;
    private static final int GREY_PRESSED = 0xFF8A8A8A;
    private static final int RED = 0xFFF0533B;
    private static final int RED_PRESSED = 0xFFC9402B;
    /**
     * Background of any disabled button, whatever its normal colour.
     */
    private static final int DISABLED = 0xFFCCCACA;

    /**
     * Corner radii in dp, turned into pixels by dip2px of the page or frame before use.
     */
    private static final int CORNER_DP = 4;
    private static final int CORNER_MINI_DP = 3;

    public static void setBtn_Blue(Button button, PluginPage page) {
        setButton(button, BLUE, BLUE_PRESSED, page.dip2px(CORNER_DP));
    }

    /**
     * Same blue style for the activity frame itself, which supplies the dp scale in place of a
     * page.
     */
    public static void setBtn_Blue(Button button, MainActivityProxy frame) {
        setButton(button, BLUE, BLUE_PRESSED, frame.dip2px(CORNER_DP));
    }

    /** The small blue button of the VIP page: smaller corners and text. */
    public static void setBtn_Blue_mini(Button button, PluginPage page) {
        setButton(button, BLUE, BLUE_PRESSED, page.dip2px(CORNER_MINI_DP));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
    }

    public static void setBtn_Green(Button button, PluginPage page) {
        setButton(button, GREEN, GREEN_PRESSED, page.dip2px(CORNER_DP));
    }

    public static void setBtn_Grey(Button button, PluginPage page) {
        setButton(button, GREY, GREY_PRESSED, page.dip2px(CORNER_DP));
    }

    public static void setBtn_Red(Button button, PluginPage page) {
        setButton(button, RED, RED_PRESSED, page.dip2px(CORNER_DP));
    }

    /** Text of a large full-width button. */
    public static void setButtonStyle_3(Button button) {
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    /** Plain list text. */
    public static void setTextStyle_1(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(Typeface.DEFAULT);
    }

    /** Selected list text. */
    public static void setTextStyle_14(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** Window and user-name titles. */
    public static void setTextStyle_4(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /** Action bar title. */
    public static void setTextStyle_17(TextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @SuppressWarnings("deprecation")
    private static void setButton(Button button, int normal, int pressed, int corner) {
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the order matters. The
        // disabled entry comes first, and its minus sign means state_enabled must be absent, so a
        // disabled button stays grey even when pressed. The empty set comes last and matches every
        // remaining state.
        background.addState(new int[] { -android.R.attr.state_enabled }, round(DISABLED, corner));
        background.addState(new int[] { android.R.attr.state_pressed }, round(pressed, corner));
        background.addState(new int[] {}, round(normal, corner));
        // setBackgroundDrawable is deprecated in favour of setBackground, hence the suppression
        // above.
        button.setBackgroundDrawable(background);
        button.setTextColor(Color.WHITE);
    }

    private static Drawable round(int color, int corner) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // The radius is in pixels and applies to all four corners.
        drawable.setCornerRadius(corner);
        return drawable;
    }
}
