/*
 * Stand-in for com.zwxpay.android.h5_library.manager.CheckOderManager of the outside "zwxpay" H5
 * payment library (WeChat pay through a web page), which no registry serves. Only the members the
 * pay pages call. No payment is made in this build, so the order state it reports is always
 * "NOTPAY" (not paid), which PayPage, PayRechargePage and StandAlonePayPage read as unpaid.
 */
package com.zwxpay.android.h5_library.manager;

import android.app.Activity;

public class CheckOderManager {

    /** State the real library reports for an order that has not been paid. */
    public static final String STATE_NOT_PAID = "NOTPAY";

    public interface QueryPayListener {
        void getPayState(String payState);
    }

    public CheckOderManager() {
    }

    /**
     * Answers the listener at once with the not-paid state, whatever the prepay id.
     */
    public void checkState(Activity activity, String prepayId, QueryPayListener listener) {
        if (listener != null) {
            listener.getPayState(STATE_NOT_PAID);
        }
    }
}
