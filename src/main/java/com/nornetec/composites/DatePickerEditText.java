/*
 * Binds an existing edit text in an Activity to a date picker dialog. Tapping or focusing the
 * field hides the soft keyboard and opens the dialog. The chosen day, month and year are kept in
 * fields and written back into the field as day/month/year. The same fields feed getDate and
 * getSimpleDate, and setDate can preset them. While no year above zero is stored, both the dialog
 * and getDate fall back to the current date.
 */
package com.nornetec.composites;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatePickerEditText implements View.OnClickListener,
                                            DatePickerDialog.OnDateSetListener,
                                            View.OnFocusChangeListener {
    private Context _context;
    AppCompatEditText _editText;
    private int _birthYear;
    private int _month;
    private int _day;

    /**
     * The layout argument is a view id looked up in the Activity, so context must be an Activity
     * whose content already contains an AppCompatEditText with that id.
     */
    public static DatePickerEditText init(Context context, int layout)
    {
        return new DatePickerEditText(context, layout);
    }


    private DatePickerEditText(Context context, int layout){
        this._editText = (AppCompatEditText)((Activity)context).findViewById(layout);
        this._context = context;
        this._editText.setOnClickListener(this);
        this._editText.setOnFocusChangeListener(this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        _birthYear = year;
        _month = month;
        _day = dayOfMonth;

        updateDisplay();
    }

    /**
     * A tap on an unfocused field only requests focus, and onFocusChange then opens the dialog; a
     * tap on an already focused field opens it directly.
     */
    @Override
    public void onClick(View view) {
        if(view.hasFocus()) {
            openDiag();
        } else {
            _editText.requestFocus();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus){
        if(hasFocus){
            openDiag();
        }
    }

    private void openDiag(){
        Keyboards.hideKeyboard(_editText);
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // A year of zero means no date is stored yet, since int fields start at 0.
        if(_birthYear>0)
            calendar.set(_birthYear, _month, _day);
        DatePickerDialog dateDialog = new DatePickerDialog(_context, this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.show();
    }

    private void updateDisplay() {
        // Calendar months are zero-based, so 5 March 2020 is stored as day 5, month 2 and shown as
        // "5/3/2020 " with a trailing space.
        _editText.setText(new StringBuilder().append(_day).append("/")
                .append(_month + 1).append("/").append(_birthYear).append(" "));
    }

    public String getSimpleDate(String format){
        SimpleDateFormat formater = new SimpleDateFormat(format, Locale.getDefault());
        return formater.format(getDate());
    }

    public Date getDate(){
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // If no date is stored, this returns the current moment; if one is stored, calendar.set
        // changes only the date and keeps the current time of day.
        if(_birthYear>0)
            calendar.set(_birthYear, _month, _day);

        return calendar.getTime();
    }

    /**
     * The millis are read in the default time zone. Only the fields change here; the field's text
     * is rewritten only in onDateSet.
     */
    public void setDate(long dateMillis) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(dateMillis);
        _birthYear = calendar.get(Calendar.YEAR);
        _month = calendar.get(Calendar.MONTH);
        _day = calendar.get(Calendar.DATE);
    }
}
