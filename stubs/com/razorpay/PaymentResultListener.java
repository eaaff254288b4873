/* Stand-in for Razorpay Checkout's result callback (see Checkout). */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
