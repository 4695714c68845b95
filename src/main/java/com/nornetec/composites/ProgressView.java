/*
 * A frame that shows either a loading indicator or an error block with a retry button, switching
 * between them on request. The constructors read XML attributes into fields in init. setUp then
 * builds a progress bar, a frame-animated image and the error block from those fields, adds them
 * as children and applies the initial state. Once the XML children exist, onFinishInflate finds
 * the custom loading view by id and applies the loading type. The image animation is a chain of
 * runnables on one Handler, and the paths that hide or swap the loading views, as well as
 * detaching, stop that chain through stopAnimation.
 */
package com.nornetec.composites;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornetec.R;

public class ProgressView extends FrameLayout {

    /**
     * Loading types decide which loading views showLoading, setLoadingType and setUpLoading make
     * visible. BOTH shows the progress bar and the image, IMAGE and PROGRESS show one each, and
     * CUSTOM shows only the view set by the customView attribute or by setCustomView.
     */
    public static final int LOADING_BOTH = 0;
    public static final int LOADING_IMAGE = 1;
    public static final int LOADING_PROGRESS = 2;
    public static final int LOADING_CUSTOM = 3;

    private static final String RETRY = "Retry";
    /**
     * Initial states come from the progressState attribute. setUp shows loading for STATE_LOADING
     * and the error block for STATE_IDLE. For any other value it changes nothing, so the progress
     * bar and image keep their default visibility and the error block stays gone.
     */
    private static final int STATE_LOADING = 0x2500;
    private static final int STATE_IDLE = 0xB87;

    private ImageView mImageView;
    private LinearLayout mErrorView;
    private TintProgressBar mProgressView;
    private AppCompatTextView mTextView;
    private AppCompatButton mButton;
    private View mCustomView;
    /**
     * Created in setUp on the thread that builds the view, so every frame runs on that thread's
     * looper.
     */
    private Handler mHandler;
    private OnButtonClickListener mOnButtonClickListener;

    private int mInitialState = STATE_LOADING;
    /**
     * -1 marks an id, size or gravity as unset, and setUp and setUpLoading then fall back to their
     * defaults.
     */
    private int mCustomViewId = -1;
    // Colors have no spare value to mean unset (-1 is opaque white), so null means unset.
    private Integer mProgressTint;
    private int mProgressSize = -1;
    private int mProgressGravity = -1;
    private int mErrorGravity = -1;
    private Integer mErrorTextColor;
    private Integer mButtonTextColor;
    private int mButtonBackground = -1;
    private boolean mButtonOnTop = false;
    private int mImageWidth = -1;
    private int mImageHeight = -1;
    private int mLoadingType = LOADING_BOTH;

    public ProgressView(Context context) {
        super(context);
        init(null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Each attribute is read only when present, so unset attributes keep their field defaults.
     * This must run before setUp, which builds the children from these fields.
     */
    public void init(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typed = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressView);
            if (typed.hasValue(R.styleable.ProgressView_progressState))
                mInitialState = typed.getInt(R.styleable.ProgressView_progressState, -1);
            if (typed.hasValue(R.styleable.ProgressView_imageWidth))
                mImageWidth = typed.getDimensionPixelSize(R.styleable.ProgressView_imageWidth, -1);
            if (typed.hasValue(R.styleable.ProgressView_imageHeight))
                mImageHeight = typed.getDimensionPixelSize(R.styleable.ProgressView_imageHeight, -1);
            if (typed.hasValue(R.styleable.ProgressView_loadingType))
                mLoadingType = typed.getInt(R.styleable.ProgressView_loadingType, LOADING_BOTH);
            if (typed.hasValue(R.styleable.ProgressView_customView))
                mCustomViewId = typed.getResourceId(R.styleable.ProgressView_customView, -1);
            if (typed.hasValue(R.styleable.ProgressView_progressTint))
                mProgressTint = typed.getColor(R.styleable.ProgressView_progressTint, -1);
            if (typed.hasValue(R.styleable.ProgressView_progressSize))
                mProgressSize = typed.getDimensionPixelSize(R.styleable.ProgressView_progressSize, -1);
            if (typed.hasValue(R.styleable.ProgressView_progressGravity))
                mProgressGravity = typed.getInt(R.styleable.ProgressView_progressGravity, 0);
            if (typed.hasValue(R.styleable.ProgressView_errorGravity))
                mErrorGravity = typed.getInt(R.styleable.ProgressView_errorGravity, 0);
            if (typed.hasValue(R.styleable.ProgressView_errorTextColor))
                mErrorTextColor = typed.getColor(R.styleable.ProgressView_errorTextColor, -1);
            if (typed.hasValue(R.styleable.ProgressView_buttonTextColor))
                mButtonTextColor = typed.getColor(R.styleable.ProgressView_buttonTextColor, -1);
            if (typed.hasValue(R.styleable.ProgressView_buttonBackground))
                mButtonBackground = typed.getResourceId(R.styleable.ProgressView_buttonBackground, -1);
            if (typed.hasValue(R.styleable.ProgressView_buttonOnTop))
                mButtonOnTop = typed.getBoolean(R.styleable.ProgressView_buttonOnTop, false);
            // The TypedArray must not be read after it is recycled.
            typed.recycle();
        }
        setUp();
    }

