/*
 * Lets a user enter one or more work-experience entries and posts them together as a "job" array.
 * Each entry is a WorkItemView added both to llContainer and to workArr, and on submit the
 * getJsonData result of every view is collected in the order they were added. A 200 reply is
 * stored in the session, the work-experience flag is set, and the task is replaced by
 * MainActivity.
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
import web.technology.info.newskyvoice.util.Response;
import web.technology.info.newskyvoice.util.SessionManager;
import web.technology.info.newskyvoice.util.Utility;
import web.technology.info.newskyvoice.util.WebApi;
import web.technology.info.newskyvoice.views.WorkItemView;

public class MyWorkExperienceActivity extends AppCompatActivity {
    Button btnSubmit;
    LinearLayout llContainer;
    TextView tvAddMoreWork;
    Context ctx;
    private Calendar calendar;
    private int year, month, day;
    SessionManager sessionManager;
    /**
     * workArr must mirror the views added to llContainer, because submit reads workArr and not the
     * layout.
     */
    ArrayList<WorkItemView> workArr =new ArrayList<>();
    /**
     * Holds the number of entries so far and supplies the next title: after the first entry count
     * is 1, so the next one is titled "Work Experience 2".
     */
    int count =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_experience);
        ctx =this;
        sessionManager =new SessionManager(ctx);
        initialisation();
    }

    private void initialisation() {
        llContainer =findViewById(R.id.llContainer);
        // One entry is present as soon as the screen opens, which is why count is already 1 before
        // any click.
        WorkItemView workItemView =new WorkItemView(ctx,"Work Experience 1");
        llContainer.addView(workItemView);
        workArr.add(workItemView);
        count++;
        tvAddMoreWork =findViewById(R.id.tvAddMoreWork);
        tvAddMoreWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkItemView workItemView =new WorkItemView(ctx,"Work Experience "+(count+1));
                llContainer.addView(workItemView);
                workArr.add(workItemView);
                count++;
            }
        });
        btnSubmit =findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               JSONObject object =new JSONObject();
                try {
                    // A JSONException here is only logged, and the request is sent anyway with the
                    // keys already set.
                    object.put("mode","0");
                    object.put("user_id",sessionManager.getData("id"));
                    JSONArray array = new JSONArray();
                    for (WorkItemView view1 : workArr) {
                        array.put(view1.getJsonData());
                    }
                    object.put("job",array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                submitData(object);

            }
        });
    }
    private void submitData(JSONObject jsonObject) {
        Utility.showLoader(ctx);
        AndroidNetworking.post(WebApi.URL_JOB_EXPERIENCE)
                .addJSONObjectBody(jsonObject) // posting json
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideLoader();
                        try {
                            JSONObject info = response.getJSONObject("info");
                            if (info.getInt("status") == 200) {
                                Response.setResponse(response,sessionManager);
                                sessionManager.setWorkExp();
                                // finishAffinity clears this task's activities before MainActivity
                                // starts, so back does not return to these forms.
                                finishAffinity();
                                startActivity(new Intent(ctx, MainActivity.class));
                            } else {
                                Utility.toastView(ctx.getString(R.string.something), ctx);
                            }
                        } catch (JSONException e) { e.printStackTrace(); }
                    }
                    @Override
                    public void onError(ANError error) {
                        Utility.hideLoader();
                        Utility.toastView(ctx.getString(R.string.something), ctx);
                    }
                });
    }
    /**
     * Builds a date picker only for dialog id 999, starting on today's date and refusing dates
     * after now; any other id yields no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        if (id == 999) {
           DatePickerDialog dpd = new DatePickerDialog(ctx, myDateListener, year, month, day);
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dpd;
        }
        return null;
    }
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
            // DatePicker months count from zero, so one is added: March arrives as 2 and is passed
            // on as 3.
            showDate(selectedYear, selectedMonth + 1, selectedDay);
        }
    };
    /**
     * Builds a year-MM-dd string with zero padding, so month 3 and day 7 become "-03-07" after the
     * year.
     */
    private void showDate(int year, int month, int day) {
        String selectedDate = year + "-";
        if (month < 10)
            selectedDate += "0" + month + "-";
        else
            selectedDate += month + "-";
        if (day < 10)
            selectedDate += "0" + day;
        else
            selectedDate += String.valueOf(day);
    }


    /**
     * Shows array as a list and writes the tapped entry into edt.
     */
    void myDialog(final EditText edt, final String[] array) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                edt.setText(array[which]);
            }
        });

        builder.show();
    }
    private boolean isValid() {
        return  true;
    }
}
