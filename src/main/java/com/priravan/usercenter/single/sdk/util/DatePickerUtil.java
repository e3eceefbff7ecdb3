/*
 * Narrows every NumberPicker inside a DatePicker. findNumberPickers walks the view tree
 * depth-first and collects the spinners, then resizePikcer gives each one a fixed width and small
 * side margins, with the dp values converted to pixels by the page.
 */
package com.priravan.usercenter.single.sdk.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.priravan.usercenter.single.sdk.activity.ActionBarPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the spinners of a DatePicker narrow, so year, month and day fit in the small birthday
 * dialog.
 */
public class DatePickerUtil {

    private static final int PICKER_WIDTH_DP = 50;
    private static final int PICKER_MARGIN_DP = 4;

    public static void resizePikcer(DatePicker picker, ActionBarPage page) {
        // A null picker or page leaves the picker untouched.
        if (picker == null || page == null) {
            return;
        }
        List<NumberPicker> pickers = new ArrayList<NumberPicker>();
        findNumberPickers(picker, pickers);
        for (NumberPicker numberPicker : pickers) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    page.dip2px(PICKER_WIDTH_DP), ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(page.dip2px(PICKER_MARGIN_DP), 0, page.dip2px(PICKER_MARGIN_DP), 0);
            numberPicker.setLayoutParams(params);
        }
    }

    /**
     * Recursion stops at a NumberPicker, so nothing nested inside one is collected. Views that are
     * neither a NumberPicker nor a ViewGroup are skipped.
     */
    private static void findNumberPickers(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findNumberPickers(group.getChildAt(i), out);
            }
        }
    }
}