    /**
     * Children are added in a fixed order: progress bar, then image, then error block. FrameLayout
     * draws later children on top, so the error block sits above the others. Children inflated
     * from XML are appended after these three.
     */
    public void setUp() {
        mHandler = new Handler();
        mImageView = new ImageView(getContext());
        mImageView.setImageResource(R.drawable.img_loading_framed_1);
        mImageView.setAdjustViewBounds(true);
        // The framework progressBarStyle gives the standard indeterminate spinner, whose drawable
        // TintProgressBar tints.
        mProgressView = new TintProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        if (mProgressTint != null) mProgressView.setTintColor(mProgressTint);
        mTextView = new AppCompatTextView(getContext());
        mTextView.setTextColor(mErrorTextColor == null ? Color.BLACK : mErrorTextColor);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mButton = new AppCompatButton(getContext());
        mButton.setText(RETRY);
        if (mButtonTextColor != null) mButton.setTextColor(mButtonTextColor);
        if (mButtonBackground != -1) mButton.setBackgroundResource(mButtonBackground);
        mErrorView = new LinearLayout(getContext());
        mErrorView.setOrientation(LinearLayout.VERTICAL);
        mErrorView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // The error block is a vertical list holding the text and the button. buttonOnTop only
        // sets their order, and setButtonOnTop can change it later.
        if (mButtonOnTop) {
            mErrorView.addView(mButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mErrorView.addView(mTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            mErrorView.addView(mTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mErrorView.addView(mButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        mErrorView.setVisibility(GONE);
        // When progressSize is set, the progress bar is a square of that many pixels; otherwise it
        // wraps its content. For example, progressSize 48px gives a 48x48 bar at top center unless
        // progressGravity overrides the position.
        addView(mProgressView, new FrameLayout.LayoutParams(mProgressSize == -1 ? LayoutParams.WRAP_CONTENT : mProgressSize,
                mProgressSize == -1 ? LayoutParams.WRAP_CONTENT : mProgressSize, mProgressGravity == -1 ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : mProgressGravity));
        addView(mImageView, new LayoutParams(mImageWidth == -1 ? LayoutParams.WRAP_CONTENT : mImageWidth,
                mImageHeight == -1 ? LayoutParams.WRAP_CONTENT : mImageHeight, Gravity.CENTER));
        // The error block spans the full width and wraps its height, and its own gravity centers
        // the text and button inside it.
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, mErrorGravity != -1 ? mErrorGravity : Gravity.CENTER));
        // Being clickable, the frame consumes touches instead of letting them reach views
        // underneath.
        setClickable(true);
        // Each state sets the loading and the error visibility together, so only one of them
        // shows.
        if (mInitialState == STATE_LOADING) {
            hideError();
            showLoading();
        } else if (mInitialState == STATE_IDLE) {
            hideLoading();
            showError("place text here");
        }
    }

    /**
     * Runs after inflation, when the XML children exist, so the custom view can be found by id
     * among them. For LOADING_BOTH it does nothing, because setUp already showed those views.
     */
    public void setUpLoading() {
        // An unset id (-1) skips the search, and the first child with a matching id wins.
        if (mCustomViewId > -1)
            for (int i = 0; i < getChildCount(); i++)
                if (getChildAt(i).getId() == mCustomViewId) {
                    mCustomView = getChildAt(i);
                    break;
                }
        if (mLoadingType == LOADING_CUSTOM) {
            mImageView.setVisibility(GONE);
            mProgressView.setVisibility(GONE);
            if (mCustomView != null)
                mCustomView.setVisibility(VISIBLE);
        }
        if (mLoadingType == LOADING_PROGRESS) {
            mImageView.setVisibility(GONE);
            if (mCustomView != null)
                mCustomView.setVisibility(GONE);
        }
        if (mLoadingType == LOADING_IMAGE) {
            mProgressView.setVisibility(GONE);
            if (mCustomView != null)
                mCustomView.setVisibility(GONE);
            // setUp may already have started a chain for the loading state; keep a single one.
            stopAnimation();
            startAnimation();
        }
    }

    /**
     * Called after the constructor's setUp, once the XML children are added. Views built in code
     * never reach setUpLoading this way.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUpLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The frame chain would otherwise repost itself forever and keep the closed screen alive.
        stopAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Only stores the view. Its visibility changes on the next showLoading, hideLoading or
     * setLoadingType.
     */
    public void setCustomView(View view) {
        mCustomView = view;
    }

    /**
     * The listener is read from the field at click time and receives this ProgressView, so one
     * listener can serve several views.
     */
    public void setOnButtonClick(OnButtonClickListener listener) {
        mOnButtonClickListener = listener;
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnButtonClickListener.onButtonClick(ProgressView.this);
            }
        });
    }

