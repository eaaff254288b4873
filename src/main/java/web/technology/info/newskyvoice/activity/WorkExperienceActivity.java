/*
 * Collects one or more work-experience entries and posts them to the server as an onboarding step.
 * initialisation wires three controls. Skip records the step and restarts at MainActivity.
 * Add-more appends another WorkItemView to both llContainer and workArr. Submit checks every entry
 * with checkValid before submitData sends them. workArr keeps entries in on-screen order, so the
 * posted "job" array follows that order. The activity also provides a date-picker dialog for id
 * 999 and a helper that fills an EditText from a list of choices.
 */
package web.technology.info.newskyvoice.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;
import web.technology.info.newskyvoice.views.WorkItemView;

public class WorkExperienceActivity extends AppCompatActivity {
    Context ctx;
    SessionManager sessionManager;
    LinearLayout llContainer;
    /**
     * Every entry added to llContainer is added here too, in the same order; validation and
     * submission walk this list, not the layout.
     */
    ArrayList<WorkItemView> workArr = new ArrayList<>();
    TextView tvAddMoreWork, skip_tv;
    Button btnSubmit;
    /**
     * Number of entries created so far, used for titles: the first entry makes it 1, then the
     * first add-more click gives "Work Experience 2" and the next gives "Work Experience 3".
     */
    int count = 0;
    /**
     * year, month and day are overwritten with today's values each time onCreateDialog runs; month
     * is 0-based as Calendar returns it.
     */
    private int year;
    private int month;
    private int day;
    private Calendar calendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_experience);
        ctx = this;
        sessionManager = new SessionManager(ctx);
        // sessionManager is created first because the listeners installed here read and write
        // session data.
        initialisation();

    }

    private void initialisation() {
        llContainer = findViewById(R.id.llContainer);

        skip_tv = findViewById(R.id.tv_work_skip);
        skip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the same session flag a successful submit sets, so skipping and submitting
                // leave the same mark, though skipping sends nothing.
                sessionManager.setWorkExp();
                // finishAffinity closes this activity and those below it with the same affinity,
                // so Back from the new MainActivity does not return to this flow.
                finishAffinity();
                startActivity(new Intent(ctx, MainActivity.class));

            }
        });
        // The first entry is created up front, so workArr always holds at least one entry when
        // submit is pressed.
        final WorkItemView workExp = new WorkItemView(ctx, "Work Experience 1");
        llContainer.addView(workExp);
        workArr.add(workExp);
        count++;
        tvAddMoreWork = findViewById(R.id.tvAddMoreWork);
        tvAddMoreWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final WorkItemView workExp = new WorkItemView(ctx, "Work Experience " + (count + 1));
                llContainer.addView(workExp);
                workArr.add(workExp);
                count++;
            }
        });

        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every entry must pass checkValid before any request body is built.
                if (checkValid()) {
                    JSONObject params = new JSONObject();
                    try {
                        // The body is {mode: "0", user_id, job: [...]}, with one object per entry
                        // in workArr order.
                        params.put("mode", "0");
                        params.put("user_id", sessionManager.getData("id"));
                        JSONArray arr = new JSONArray();
                        for (WorkItemView workItemView : workArr) {
                            arr.put(workItemView.getJsonData());
                        }
                        params.put("job", arr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    submitData(params);
                } else {
                    Utility.showDialog("Please Enter all field", true, true, ctx);
                }

            }
        });
    }

    /**
     * Returns false at the first entry whose JSON throws, for example when it lacks company_name,
     * or carries the marker; otherwise true.
     */
    private boolean checkValid() {
        JSONArray arr = new JSONArray();
        for (WorkItemView workItemView : workArr) {
            try {
                JSONObject temp = workItemView.getJsonData();
                arr.put(temp);
                // an item marks a missing company name with "error"
                if (temp.getString("company_name").equals("error")) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the loader, and both callbacks hide it. Only info.status 200 counts as success: the
     * step flag is set, KEY_JOB_COUNT becomes "1", and the app restarts at MainActivity as Skip
     * does. Any other status or a network error shows the generic message and leaves the user here
     * to retry.
     */
    private void submitData(JSONObject params) {
        Utility.showLoader(ctx);
        AndroidNetworking.post(WebApi.URL_JOB_EXPERIENCE)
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
                                sessionManager.setWorkExp();
                                sessionManager.setData("KEY_JOB_COUNT", "1");
                                finishAffinity();
                                startActivity(new Intent(ctx, MainActivity.class));
                            } else {
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                            }
                        } catch (JSONException e) {
                            // A response without info or status lands here: the loader is already
                            // hidden, but no message is shown.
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
     * Only id 999 yields a dialog: a picker opened on today's date with later days blocked through
     * setMaxDate. Every other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        if (id == 999) {
            DatePickerDialog mDatePicker = new DatePickerDialog(ctx, myDateListener, year, month, day);
            mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
            return mDatePicker;
        }
        return null;
    }


    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker,
                                      int selectedYear, int selectedMonth, int selectedDay) {
                    // DatePicker months are 0-based, so adding 1 turns January's 0 into 1 before
                    // formatting.
                    showDate(selectedYear, selectedMonth + 1, selectedDay);
                }
            };

    /**
     * Builds a year-month-day string, zero-padding values under 10: month 3 and day 7 become "03"
     * and "07", while 12 and 25 stay as they are.
     */
    private void showDate(int year, int month, int day) {
        String date = "";
        date += year + "-";
        if (month < 10)
            date += "0" + month + "-";
        else
            date += month + "-";

        if (day < 10)
            date += "0" + day;
        else
            date += day;
    }


    /**
     * Lists the strings of array. A tap dismisses the dialog and replaces edt's text with the
     * chosen string.
     */
    void myDialog(final EditText edt, final String[] array) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                edt.setText(array[which]);
            }
        });
        builder.show();
    }

    private boolean isValid() {
        boolean flag = true;
        return flag;
    }

    /**
     * Back only closes this screen and does not set the step flag that Skip and submit set.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
