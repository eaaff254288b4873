/*
 * Collects the user's profile (name, email, gender, marital status, father's name, date of birth
 * and referral code), validates it and posts it as JSON to the profile-update endpoint. onCreate
 * runs init, which reads the "type" extra and wires the views, and then setData, which fills the
 * fields from SessionManager when type is "update". The date of birth lives in mydate, which is
 * shared by the picker listener, the date-label click handler and the submit handler. datechange
 * tells the submit handler whether mydate came from the picker as dd-MM-yyyy and must be
 * converted, or still holds the stored server value. After a successful save the reply is written
 * to the session, and the screen then either goes on to AddressActivity ("new") or closes.
 */
package web.technology.info.newskyvoice.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.util.Response;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.StringUtils;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;
import web.technology.info.newskyvoice.views.LazyDatePicker;

public class ProfileActivity extends AppCompatActivity {
    Context ctx;
    LazyDatePicker lazyDatePicker;
    private EditText edtName, edtFatherName, edtEmail, edtMarital, edtReferCode;
    private Button btnSubmit;
    private TextView dob_tv;
    private RadioGroup radioGroup;
    private RadioButton male_rb, female_rb;
    SessionManager sessionManager;
    /**
     * Set to true only by the date-label tap handler, which also clears mydate, so any date
     * submitted afterwards comes from the picker and is converted to yyyy-MM-dd.
     */
    boolean datechange = false;
    /**
     * Date of birth to be sent; an empty value makes isValid reject the form.
     */
    private String mydate = "";
    /**
     * One object is reused across submits, and each put overwrites the same keys, so a second tap
     * resends the latest values.
     */
    JSONObject obj = new JSONObject();
    private static final String DATE_FORMAT = "dd-MM-yyyy";
    /**
     * Entries offered by myDialog for the marital field; the chosen label is sent to the server
     * exactly as shown.
     */
    public static final String[] maritalStatus = {"Married", "Widowed", "Divorced", "Single"};

