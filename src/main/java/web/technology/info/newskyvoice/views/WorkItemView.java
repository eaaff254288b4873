/*
 * Wraps one inflated work-experience row: an id label, three text fields, and two LazyDatePicker
 * fields limited to a fixed date range. Picking a start date raises the end picker's minimum to
 * that date, so the end cannot be set before the start. getJsonData reads the fields into a
 * JSONObject under server key names, and uses checkValid to decide whether both pickers give dates
 * that can be formatted.
 */
package web.technology.info.newskyvoice.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import web.technology.info.newskyvoice.R;

public class WorkItemView extends FrameLayout {

	private static final String DATE_FORMAT = "dd-MM-yyyy";

	TextView tvWorkId;
	EditText edtCompanyName;
	EditText edtDesignation;
	EditText edtCTC;
	LazyDatePicker startDate;
	LazyDatePicker endDate;
	private String strStartDate="", strEndDate="";
	Context mContext;

	/**
	 * initView runs before mContext is assigned, so it takes its context from FrameLayout's
	 * getContext().
	 */
	public WorkItemView(@NonNull Context context, @NonNull String position) {
		super(context);
		initView(position);
		this.mContext = context;
	}

  private void initView(String tagID) {
		// The row is inflated with a null root and then attached to this FrameLayout by the
		// addView call at the end.
		View view = inflate(getContext(), R.layout.item_work_experience, null);
		tvWorkId = view.findViewById(R.id.tvWorkId);
		tvWorkId.setText(tagID);
		edtCompanyName = view.findViewById(R.id.edtCompanyName);
		edtDesignation = view.findViewById(R.id.edtDesignation);
	  edtCTC = view.findViewById(R.id.edtCTC);

	  edtCompanyName.setTextColor(getResources().getColor(R.color.md_grey_900));
	  edtCompanyName.setHintTextColor(getResources().getColor(R.color.md_grey_400));
	  edtDesignation.setTextColor(getResources().getColor(R.color.md_grey_900));
	  edtDesignation.setHintTextColor(getResources().getColor(R.color.md_grey_400));
	  edtCTC.setTextColor(getResources().getColor(R.color.md_grey_900));
	  edtCTC.setHintTextColor(getResources().getColor(R.color.md_grey_400));

	  Date fromDate = LazyDatePicker.stringToDate("01-01-1980",  DATE_FORMAT); // Initial date
	  Date toDate = LazyDatePicker.stringToDate("12-31-2020",  DATE_FORMAT); // Final date

	  startDate = view.findViewById(R.id.ldpStartDate);
	  startDate.setDateFormat(LazyDatePicker.DateFormat.DD_MM_YYYY);
	  // Both pickers start with the same minimum and maximum; afterwards the start listener
	  // narrows only the end picker's minimum.
	  startDate.setMinDate(fromDate);
	  startDate.setMaxDate(toDate);
	  startDate.setOnDatePickListener(new LazyDatePicker.OnDatePickListener() {
		@Override
		public void onDatePick(Date date) {
		  // The picked date passes through its DATE_FORMAT text before it becomes the end picker's
		  // new minimum.
		  strStartDate = LazyDatePicker.dateToString(date, DATE_FORMAT);
		  Date convertedDate = LazyDatePicker.stringToDate(strStartDate, DATE_FORMAT);
		  endDate.setMinDate(convertedDate);
		}
	  });

	  endDate = view.findViewById(R.id.ldpEndDate);
	  endDate.setDateFormat(LazyDatePicker.DateFormat.DD_MM_YYYY);
	  endDate.setMinDate(fromDate);
	  endDate.setMaxDate(toDate);
	  endDate.setOnDatePickListener(new LazyDatePicker.OnDatePickListener() {
		@Override
		public void onDatePick(Date date) {
		  strEndDate = LazyDatePicker.dateToString(date, DATE_FORMAT);
		}
	  });
	  addView(view);
	}

	public JSONObject getJsonData() throws JSONException {
		JSONObject json = new JSONObject();
		// When checkValid fails, the object holds only company_name set to "error"; a
		// JSONException inside the try is printed, and the partly filled object is still returned.
		if (checkValid())
		try {
			json.put("company_name", edtCompanyName.getEditableText().toString());
			json.put("designation", edtDesignation.getEditableText().toString());
			json.put("ctc", edtCTC.getEditableText().toString());
			// Dates are sent as yyyy-MM-dd even though the pickers display day first.
			json.put("state_date", LazyDatePicker.dateToString(startDate.getDate(),"yyyy-MM-dd"));
			json.put("end_date", LazyDatePicker.dateToString(endDate.getDate(),"yyyy-MM-dd"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		else {
			json.put("company_name", "error");
		}
		return json;
	}

	public boolean checkValid() {
	// Validity here means only that formatting both picker dates throws no exception; any
	// exception marks the row invalid.
	boolean ret = true;
	try {
	  LazyDatePicker.dateToString(startDate.getDate(),"yyyy-MM-dd");
	  LazyDatePicker.dateToString(endDate.getDate(),"yyyy-MM-dd");
	}
	catch (Exception e) {
	  e.printStackTrace();
	  ret = false;
	  }
	  return ret;
	}

	public boolean isValid() {
		return true;
	}
}