    /**
     * Starts the frame chain at frame 1. The class's own callers stop any running chain first,
     * because two chains on one handler would interleave their frames.
     */
    public void startAnimation() {
        mHandler.post(mStartAnimation);
    }

    /**
     * Clears every pending runnable and message on this handler, which carries only the frame
     * chain, so no further frame runs. The image keeps whichever frame it showed last.
     */
    public void stopAnimation() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Switches the type at once and makes the chosen loading views visible, even if hideLoading
     * ran earlier. A value outside the four constants changes only the field.
     */
    public void setLoadingType(int type) {
        mLoadingType = type;
        if (mLoadingType == LOADING_PROGRESS) {
            mProgressView.setVisibility(VISIBLE);
            mImageView.setVisibility(GONE);
            if (mCustomView != null)
                mCustomView.setVisibility(GONE);
            stopAnimation();
        }
        if (mLoadingType == LOADING_IMAGE) {
            mProgressView.setVisibility(GONE);
            mImageView.setVisibility(VISIBLE);
            if (mCustomView != null)
                mCustomView.setVisibility(GONE);
            stopAnimation();
            startAnimation();
        }
        if (mLoadingType == LOADING_CUSTOM) {
            mImageView.setVisibility(GONE);
            mProgressView.setVisibility(GONE);
            if (mCustomView != null)
                mCustomView.setVisibility(VISIBLE);
            stopAnimation();
        }
        if (mLoadingType == LOADING_BOTH) {
            mImageView.setVisibility(VISIBLE);
            mProgressView.setVisibility(VISIBLE);
            if (mCustomView != null)
                mCustomView.setVisibility(GONE);
            stopAnimation();
            startAnimation();
        }
    }

    /**
     * Shows the whole frame in its loading state. hide hides the frame and also stops the image
     * chain through hideLoading.
     */
    public void show() {
        setVisibility(VISIBLE);
        showLoading();
        hideError();
    }

    public void hide() {
        setVisibility(GONE);
        hideLoading();
        hideError();
    }

    public void showLoading() {
        if (mLoadingType == LOADING_BOTH || mLoadingType == LOADING_PROGRESS) {
            mProgressView.setVisibility(VISIBLE);
            if (mCustomView != null)
                mCustomView.setVisibility(GONE);
        }
        if (mLoadingType == LOADING_BOTH || mLoadingType == LOADING_IMAGE) {
            mImageView.setVisibility(VISIBLE);
            if (mCustomView != null)
                mCustomView.setVisibility(GONE);
            stopAnimation();
            startAnimation();
        }
        if (mLoadingType == LOADING_CUSTOM) {
            mImageView.setVisibility(GONE);
            mProgressView.setVisibility(GONE);
            if (mCustomView != null)
                mCustomView.setVisibility(VISIBLE);
            stopAnimation();
        }
    }

