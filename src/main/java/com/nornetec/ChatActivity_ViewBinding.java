/*
 * Connects a chat screen's views to a ChatActivity's fields and sends their touch and click events
 * to its handler methods, then undoes all of that on unbind. The one-argument constructor uses the
 * window's decor view as the search root and passes it to the two-argument one. That constructor
 * looks up each required id, casts the view to the field's type, and keeps the four views that get
 * listeners in its own fields so unbind can detach them later. unbind works once only: it nulls
 * the stored target first, so a second call throws.
 */
package com.nornetec;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mikhaellopez.circularimageview.CircularImageView;

public class ChatActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind and null afterwards, which is how a repeated unbind is detected.
     */
    private ChatActivity target;

    /**
     * Kept apart from the target's fields so unbind can clear every listener, including those on
     * the three views the activity has no field for.
     */
    private View sendButtonView;
    private View moreButtonView;
    private View participantHeaderView;
    private View attachButtonView;

    @UiThread
    public ChatActivity_ViewBinding(ChatActivity target) {
        // Searches the whole window, so the activity's content view must already be set when this
        // runs.
        this(target, target.getWindow().getDecorView());
    }

    @SuppressLint("ClickableViewAccessibility")
    @UiThread
    public ChatActivity_ViewBinding(final ChatActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent or the view has another type, so the
        // layout must contain all of these ids.
        target.mNicknameView = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'mNicknameView'", AppCompatTextView.class);
        target.mStatusView = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatusView'", AppCompatTextView.class);
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", CircularImageView.class);
        target.mEyeView = Utils.findRequiredViewAsType(source, R.id.eye_button, "field 'mEyeView'", AppCompatImageButton.class);
        target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", AppCompatEditText.class);
        // The send button needs both a field and a listener, so it is found once as a plain View,
        // then cast for the field and reused for the listener.
        view = Utils.findRequiredView(source, R.id.send_button, "field 'mSendButton' and method 'onSendTouch'");
        target.mSendButton = Utils.castView(view, R.id.send_button, "field 'mSendButton'", FrameLayout.class);
        sendButtonView = view;
        // Uses a touch listener, so onSendTouch gets the raw MotionEvent, and its return value
        // tells the framework whether the event was consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View p0, MotionEvent p1) {
                return target.onSendTouch(p0, p1);
            }
        });
        target.mSendView = Utils.findRequiredViewAsType(source, R.id.send_icon, "field 'mSendView'", AppCompatImageView.class);
        // Bound as a plain View because no narrower type is asked for.
        target.mTextInput = Utils.findRequiredView(source, R.id.text_input, "field 'mTextInput'");
        target.mVoiceInput = Utils.findRequiredView(source, R.id.voice_input, "field 'mVoiceInput'");
        target.mVoiceTimeView = Utils.findRequiredViewAsType(source, R.id.voice_counter, "field 'mVoiceTimeView'", AppCompatTextView.class);
        target.mVoiceIcon = Utils.findRequiredViewAsType(source, R.id.voice_icon, "field 'mVoiceIcon'", ImageView.class);
        target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.delete_button, "field 'mDeleteButton'", AppCompatTextView.class);
        target.mSendLabel = Utils.findRequiredViewAsType(source, R.id.send_label, "field 'mSendLabel'", AppCompatTextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.more_button, "method 'onMoreClick'");
        moreButtonView = view;
        // The debouncing listener ignores a click that arrives before the previous one has been
        // handled, so a quick double tap calls onMoreClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onMoreClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.participant_header, "method 'onParticipantClick'");
        participantHeaderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onParticipantClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.attach_button, "method 'onAttachClick'");
        attachButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onAttachClick();
            }
        });

    }

    @Override
    @CallSuper
    public void unbind() {
        ChatActivity target = this.target;
        // A second call fails loudly instead of nulling fields and listeners again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Cleared before the field work, so the guard above catches any later call.
        this.target = null;

        // After these lines the activity no longer references views from the bound hierarchy.
        target.mNicknameView = null;
        target.mStatusView = null;
        target.mImageView = null;
        target.mEyeView = null;
        target.mMessageView = null;
        target.mSendButton = null;
        target.mSendView = null;
        target.mTextInput = null;
        target.mVoiceInput = null;
        target.mVoiceTimeView = null;
        target.mVoiceIcon = null;
        target.mDeleteButton = null;
        target.mSendLabel = null;
        target.mRecyclerView = null;
        target.mProgressBar = null;

        // The anonymous listeners capture the target, so they are detached before the stored views
        // are dropped.
        sendButtonView.setOnTouchListener(null);

        sendButtonView = null;
        moreButtonView.setOnClickListener(null);
        moreButtonView = null;
        participantHeaderView.setOnClickListener(null);
        participantHeaderView = null;
        attachButtonView.setOnClickListener(null);
        attachButtonView = null;



    }
}