    /**
     * Set from the intent in init: "update" prefills the form, "new" blocks the back button and
     * moves on to AddressActivity after a save.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // init must run first because it assigns type and every view used by setData.
        init();
        sessionManager = new SessionManager(ctx);
        setData();
    }

    private void setData() {
        // Only the "update" flow prefills these fields; email and marital status are already
        // filled by init in every flow.
        if (type.equals("update")) {
            edtName.setText(sessionManager.getData("KEY_DISPLAY_NAME"));

            String DOB = sessionManager.getData("KEY_DOB");
            String Gender = sessionManager.getData("KEY_GENDER");
            String marital = sessionManager.getData("KEY_MARITAL");

            // The stored DOB is in server format and is shown in dd-MM-yyyy, e.g. "1990-05-21"
            // displays as "21-05-1990       Edit". mydate keeps the server form so an unedited
            // date is sent back unchanged.
            if (!DOB.equals("")) {
                mydate = DOB;
                dob_tv.setText(serverToAndDate(DOB) + "       Edit");

            } else {
                // With no stored date the label is hidden and the date must be entered through the
                // picker.
                dob_tv.setVisibility(View.GONE);
            }

            edtFatherName.setText(sessionManager.getData("KEY_FATHER_NAME"));
            edtMarital.setText(marital);

            // Any stored value other than "Male" (ignoring case), including an empty one, checks
            // the female button.
            if (Gender.equalsIgnoreCase("Male")) {
                male_rb.setChecked(true);
            } else {
                female_rb.setChecked(true);
            }
        }
    }


    private void init() {
        ctx = this;
        sessionManager = new SessionManager(ctx);
        // getStringExtra returns null when the extra is absent, and setData, onBackPressed and the
        // response handler all call equals on type, so callers must always pass "type".
        type = getIntent().getStringExtra("type");


        //Views

        edtName = findViewById(R.id.edt_name);
        dob_tv = findViewById(R.id.tv_profile_dob);
        // setOnClickListener keeps only the last listener, so the handler set further down
        // replaces this one.
        dob_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dob_tv.setVisibility(View.GONE);
            }
        });

        // The picker accepts only birth dates from 01-01-1970 to 31-12-2010.
        Date minDate = LazyDatePicker.stringToDate("01-01-1970", "dd-MM-yyyy");
        Date maxDate = LazyDatePicker.stringToDate("31-12-2010", "dd-MM-yyyy");

        lazyDatePicker = findViewById(R.id.lazyDatePicker);
        lazyDatePicker.setDateFormat(LazyDatePicker.DateFormat.DD_MM_YYYY);
        lazyDatePicker.setMinDate(minDate);
        lazyDatePicker.setMaxDate(maxDate);
        lazyDatePicker.setOnDatePickListener(new LazyDatePicker.OnDatePickListener() {
            @Override
            public void onDatePick(Date date) {
                Toast.makeText(ctx, "Selected date: " + LazyDatePicker.dateToString(date, "dd-MM-yyyy"), Toast.LENGTH_SHORT).show();

                // Picker dates are kept as dd-MM-yyyy; the submit handler converts them only when
                // datechange is true.
                mydate = LazyDatePicker.dateToString(date, "dd-MM-yyyy");


            }
        });


        edtEmail = findViewById(R.id.edt_email);
        edtEmail.setText(sessionManager.getData("KEY_EMAIL_ID"));
        edtMarital = findViewById(R.id.edtMarital);
        edtMarital.setText(sessionManager.getData("KEY_MARITAL"));
        // Not focusable, so it cannot be typed into; a tap opens the list of choices instead.
        edtMarital.setFocusable(false);

        edtMarital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog(edtMarital, maritalStatus);
            }
        });

        edtFatherName = findViewById(R.id.edtFatherName);
        edtReferCode = findViewById(R.id.edtReferCode);

        radioGroup = findViewById(R.id.rg_gender);
        male_rb = findViewById(R.id.rb_profile_male);
        female_rb = findViewById(R.id.rb_profile_female);

        btnSubmit = findViewById(R.id.btn_submit);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When validation fails, isValid has already shown a dialog and nothing is sent.
                if (isValid()) {
                    try {
                        obj.put("mode", "0");
                        obj.put("user_id", sessionManager.getData("id"));
                        obj.put("name", edtName.getEditableText().toString());
                        obj.put("mobile", sessionManager.getData("KEY_MOBILE_NO"));
                        obj.put("email_id", edtEmail.getEditableText().toString());
                        // A picker value such as "21-05-1990" is sent as "1990-05-21"; a parse
                        // failure is caught below.
                        if (datechange) {
                            obj.put("dob", StringUtils.formatDate(mydate, "dd-MM-yyyy", "yyyy-MM-dd"));
                        } else {
                            obj.put("dob", mydate);
                        }

                        obj.put("marital_status", edtMarital.getEditableText().toString());
                        obj.put("father_name", edtFatherName.getEditableText().toString());
                        obj.put("refer_by", edtReferCode.getEditableText().toString());

                        // isValid has already ensured that one button is checked, so this finds
                        // either the male or the female button, and its label text is sent as the
                        // gender.
                        int radioID = radioGroup.getCheckedRadioButtonId();
                        RadioButton radioButton = findViewById(radioID);


                        obj.put("gender", radioButton.getText());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Log.i("", "Profile Params: " + obj.toString());
                    submitProfile(obj);
                }
            }
        });
        // Tapping the date label swaps it for the picker and clears mydate, so a new date has to
        // be picked before isValid passes.
        dob_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datechange = true;
                dob_tv.setVisibility(View.GONE);
                lazyDatePicker.setVisibility(View.VISIBLE);
                mydate = "";
            }
        });
    }

    /**
     * Opens a system date dialog that starts on today's date and writes the chosen date into the
     * label as dd-MM-yyyy.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
        // date picker dialog


        DatePickerDialog datePickerDialog = new DatePickerDialog(ctx,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        String day = String.valueOf(dayOfMonth);
                        // monthOfYear is zero-based, so day 5 with monthOfYear 2 becomes "05-03-"
                        // followed by the year after padding.
                        String month = String.valueOf(monthOfYear + 1);
                        if (day.length() == 1) {
                            day = "0" + day;
                        }
                        if (month.length() == 1) {
                            month = "0" + month;
                        }

                        dob_tv.setText(day + "-" + month + "-" + year);

                    }
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    /**
     * The loader is shown before the request and hidden in both callbacks.
     */
    private void submitProfile(JSONObject obj) {
        Utility.showLoader(ctx);
        AndroidNetworking.post(WebApi.URL_UPDATE_PROFILE)
                .addJSONObjectBody(obj)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();
                        try {
                            // All three lookups run before the status check, so a reply missing
                            // "info", "data" or "data.mobile" throws and is reported as an error.
                            JSONObject info = response.getJSONObject("info");
                            JSONObject data = response.getJSONObject("data");
                            String mobileNo = data.getString("mobile");
                            // Only status 200 stores the reply in the session; any other status
                            // shows the generic error toast.
                            if (info.getInt("status") == 200) {
                                Response.setResponse(response, sessionManager);

                                // The new-user flow goes on to address entry without finishing
                                // this screen; the update flow finishes and returns to its caller.
                                if (type.equals("new")) {
                                    startActivity(new Intent(ctx, AddressActivity.class).putExtra("type", "new"));
                                } else {
                                    finish();
                                }

                            } else {
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                            }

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

    /**
     * Shows str as a list and writes the tapped entry into edt, so any fixed set of choices can
     * feed a read-only field.
     */
    void myDialog(final EditText edt, final String[] str) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(ctx);

        alt_bld.setItems(str, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                edt.setText(str[item]);
            }
        });

