/*
 * A six-cell PIN entry. An EditText in the inflated layout holds the typed text, and each change
 * to it is mirrored one character per cell into six TextViews, with empty cells filled by spaces.
 * A registered Callback hears every change and, when the text reaches six characters, a
 * completion. Clicking anywhere on the view focuses the EditText and shows the keyboard. The cells
 * are enabled only while that EditText has focus. Styled attributes can set the cells' background,
 * text color and size.
 */
package com.nornetec.composites;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornetec.R;

import java.util.ArrayList;

public class PinView extends LinearLayout implements TextWatcher {
    private TextView digit_1;
    private TextView digit_2;
    private TextView digit_3;
    private TextView digit_4;
    private TextView digit_5;
    private TextView digit_6;
    private ArrayList<TextView> digits;
    private EditText editText;

    public interface Callback {
        void onCodeChanged(PinView view, String code);
        void onCodeCompleted(PinView view, String code);
    }

    private Callback callback;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setClickable(true);
        // Attaches the pin_view layout to this view; the lookups below need it to contain all six
        // digit ids and editText.
        inflate(getContext(), R.layout.pin_view, this);

        digit_1 = (TextView) findViewById(R.id.pin_view_digit_1);
        digit_2 = (TextView) findViewById(R.id.pin_view_digit_2);
        digit_3 = (TextView) findViewById(R.id.pin_view_digit_3);
        digit_4 = (TextView) findViewById(R.id.pin_view_digit_4);
        digit_5 = (TextView) findViewById(R.id.pin_view_digit_5);
        digit_6 = (TextView) findViewById(R.id.pin_view_digit_6);
        editText = (EditText) findViewById(R.id.editText);
        editText.addTextChangedListener(this);
        // List order maps characters to cells: index 0 shows the first character of the text.
        digits = new ArrayList<>(6);
        digits.add(digit_1);
        digits.add(digit_2);
        digits.add(digit_3);
        digits.add(digit_4);
        digits.add(digit_5);
        digits.add(digit_6);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                for(TextView digit : digits){
                    digit.setEnabled(hasFocus);
                }
            }
        });

        // When attrs is null, as when the view is built from code, no styling is applied at all,
        // not even the black default color.
        if (attrs != null) {
            TypedArray keyboardAttributes = context.obtainStyledAttributes(attrs, R.styleable.PinView, defStyleAttr, 0);
            Drawable digitBackground = keyboardAttributes.getDrawable(R.styleable.PinView_digitBackground);
            if (digitBackground != null) {
                setDigitBackground(digitBackground);
            }
            setDigitTextColor(keyboardAttributes.getColor(R.styleable.PinView_digitTextColor, Color.BLACK));
            // The value -1 marks an absent attribute. getDimension returns pixels, which matches
            // the unit setDigitTextSize expects.
            float textSize = keyboardAttributes.getDimension(R.styleable.PinView_digitTextSize, -1f);
            if (textSize != -1f) {
                setDigitTextSize(textSize);
            }
            keyboardAttributes.recycle();
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                Keyboards.showKeyboard(editText);
            }

        });
    }

    /**
     * Returns the raw text, which may have fewer than six characters.
     */
    public String getPin() {
        return editText.getText().toString();
    }

    /**
     * Goes through the text watcher, so callbacks fire and the cells refresh just as for typed
     * input.
     */
    public void setPin(String pin){
        editText.setText(pin);
    }
    public void setDigitBackground(int drawableRes) {
        setDigitBackground(getContext().getResources().getDrawable(drawableRes));
    }

    /**
     * The same Drawable instance is set on all six cells.
     */
    public void setDigitBackground(Drawable drawable) {
        for (TextView digit : digits) {
            digit.setBackground(drawable);
        }
    }

    public void setDigitTextColor(int color) {
        for (TextView digit : digits) {
            digit.setTextColor(color);
        }
    }

    /**
     * @param size The font size in Pixels.
     */
    public void setDigitTextSize(float size) {
        for (TextView digit : digits) {
            digit.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Callbacks run before the cells are redrawn. A completion is reported on each change that
     * leaves exactly six characters.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String pin = s.toString();

        if (callback != null) {
            callback.onCodeChanged(this, pin);

            if (pin.length() == 6) {
                callback.onCodeCompleted(this, pin);
            }
        }

        // Padding clears cells left over from a deletion: "12" becomes "12" followed by four
        // spaces, so cells three to six show blanks.
        for (int i = pin.length(); i < 6; i ++ ) {
            pin += " ";
        }

        for (int i = 0; i < pin.length(); i ++ ) {
            digits.get(i).setText(String.valueOf(pin.charAt(i)));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
