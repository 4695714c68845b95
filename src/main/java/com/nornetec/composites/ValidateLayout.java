/*
 * A vertical layout that adds a one-line red error text below the children inflated into it. Input
 * code reaches that text through the input's direct parent. The text starts INVISIBLE, not GONE,
 * so its height is reserved and showing an error does not shift the layout. setError switches it
 * between shown text and hidden empty text.
 */
package com.nornetec.composites;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.nornetec.R;

public class ValidateLayout extends LinearLayout {

    private AppCompatTextView mErrorView;

    public ValidateLayout(Context context) {
        super(context);
        init();
    }

    public ValidateLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ValidateLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mErrorView = new AppCompatTextView(getContext());
        mErrorView.setTextColor(getResources().getColor(R.color.app_color_red));
        mErrorView.setEllipsize(TextUtils.TruncateAt.END);
        mErrorView.setVisibility(INVISIBLE);
        // The size is in scaled pixels, the unit setTextSize(float) uses.
        mErrorView.setTextSize(12);
        mErrorView.setSingleLine();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added only after inflation, so it lands after the XML children, at the bottom. A layout
        // built in code never receives it.
        addView(mErrorView,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Nullable
    public static ValidateLayout getValidateLayout(View v){
        // Only the direct parent is checked, so a view nested deeper returns null.
        ViewParent parent =  v.getParent();
        if(parent instanceof ValidateLayout)
            return (ValidateLayout) parent;
        return null;
    }

    @Nullable
    public static AppCompatTextView getErrorView(View v){
        // Returns null when the view's direct parent is not a ValidateLayout.
        ValidateLayout layout = getValidateLayout(v);
        if(layout != null)
            return layout.mErrorView;
        return null;
    }

    public void setError(String s){
        // Null or empty text hides and clears the line. Any other text shows it, ellipsized at the
        // end when it is too long for one line.
        if(TextUtils.isEmpty(s)) {
            mErrorView.setVisibility(INVISIBLE);
            mErrorView.setText("");
        }else {
            mErrorView.setVisibility(VISIBLE);
            mErrorView.setText(s);
        }

    }
}
