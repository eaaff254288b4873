/*
 * This is the home screen with a navigation drawer. It shows a chat fragment when the stored
 * paystatus flag is "1", and a home fragment otherwise. Payment goes through Razorpay Checkout,
 * and this activity is its PaymentResultListener. On success it posts the transaction id to the
 * payment-log endpoint. On a 200 reply it stores paystatus "1" and restarts itself so checkPayment
 * picks the chat fragment. The drawer opens the profile, address and education screens in "update"
 * mode and several info screens. It also offers support by chat link or phone call, and logout.
 * initXml must run before checkPayment, because initXml creates sessionManager.
 */
package web.technology.info.newskyvoice.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import web.technology.info.newskyvoice.fragment.ChatFragment;
import web.technology.info.newskyvoice.fragment.HomeFragment;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, PaymentResultListener {

    Context ctx;
    SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initXml();
        checkPayment();
    }

    /**
     * Chooses the fragment on every creation, so a restart after payment switches the screen to
     * chat. The title stays "Payment" from initXml unless the user has paid.
     */
    private void checkPayment() {
        if (sessionManager.getData("paystatus").equals("1")) {
            setTitle("SkyVoice Chat");
            Utility.setFragment(new ChatFragment(ctx), ctx);
        } else {
            // The home fragment receives this activity as well as a context, which gives it a way
            // to reach members such as startPayment.
            Utility.setFragment(new HomeFragment(ctx, this), ctx);
        }
    }

    private void initXml() {
        this.ctx = this;
        sessionManager = new SessionManager(ctx);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Payment");

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState links the hamburger icon to the drawer's current open or closed state; without
        // it, the icon would not reflect that state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header views live in the NavigationView's header, not in the activity layout, so they
        // are looked up through getHeaderView.
        View hView = navigationView.getHeaderView(0);
        TextView tvName = hView.findViewById(R.id.tvName);
        TextView tvEmailId = hView.findViewById(R.id.tvEmailId);
        tvName.setText(sessionManager.getData("KEY_DISPLAY_NAME"));
        tvEmailId.setText(sessionManager.getData("KEY_EMAIL_ID"));


    }

    /**
     * Back first closes an open drawer; only when the drawer is already closed does Back leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every item, logout included, closes the drawer afterward, and returning true marks the item
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_about) {
            startActivity(new Intent(ctx, AboutUsActivity.class));
        } else if (id == R.id.nav_refer_earn) {
            startActivity(new Intent(ctx, InviteActivity.class));
        } else if (id == R.id.nav_whatsapp_chat) {
            callWhatsappChat();
        } else if (id == R.id.nav_click_to_call) {
            callClickToCall();
        } else if (id == R.id.nav_update_profile) {
            Intent intent = new Intent(ctx, ProfileActivity.class);
            intent.putExtra("type", "update");
            startActivity(intent);
        } else if (id == R.id.nav_update_address) {
            Intent intent = new Intent(ctx, AddressActivity.class);
            intent.putExtra("type", "update");
            startActivity(intent);
        } else if (id == R.id.nav_update_education) {
            Intent intent1 = new Intent(ctx, MyEducationActivity.class);
            intent1.putExtra("type", "update");
            startActivity(intent1);
        } else if (id == R.id.nav_feedback) {
            startActivity(new Intent(ctx, FeedbackActivity.class));
        } else if (id == R.id.nav_follow_us) {
            startActivity(new Intent(ctx, FollowUsActivity.class));
        } else if (id == R.id.nav_logout) {
            doLogout();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Opens a view intent on a chat link with a preset number and message, leaving it to whichever
     * app handles that link.
     */
    private void callWhatsappChat() {
        String url = "https://api.whatsapp.com/send?phone=915550100999&text=Thanks%20for%20contacting%20SkyVoice.%20Please%20send%20your%20quries.";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * ACTION_CALL places the call directly and needs the CALL_PHONE runtime permission. Without
     * it, the code requests the permission with code 101 and returns without calling.
     */
    private void callClickToCall() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "5550100999"));
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 101);
        } else {
            startActivity(intent);
        }
    }

    /**
     * When request 101 comes back granted, the call is retried. callClickToCall checks the
     * permission again, finds it granted and starts the call. A denial or an empty result does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            callClickToCall();
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside; only "Yes"
     * hands this activity to SessionManager.logoutUser.
     */
    public void doLogout() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Are you sure you want to logout?");
        builder1.setCancelable(false);

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sessionManager.logoutUser(MainActivity.this);
                        dialog.cancel();
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Records the payment for the current user with a fixed amount of "350" and status "1". The
     * Razorpay payment id becomes the transaction id.
     */
    @Override
    public void onPaymentSuccess(String id) {
        Utility.toastView("Payment is successfully done", ctx);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mode", "0");
            jsonObject.put("user_id", sessionManager.getData("id"));
            jsonObject.put("payment", "350");
            jsonObject.put("payment_status", "1");
            jsonObject.put("transaction_id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        updatePaymentStatus(jsonObject);
    }

    /**
     * The error code and description from Checkout are not shown; the user only sees a short
     * "failed" toast.
     */
    @Override
    public void onPaymentError(int i, String s) {
        Utility.toastView("failed", ctx);
    }

    /**
     * Shows the loader during the request. On a 200 reply it stores the paid flag, then relaunches
     * this activity on a cleared task so the chat fragment is shown. Any other status, or a
     * network error, leaves the flag unchanged and shows the generic error toast.
     */
    private void updatePaymentStatus(JSONObject jsonObject) {

        Utility.showLoader(ctx);

        AndroidNetworking.post(WebApi.URL_PAYMENT_LOG)
                .addJSONObjectBody(jsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();

                        try {
                            JSONObject infoJsonObj = response.getJSONObject("info");
                            int getStatusCode = infoJsonObj.getInt("status");

                            if (getStatusCode == 200) {
                                sessionManager.setData("paystatus", "1");
                                finishAffinity();
                                startActivity(new Intent(ctx, MainActivity.class));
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

    /**
     * Opens Razorpay Checkout with this activity. Because the activity implements
     * PaymentResultListener, the outcome comes back to onPaymentSuccess or onPaymentError.
     */
    public void startPayment() {
        final Checkout co = new Checkout();

        co.setImage(R.mipmap.ic_launcher);

        String name = sessionManager.getData("KEY_DISPLAY_NAME");
        String description = "Order";

        // The amount is given in the smallest currency unit: 350 × 100 = 35000, and String.valueOf
        // on the float yields "35000.0" as the amount sent.
        float iamnt = 350;
        iamnt = iamnt * 100;

        try {
            JSONObject options = new JSONObject();
            options.put("name", name);
            options.put("description", description);
            options.put("currency", "INR");
            options.put("amount", String.valueOf(iamnt));

            co.open(this, options);
        } catch (Exception e) {
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
        }
    }
}
