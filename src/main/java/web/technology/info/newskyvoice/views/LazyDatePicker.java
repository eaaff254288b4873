/*
 * Collects a date as eight digits typed into a hidden EditText and mirrors them into eight
 * single-character cells whose hints show the chosen day and month order. Every text change runs
 * update(), which refreshes the cells, strictly parses the eight digits under the current order,
 * checks the optional bounds, shows the formatted date and calls the listener when the date
 * changes to a new value. The min and max dates are read only at the next text change. The static
 * parse and format helpers use Locale.US and need no view.
 */
package web.technology.info.newskyvoice.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import web.technology.info.newskyvoice.R;

/**
 * Date entry as eight single digits (day, month, year) typed into a hidden EditText.
 * getDate() is null until a whole, real date within [minDate, maxDate] has been entered.
 */
public class LazyDatePicker extends FrameLayout {

    /**
     * The constant order matters, because init() maps the ldp_date_format attribute by index: 0
     * gives MM_DD_YYYY and 1 gives DD_MM_YYYY.
     */
    public enum DateFormat { MM_DD_YYYY, DD_MM_YYYY }

    public interface OnDatePickListener {
        void onDatePick(Date date);
    }

    private static final int DEFAULT_TEXT_COLOR = 0xFF000000;
    private static final int DEFAULT_HINT_COLOR = 0xFFAAAAAA; // @android:color/darker_gray
    /**
     * Eight cells hold two day digits, two month digits and four year digits; the ids array, both
     * hint arrays and the \d{8} check in parseInput all assume this length.
     */
    private static final int LENGTH = 8;

    private final TextView[] digits = new TextView[LENGTH];
    private TextView textDate;
    private EditText editReal;

    private DateFormat dateFormat = DateFormat.MM_DD_YYYY;
    private Date minDate;
    private Date maxDate;
    private Date date;
    private OnDatePickListener onDatePickListener;

    public LazyDatePicker(Context context) {
        this(context, null);
    }

    public LazyDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LazyDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with attachToRoot set to true must come first, since every findViewById below
        // searches the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.layout_lazy_date_picker, this, true);

        int textColor = DEFAULT_TEXT_COLOR;
        int hintColor = DEFAULT_HINT_COLOR;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LazyDatePicker, defStyleAttr, 0);
        try {
            textColor = a.getColor(R.styleable.LazyDatePicker_ldp_text_color, DEFAULT_TEXT_COLOR);
            hintColor = a.getColor(R.styleable.LazyDatePicker_ldp_hint_color, DEFAULT_HINT_COLOR);
            dateFormat = DateFormat.values()[a.getInt(R.styleable.LazyDatePicker_ldp_date_format, 0)];
        } finally {
            a.recycle();
        }

        int[] ids = {R.id.text_lazy_date_1, R.id.text_lazy_date_2, R.id.text_lazy_date_3,
                R.id.text_lazy_date_4, R.id.text_lazy_date_5, R.id.text_lazy_date_6,
                R.id.text_lazy_date_7, R.id.text_lazy_date_8};
        for (int i = 0; i < LENGTH; i++) {
            digits[i] = findViewById(ids[i]);
            digits[i].setTextColor(textColor);
            digits[i].setHintTextColor(hintColor);
        }
        textDate = findViewById(R.id.text_lazy_date_picker_date);
        textDate.setTextColor(textColor);
        editReal = findViewById(R.id.edit_lazy_date_picker_real);

        editReal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each edit, so the cells and the parsed date track the whole current
                // text.
                update();
            }
        });

        findViewById(R.id.btn_lazy_date_picker_on_focus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });

        applyHints();
        update();
    }

    public void setDateFormat(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
        applyHints();
        // The same digits are parsed again because they read differently under each order:
        // "05041990" is 4 May under MM_DD_YYYY and 5 April under DD_MM_YYYY.
        update();
    }

    public void setMinDate(Date minDate) {
        // Takes effect at the next text change; a date that was already accepted is not checked
        // again.
        this.minDate = minDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setOnDatePickListener(OnDatePickListener onDatePickListener) {
        this.onDatePickListener = onDatePickListener;
    }

    public Date getDate() {
        return date;
    }

    /** Strict parse: null if value is null, not a real date, or not wholly consumed by format. */
    public static Date stringToDate(String value, String format) {
        if (value == null || format == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        // Non-lenient parsing rejects out-of-range fields instead of rolling them over, so
        // "31021990" under ddMMyyyy gives null rather than a date in March.
        sdf.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date result = sdf.parse(value, position);
        // The position check rejects trailing text: "01-01-1980x" parses up to index 10, but its
        // length is 11, so null is returned.
        if (result == null || position.getIndex() != value.length()) {
            return null;
        }
        return result;
    }

    /** Throws (NullPointerException) when date is null. */
    public static String dateToString(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    private void applyHints() {
        String d = getContext().getString(R.string.ldp_day);
        String m = getContext().getString(R.string.ldp_month);
        String y = getContext().getString(R.string.ldp_year);
        String[] hints = dateFormat == DateFormat.DD_MM_YYYY
                ? new String[]{d, d, m, m, y, y, y, y}
                : new String[]{m, m, d, d, y, y, y, y};
        for (int i = 0; i < LENGTH; i++) {
            digits[i].setHint(hints[i]);
        }
    }

    private void update() {
        String text = editReal.getText().toString();
        for (int i = 0; i < LENGTH; i++) {
            digits[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
        }

        // The old value is kept so that the listener only hears real changes.
        Date previous = date;
        date = parseInput(text);
        // Incomplete, invalid or out-of-range input hides the date line, and the listener is not
        // called when the date goes back to null.
        if (date == null) {
            textDate.setText("");
            textDate.setVisibility(GONE);
            return;
        }
        boolean dayFirst = dateFormat == DateFormat.DD_MM_YYYY;
        textDate.setText(dateToString(date, dayFirst ? "dd/MM/yyyy" : "MM/dd/yyyy"));
        textDate.setVisibility(VISIBLE);
        // Date.equals compares the instant, so an edit that leaves the same date does not fire the
        // listener again; equals(null) is false, so the first valid date always fires.
        if (onDatePickListener != null && !date.equals(previous)) {
            onDatePickListener.onDatePick(date);
        }
    }

    private Date parseInput(String text) {
        // Fewer than eight characters, or any non-digit, returns null before any parsing;
        // "1504199", for example, has seven.
        if (!text.matches("\\d{8}")) {
            return null;
        }
        String pattern = dateFormat == DateFormat.DD_MM_YYYY ? "ddMMyyyy" : "MMddyyyy";
        Date parsed = stringToDate(text, pattern);
        // before() and after() are strict, so the min and max dates themselves are accepted.
        if (parsed == null
                || (minDate != null && parsed.before(minDate))
                || (maxDate != null && parsed.after(maxDate))) {
            return null;
        }
        return parsed;
    }

    private void showKeyboard() {
        editReal.requestFocus();
        // The caret goes to the end so that the next typed digit fills the next empty cell.
        editReal.setSelection(editReal.getText().length());
        InputMethodManager imm =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editReal, InputMethodManager.SHOW_IMPLICIT);
    }
}