        alt_bld.show();
    }

    /**
     * Fields are checked in order (name, gender, email, marital status, father's name, date of
     * birth), and checking stops at the first failure, so only one message appears at a time; the
     * referral code is optional.
     */
    private boolean isValid() {


        if (TextUtils.isEmpty(edtName.getText())) {
            Utility.showDialog("Please enter in Name", false, false, ctx);
            return false;
        }

        if (radioGroup.getCheckedRadioButtonId() == View.NO_ID) {
            Utility.showDialog("Please select your gender", false, false, ctx);
            return false;
        }
        if (!Utility.emailCheck(edtEmail.getText().toString())) {
            Utility.showDialog("Please enter a valid email id.", false, false, ctx);
            return false;
        }


        if (TextUtils.isEmpty(edtMarital.getText())) {
            Utility.showDialog("Please enter in Marital Status", false, false, ctx);
            return false;
        }

        if (TextUtils.isEmpty(edtFatherName.getEditableText().toString())) {
            Utility.showDialog("Please enter in Father's Name", false, false, ctx);
            return false;
        }

        if (TextUtils.isEmpty(mydate)) {
            Utility.showDialog("Please enter in Date of Birth", false, false, ctx);
            return false;
        }

        return true;

    }

    /**
     * The ParsePosition form of parse returns null on unparsable text rather than throwing, and
     * null input also returns null.
     */
    private Date stringToDate(String dateString, String dateFormat) {
        if (dateString == null) return null;
        ParsePosition position = new ParsePosition(0);
        return new SimpleDateFormat(dateFormat).parse(dateString, position);
    }

    @Override
    public void onBackPressed() {
        // In the "new" flow Back does nothing, so the user cannot leave before the profile is
        // saved.
        if (!type.equals("new")) {
            super.onBackPressed();
        }
    }

    /**
     * Converts dd-MM-yyyy to yyyy-MM-dd, e.g. "21-05-1990" becomes "1990-05-21".
     */
    public String AndToserverDate(String dateInString) {
        DateFormat androidformat = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat serverformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = androidformat.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return serverformat.format(date);
    }

    /**
     * Converts yyyy-MM-dd to dd-MM-yyyy for display; setData uses it for the stored date of birth.
     */
    public String serverToAndDate(String dateInString) {
        DateFormat serverformat = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat androidformat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = serverformat.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return androidformat.format(date);
    }

}
