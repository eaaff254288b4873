/*
 * Collects a postal address (address, pincode, state and city) and posts it to the profile-update
 * endpoint. onCreate runs init, which reads the "type" extra and binds the views, and only then
 * setData, which prefills the fields from SessionManager when type is "update". The state field
 * cannot be typed into; tapping it opens a list dialog over arrState. On save, isValid gates the
 * request, and the fields go into a JSON body with mode "0". A 200 reply is handed to
 * Response.setResponse, after which the screen moves on to MyEducationActivity for "new" or closes
 * for any other type.
 */
package web.technology.info.newskyvoice.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.util.Response;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;

public class AddressActivity extends AppCompatActivity {

    private Button btnSaveLocation;
    private EditText edtState, edtCity, edtAddress, edtPincode;
    SessionManager sessionManager;
    Context ctx;
    /**
     * Choices shown by the state dialog; the picked entry is copied into edtState exactly as
     * written here, without spaces.
     */
    String[] arrState = {"AndhraPradesh", "ArunachalPradesh", "Assam", "Bihar", "Chhattisgarh", "Chandigarh",
            "DadraandNagarHaveli", "DamanandDiu", "Delhi", "Goa", "Gujarat", "Haryana", "HimachalPradesh",
            "JammuandKashmir", "Jharkhand", "Karnataka", "Kerala", "MadhyaPradesh", "Maharashtra", "Manipur",
            "Meghalaya", "Mizoram", "Nagaland", "Orissa", "Punjab", "Pondicherry", "Rajasthan", "Sikkim",
            "TamilNadu", "Tripura", "UttarPradesh", "Uttarakhand", "WestBengal"
    };

    /**
     * Set from the launching Intent's "type" extra in init; the Intent must supply it, because
     * setData, the response handler and onBackPressed all call equals on it.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        // ctx is assigned before the SessionManager and init, because the session, the dialogs and
        // the toasts all take it.
        ctx = AddressActivity.this;
        sessionManager = new SessionManager(ctx);
        init();
        // setData must run after init, since it needs both type and the EditText references that
        // init assigns.
        setData();

    }


    private void setData() {
        // Only the update flow prefills; for "new" or any other value the fields keep whatever the
        // layout gives them.
        if (type.equals("update")) {
            edtAddress.setText(sessionManager.getData("KEY_ADDRESS"));
            edtPincode.setText(sessionManager.getData("KEY_PIN"));
            edtState.setText(sessionManager.getData("KEY_STATE"));
            edtCity.setText(sessionManager.getData("KEY_CITY"));
        }
    }

    private void init() {

        type = getIntent().getStringExtra("type");
        edtState = findViewById(R.id.edtState);
        // Making the field non-focusable keeps the keyboard closed so the value comes from the
        // dialog, while taps still reach the click listener below.
        edtState.setFocusable(false);
        edtState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myDialog(edtState, arrState);
            }
        });
        edtCity = findViewById(R.id.edtCity);
        edtAddress = findViewById(R.id.edtAddress);
        edtPincode = findViewById(R.id.edtPincode);
        btnSaveLocation = findViewById(R.id.btnSaveLocation);
        btnSaveLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless all four fields pass isValid, which shows its own dialog
                // for the first failing field.
                if (isValid()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("mode", "0");
                        jsonObject.put("user_id", sessionManager.getData("id"));
                        jsonObject.put("address", edtAddress.getEditableText().toString());
                        // The pincode is sent under the key "p_address".
                        jsonObject.put("p_address", edtPincode.getEditableText().toString());
                        jsonObject.put("state", edtState.getEditableText().toString());
                        jsonObject.put("city", edtCity.getEditableText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateAddress(jsonObject);
                }
            }
        });

        TextView skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    private void updateAddress(JSONObject jsonObject) {
        // The loader opened here is hidden first thing in both onResponse and onError, so every
        // outcome closes it.
        Utility.showLoader(ctx);
        AndroidNetworking.post(WebApi.URL_UPDATE_PROFILE)
                .addJSONObjectBody(jsonObject)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();
                        try {
                            JSONObject info = response.getJSONObject("info");
                            // The result is discarded; this only makes the response fail with a
                            // JSONException when "data" or "mobile" is absent, which is reported as
                            // an error.
                            response.getJSONObject("data").getString("mobile");
                            // Only status 200 counts as success; any other status, or a body
                            // missing "info", "data" or "mobile", ends in the same generic toast.
                            int status_code = info.getInt("status");
                            if (status_code == 200) {
                                // The whole response is passed along with the session; what gets
                                // stored from it is decided inside Response.
                                Response.setResponse(response, sessionManager);
                                // First-time setup continues to the education screen and passes
                                // type "new" on; editing an existing address just returns to the
                                // previous screen.
                                if (type.equals("new")) {
                                    startActivity(new Intent(ctx, MyEducationActivity.class).putExtra("type", "new"));
                                } else finish();
                            } else
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utility.toastView(ctx.getString(R.string.something), ctx);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Utility.hideLoader();
                        Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });
    }

    // Shows a list to pick from and writes the chosen item into the given field
    void myDialog(final EditText edt, final String[] array) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is the index of the tapped row in array, so the text written is exactly
                // that entry, e.g. tapping the third row writes "Assam".
                edt.setText(array[which]);
            }
        });
        builder.show();
    }

    private boolean isValid() {
        // Checks run in the order address, pincode, state, city and stop at the first failure, so
        // only one dialog appears per save attempt.
        if (TextUtils.isEmpty(edtAddress.getText())) {
            Utility.showDialog("Please enter in address!", false, false, ctx);
            return false;
        }
        if (TextUtils.isEmpty(edtPincode.getText())) {
            Utility.showDialog("Please enter in Pincode!", false, false, ctx);
            return false;
        }
        // Besides being empty, the state is rejected when its text contains the select_state
        // string, such as a placeholder left in the field; the city check below follows the same
        // rule with select_city.
        if (TextUtils.isEmpty(edtState.getText()) || edtState.getEditableText().toString().contains(getString(R.string.select_state))) {
            Utility.showDialog("Please select your state", false, false, ctx);
            return false;
        }
        if (TextUtils.isEmpty(edtCity.getText()) || edtCity.getEditableText().toString().contains(getString(R.string.select_city))) {
            Utility.showDialog("Please select your city", false, false, ctx);
            return false;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // In the "new" flow the activity is closed with finish instead of the default back
        // handling.
        if (!type.equals("new")) {
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
