/*
 * A progress bar whose indeterminate drawable is tinted with a MULTIPLY color filter, using the
 * color a ColorStateList picks for the current drawable state. The list comes from the
 * backgroundTint attribute at construction, or later from setColorFilter or setTintColor.
 * drawableStateChanged reapplies the color when the list depends on state.
 */
package com.nornetec.composites;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.nornetec.R;

public class TintProgressBar extends ProgressBar {

    private static final int TINT_ATTRS[] = {R.attr.backgroundTint};
    private ColorStateList mTint;

    /**
     * Skips init, so no attribute tint is applied.
     */
    public TintProgressBar(Context context) {
        super(context);
    }

    public TintProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TintProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @SuppressLint("RestrictedApi")
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(getContext(), attrs, TINT_ATTRS);
        // When the attribute is missing, mTint stays null and the drawable keeps its own colors.
        if (a.hasValue(0)) {
            mTint = a.getColorStateList(0);
            if (mTint != null)
                updateTintColor();
        }
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mTint != null && mTint.isStateful())
            updateTintColor();
    }

    public void setColorFilter(ColorStateList tint) {
        mTint = tint;
        getIndeterminateDrawable().setColorFilter(mTint.getColorForState(getDrawableState(), 0), PorterDuff.Mode.MULTIPLY);
    }

    public void setTintColor(int tintColor){
        // A single entry with an empty state set matches every state, so the given color is used
        // whatever the drawable state.
        mTint = new ColorStateList(new int[][]{new int[0]},new int[]{tintColor});
        getIndeterminateDrawable().setColorFilter(mTint.getColorForState(getDrawableState(), 0), PorterDuff.Mode.MULTIPLY);
    }

    private void updateTintColor() {
        // 0 is the fallback when no state matches. Multiplying by 0, a fully transparent color,
        // makes the drawable invisible.
        int color = mTint.getColorForState(getDrawableState(), 0);
        getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
