/*
 * Shows the fee breakdown and lets the user start payment only after ticking the terms checkbox.
 * Pay Now hands off to MainActivity.startPayment, and the terms link opens in an external viewer.
 * As a PaymentResultListener, on success the fragment posts the payment id with a fixed amount of
 * 350 to the payment-log endpoint. It then gives the response to Response.setResponse along with
 * the session.
 */
package web.technology.info.newskyvoice.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.activity.MainActivity;
import web.technology.info.newskyvoice.util.Response;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;

@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements PaymentResultListener {

    TextView tvFee, tvGST, tvTotal;
    /**
     * Fee plus tax equals total: 296.61 + 53.39 = 350.00.
     */
    Double fee = 296.61, tax = 53.39, total = 350.00;
    Button btnPayNow;
    SessionManager sessionManager;
    CheckBox chkTnC;
    TextView tvTnC;
    Context ctx;
    Activity activity;
    @SuppressLint("ValidFragment")
    public HomeFragment(Context ctx, Activity activity) {
        this.ctx = ctx;
        this.activity = activity;
        sessionManager = new SessionManager(ctx);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home,null);

        init(view);
        return view;
    }

    private void init(View view) {

        tvFee = view.findViewById(R.id.tvFee);
        tvGST = view.findViewById(R.id.tvGST);
        tvTotal = view.findViewById(R.id.tvTotal);
        chkTnC = view.findViewById(R.id.chkTnC);
        tvTnC = view.findViewById(R.id.tvTnC);
        // A Double prints in its shortest form: 296.61 shows as "₹ 296.61", but a whole value such
        // as 350.0 would show as "₹ 350.0".
        tvFee.setText("₹ " + fee);
        tvGST.setText("₹ "+tax);
        // Recomputes total as fee plus 18%: 296.61 × 1.18 ≈ 349.9998. The label below shows the
        // literal 350, not this value.
        total = fee+(fee *0.18);
        tvTotal.setText("₹ 350");

        btnPayNow = view.findViewById(R.id.btnPayNow);
        btnPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ctx is cast to MainActivity, so this fragment must be built with a MainActivity
                // context or the click throws ClassCastException.
                if (chkTnC.isChecked())
                    ((MainActivity)ctx).startPayment();
                else
                    Utility.showDialog("Please click on checkbox for accepting our terms and conditions.", false, false, ctx);
            }
        });
    tvTnC.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the terms page in whichever app handles web links.
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appvendor.example/terms_conditions"));
            startActivity(in);
        }
    });
    }
    /**
     * The amount is scaled by 100 into paise: 1 × 100 gives 100.0, sent as the string "100.0".
     */
    private void startPayment(){
        final Checkout co = new Checkout();
        co.setImage(R.mipmap.ic_launcher);
        String name = sessionManager.getData("KEY_DISPLAY_NAME");
        float amount = Float.parseFloat("1") * 100;
        try {
            JSONObject options = new JSONObject();
            options.put("name", name);
            options.put("description", "Order");
            options.put("currency", "INR");
            String payment = String.valueOf(amount);
            options.put("amount", payment);
            co.open(activity, options);
        } catch (Exception e) {
            // Any failure while building options or opening checkout is only logged; the user sees
            // nothing.
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }

    @Override
    public void onPaymentSuccess(String s) {
        Utility.toastView("Payment is successfully done", ctx);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user_id", sessionManager.getData("id"));
                        params.put("payment", "350");
                        params.put("payment_status", "1");
                        params.put("transaction_id", s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updatePaymentStatus(params);
    }

    @Override
    public void onPaymentError(int i, String s) {
        // Shows only a short toast; neither the error code nor the description is shown or sent.
        Utility.toastView("failed",ctx);
    }

    /**
     * Shows the loader, which both callbacks hide. On info.status 200 the whole response goes to
     * Response.setResponse with the session. Other statuses and network errors show the generic
     * message, and a response without info shows nothing.
     */
    private void updatePaymentStatus(JSONObject params) {
        Utility.showLoader(ctx);
        AndroidNetworking.post(WebApi.URL_PAYMENT_LOG)
                .addJSONObjectBody(params)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();
                        try {
                            if (response.getJSONObject("info").getInt("status") == 200) {
                                    Response.setResponse(response, sessionManager);
                            } else {
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Utility.hideLoader();
                        Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });

    }
}
