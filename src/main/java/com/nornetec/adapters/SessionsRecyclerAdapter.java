/*
 * Binds a list of sessions to grid tiles showing nickname, thumbnail, elite badge and an optional
 * country flag, then looks up each session's chat on a background thread to mark unread messages.
 * onBindViewHolder fills the holder at once, stores the session on it, and later sets hasChat and
 * posts the unread styling back through a Handler. The holder's click handler reads those two
 * fields to choose which screen to open. Until the lookup finishes, hasChat keeps the holder's
 * last value, false for a new holder.
 */
package com.nornetec.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nornetec.AppContext;
import com.nornetec.ChatActivity;
import com.nornetec.ParticipantActivity;
import com.nornetec.R;
import com.nornetec.SubscribeActivity;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Session;

import java.util.ArrayList;

/**
 * Adapter for a plain grid of session tiles, the same tiles SessionGroupsRecyclerAdapter shows
 * under its headers.
 */
public class SessionsRecyclerAdapter extends RecyclerView.Adapter<SessionsRecyclerAdapter.GridViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and binding see the caller's list as it
     * changes.
     */
    private ArrayList<Session> mDataSet;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * When false, every tile hides its flag whatever the session's country.
     */
    private boolean mShowFlags;
    private Handler mHandler;

    /**
     * Resolved once in the constructor: RED borders a tile with unread messages, GREY any other.
     */
    private int RED;
    private int GREY;

    // Provide a suitable constructor (depends on the kind of dataset)
    public SessionsRecyclerAdapter(Context context, ArrayList<Session> data, boolean showFlags) {
        this.mInflater = LayoutInflater.from(context);
        this.mDataSet = data;
        this.mContext = context;
        this.mShowFlags = showFlags;
        this.RED = context.getResources().getColor(R.color.app_color_red);
        this.GREY = context.getResources().getColor(R.color.app_color_cc);
        // Built on the main thread, so the posted view updates run there.
        this.mHandler = new Handler();
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.session_grid_item, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridViewHolder viewHolder, int position) {
        final Session session = mDataSet.get(position);

        // Kept for onClick, which passes this session to the screen it opens.
        viewHolder.participant = session;
        viewHolder.textView.setText(session.getNickname());

        // Glide loads only when a center-tagged media exists with a non-empty thumb; otherwise the
        // grey circle is set directly, which also replaces any image left from the holder's
        // previous session.
        if (session.getDefaultMedia() != null && !TextUtils.isEmpty(session.getDefaultMedia().getThumb())) {
            Glide.with(mContext)
                    .load(session.getDefaultMedia().getThumb())
                    .placeholder(R.drawable.bg_grey_circle_cc)
                    .animate(android.R.anim.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.imageView);
        } else {
            viewHolder.imageView.setImageResource(R.drawable.bg_grey_circle_cc);
        }

        // INVISIBLE keeps the badge's space in the layout whether or not it shows.
        viewHolder.badgeView.setVisibility(session.isElite() ? View.VISIBLE : View.INVISIBLE);

        // A flag needs both mShowFlags and a country; its placeholder is transparent, so nothing
        // shows while it loads.
        if (mShowFlags && session.getCountry() != null) {
            viewHolder.flagView.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(session.getCountry().getCountryFlag())
                    .placeholder(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)))
                    .animate(android.R.anim.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(viewHolder.flagView);
        } else {
            viewHolder.flagView.setVisibility(View.GONE);
        }

        // Every bind looks the chat up again, so notifyDataSetChanged after a new message redraws
        // the unread border and dot.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Finds the chat between the signed-in session, read from DataStore, and this
                // tile's session.
                Chat chat = AppContext.getAppDatabase().chatDao().getByParticipantId(
                        DataStore.getSession(mContext).getSessionId(),
                        session.getSessionId());
                // Set before the post, so clicks after the lookup use the current answer.
                viewHolder.hasChat = (chat != null);
                // Unread means a chat exists with a positive new-message count; no chat counts as
                // none.
                final boolean newMessages = chat != null && chat.getNewMessages() > 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set on every bind, so a recycled tile loses the previous session's red
                        // border and dot.
                        viewHolder.imageView.setBorderColor(newMessages ? RED : GREY);
                        viewHolder.dotView.setVisibility(newMessages ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Session participant;
        public boolean hasChat;
        public TextView textView;
        public CircularImageView imageView;
        public ImageView dotView, badgeView;
        public ImageView flagView;

        public GridViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.text);
            imageView = view.findViewById(R.id.image);
            dotView = view.findViewById(R.id.dot);
            flagView = view.findViewById(R.id.flag);
            badgeView = view.findViewById(R.id.elite);
            // Both start hidden: binding shows the flag when needed, and the posted update shows
            // the dot.
            dotView.setVisibility(View.GONE);
            flagView.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        // Same order as a grouped tile: an existing chat opens first, then non-members are sent
        // to subscribe for elite sessions, then the profile opens if there is a default media.
        @Override
        public void onClick(View view) {
            if (hasChat) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.setAction(ChatActivity.ACTION_CLEAR_CHAT_AND_STAY);
                // The session goes as EXTRA_OBJECT2 here but as EXTRA_OBJECT1 for
                // ParticipantActivity.
                intent.putExtra(BundleExtra.EXTRA_OBJECT2, participant);
                mContext.startActivity(intent);
            } else if (!SubscriptionStore.getInstance().isEliteMember() && participant.isElite()) {
                SubscribeActivity.startElite(mContext);
            } else if (participant.getDefaultMedia() != null) {
                // A tile with no chat, no elite lock and no center media falls through every
                // branch and ignores the click.
                Intent intent = new Intent(mContext, ParticipantActivity.class);
                intent.putExtra(BundleExtra.EXTRA_OBJECT1, participant);
                mContext.startActivity(intent);
            }
        }
    }
}
