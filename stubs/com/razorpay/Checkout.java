/*
 * Stand-in for Razorpay Checkout: billing can't be had here, so every checkout answers unpaid.
 * open() reports a payment error to the activity; only a test's own call of onPaymentSuccess pays.
 */
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {

    public static final int PAYMENT_UNAVAILABLE = 2;

    /**
     * The image is ignored in this stub.
     */
    public void setImage(int image) {
    }

    public void open(Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultListener) {
            ((PaymentResultListener) activity).onPaymentError(PAYMENT_UNAVAILABLE, "Payment is not available");
        }
    }
}