    public void hideLoading() {
        mProgressView.setVisibility(GONE);
        mImageView.setVisibility(GONE);
        if (mCustomView != null)
            mCustomView.setVisibility(GONE);
        stopAnimation();
    }

    /**
     * Only reveals the error block and sets its text; the loading views keep their state. This is
     * why setUp pairs it with hideLoading.
     */
    public void showError(String info) {
        mErrorView.setVisibility(VISIBLE);
        mTextView.setText(info);
    }

    public void hideError() {
        mErrorView.setVisibility(GONE);
    }

    /**
     * The button's visibility is separate from the error block's, so a hidden button stays hidden
     * across showError.
     */
    public void showButton() {
        mButton.setVisibility(VISIBLE);
    }

    public void hideButton() {
        mButton.setVisibility(GONE);
    }


    public void setButtonText(String text) {
        mButton.setText(text);
    }

    public void setButtonText(@StringRes int id) {
        mButton.setText(id);
    }

    /**
     * Places the drawable above the button text at its intrinsic size. It then sets a top padding
     * from the dimension resource and zeroes the other paddings, including any that came from the
     * background.
     */
    public void setButtonIcon(@DrawableRes int id){
        Drawable d = ContextCompat.getDrawable(getContext(),id);
        mButton.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
        mButton.setPadding(0,getContext().getResources().getDimensionPixelOffset(R.dimen.padding_large_16dp),0,0);
    }

    public AppCompatButton getButton(){
        return mButton;
    }

    /**
     * Moves the button within the two-child error block. For false, the button is removed and
     * re-added at the end, below the text, even if it was already there. For true, it moves to
     * index 0 only when it is not already first.
     */
    public void setButtonOnTop(boolean onTop){
        boolean atTop = mErrorView.getChildAt(0) == mButton;
        if(!onTop) {
            mErrorView.removeView(mButton);
            mErrorView.addView(mButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }else if(!atTop){
            mErrorView.removeView(mButton);
            mErrorView.addView(mButton, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    // Loading image cycles through frames 1 -> 2 -> 3 every 700 ms
    private Runnable mStartAnimation = new Runnable() {
        @Override
        public void run() {
            // Entry point of the chain. Center, right and left then loop, each showing its frame
            // and scheduling the next, so a single post keeps the chain running until
            // stopAnimation. For example, frame 1 shows at 0 ms, frame 2 at 700, frame 3 at 1400
            // and frame 1 again at 2100.
            mImageView.setImageResource(R.drawable.img_loading_framed_1);
            mHandler.postDelayed(mCenterAnimation, 700);
        }
    };

    private Runnable mLeftAnimation = new Runnable() {
        @Override
        public void run() {
            // Does the same work as mStartAnimation but is reached from mRightAnimation, which
            // closes the loop.
            mImageView.setImageResource(R.drawable.img_loading_framed_1);
            mHandler.postDelayed(mCenterAnimation, 700);
        }
    };

    private Runnable mCenterAnimation = new Runnable() {
        @Override
        public void run() {
            mImageView.setImageResource(R.drawable.img_loading_framed_2);
            mHandler.postDelayed(mRightAnimation, 700);
        }
    };

    private Runnable mRightAnimation = new Runnable() {
        @Override
        public void run() {
            mImageView.setImageResource(R.drawable.img_loading_framed_3);
            mHandler.postDelayed(mLeftAnimation, 700);
        }
    };

    private int fetchAccentColor() {
        TypedValue typedValue = new TypedValue();
        TypedArray a = getContext().obtainStyledAttributes(typedValue.data, new int[]{R.attr.colorAccent});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }

    /**
     * Receives retry-button clicks registered through setOnButtonClick.
     */
    public interface OnButtonClickListener {
        void onButtonClick(ProgressView view);
    }
}
