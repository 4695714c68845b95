/*
 * Shows session groups as one flat grid in which each group becomes a header row followed by at
 * most getCount() of its sessions. The constructor flattens the groups into RecyclerItem entries
 * holding a view type and indexes, and getItemViewType, onCreateViewHolder and onBindViewHolder
 * all read those entries, so the row layout is fixed when the adapter is built. Binding a session
 * also starts a background database lookup of its chat, whose result is posted back to the main
 * thread to color the avatar border, show the new-message dot and decide where a tap leads.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nornetec.AppContext;
import com.nornetec.ChatActivity;
import com.nornetec.ParticipantActivity;
import com.nornetec.R;
import com.nornetec.SessionsActivity;
import com.nornetec.SubscribeActivity;
import com.nornetec.data.cache.DataStore;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Chat;
import com.nornetec.data.models.Session;
import com.nornetec.data.models.SessionGroup;
import com.nornetec.fragments.SessionsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter
 */
public class SessionGroupsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Groups as passed in; every row resolves back into this list through its RecyclerItem
     * indexes.
     */
    private ArrayList<SessionGroup> mDataSet;
    /**
     * Flattened positions of the header rows, filled in the constructor; isHeader answers from
     * this list.
     */
    private List<Integer> mHeaderPositions;
    private ArrayList<RecyclerItem> mDataItems;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;
    /**
     * True only for the world type; it turns on country flags for items and is passed on to
     * SessionsActivity by the header's see-all button.
     */
    private boolean mShowFlags;
    private int mType;
    /**
     * Bound to the looper of the thread that builds the adapter, so results posted from the
     * background chat lookup run there.
     */
    private Handler mHandler;

    /**
     * Border colors are resolved once here, so each bind and each posted result reuses them
     * instead of reading resources again.
     */
    private int RED;
    private int GREY;

    // Provide a suitable constructor (depends on the kind of dataset)
    public SessionGroupsRecyclerAdapter(Context context, ArrayList<SessionGroup> data, int type) {
        this.mInflater = LayoutInflater.from(context);
        this.mDataSet = data;
        this.mContext = context;
        this.mType = type;
        this.mShowFlags = (type == SessionsFragment.TYPE_WORLD);
        this.RED = context.getResources().getColor(R.color.app_color_red);
        this.GREY = context.getResources().getColor(R.color.app_color_cc);
        this.mHandler = new Handler();

        // flatten groups into header items (type 1) followed by their visible sessions (type 2)
        mDataItems = new ArrayList<>();
        mHeaderPositions = new ArrayList<>();
        // For two groups, the first with 5 sessions and getCount() 3 and the second with 2
        // sessions and getCount() 4, this gives header 0 at position 0, sessions 0 to 2 at
        // positions 1 to 3, header 1 at 4, sessions 0 and 1 at 5 and 6, and header positions [0,
        // 4].
        for (int i=0; i < mDataSet.size(); i++) {
            SessionGroup sessionGroup = mDataSet.get(i);
            mDataItems.add(new RecyclerItem(i, 1, -1));
            mHeaderPositions.add(mDataItems.size() - 1);
            for (int j=0; j < sessionGroup.getSessions().size(); j++) {
                // Stops after getCount() sessions; a count of 0 or less leaves the group with only
                // its header, and a count above the list size just takes every session.
                if (j > sessionGroup.getCount() - 1) break;
                mDataItems.add(new RecyclerItem(j, 2, i));
            }
        }
    }

    /**
     * One flattened row: type 1 is a header whose index is the group index and whose groupIndex is
     * -1, and type 2 is a session whose index is its place within the group named by groupIndex.
     */
    public static class RecyclerItem {

        public int type;
        public int index;
        public int groupIndex;

        RecyclerItem(int index, int type, int groupIndex) {
            this.index = index;
            this.type = type;
            this.groupIndex = groupIndex;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The RecyclerItem type doubles as the view type, so onCreateViewHolder and
        // onBindViewHolder branch on the same values 1 and 2.
        return mDataItems.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = mInflater.inflate(R.layout.session_grid_header, parent, false);
            return new HeaderViewHolder(view);
        }
        else if (viewType == 2) {
            View view = mInflater.inflate(R.layout.session_grid_item, parent, false);
            return new GridViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        RecyclerItem recyclerItem = mDataItems.get(position);

        if (recyclerItem.type == 1) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            SessionGroup sessionGroup = mDataSet.get(recyclerItem.index);

            headerViewHolder.groupIndex = recyclerItem.index;
            headerViewHolder.sessionGroup = sessionGroup;
            headerViewHolder.textView.setText(sessionGroup.getTitle());
            // The see-all button shows only when the group has more sessions than it displays;
            // INVISIBLE rather than GONE keeps the button's space in the header either way.
            headerViewHolder.moreButton.setVisibility(sessionGroup.getSessionCount() > sessionGroup.getCount() ? View.VISIBLE : View.INVISIBLE);
        }
        else if (recyclerItem.type == 2) {
            final GridViewHolder viewHolder = (GridViewHolder) holder;
            // Resolves two indexes in turn: the group from groupIndex, then the session within
            // that group.
            final Session session = mDataSet.get(recyclerItem.groupIndex).getSessions().get(recyclerItem.index);

            // The holder remembers its session so the posted chat result can tell whether the
            // holder was rebound in the meantime.
            viewHolder.participant = session;
            viewHolder.textView.setText(session.getNickname());

            if (session.getDefaultMedia() != null && !TextUtils.isEmpty(session.getDefaultMedia().getThumb())) {
                Glide.with(mContext)
                        .load(session.getDefaultMedia().getThumb())
                        .placeholder(R.drawable.bg_grey_circle_cc)
                        .animate(android.R.anim.fade_in)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(viewHolder.imageView);
            }
            else {
                // Without a thumbnail the placeholder is set directly, and any load left from the
                // holder's earlier session cleared, so a recycled view does not keep another
                // session's image.
                Glide.clear(viewHolder.imageView);
                viewHolder.imageView.setImageResource(R.drawable.bg_grey_circle_cc);
            }

            viewHolder.badgeView.setVisibility(session.isElite() ? View.VISIBLE : View.INVISIBLE);

            // Flags load only for the world type and when a country is set; a transparent
            // placeholder is shown until the flag image arrives.
            if (mShowFlags && session.getCountry() != null) {
                viewHolder.flagView.setVisibility(View.VISIBLE);
                Glide.with(mContext)
                        .load(session.getCountry().getCountryFlag())
                        .placeholder(new ColorDrawable(ContextCompat.getColor(mContext, android.R.color.transparent)))
                        .animate(android.R.anim.fade_in)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(viewHolder.flagView);
            }
            else {
                viewHolder.flagView.setVisibility(View.GONE);
            }

            // The database is read on a background thread, and the view changes are posted to
            // mHandler because views may only be touched on the main thread. A holder rebound to
            // another session meanwhile ignores the result.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Looks up the chat between the signed-in session from DataStore and this
                    // participant, on AsyncTask's shared background executor rather than the main
                    // thread.
                    Chat chat = AppContext.getAppDatabase().chatDao().getByParticipantId(
                            DataStore.getSession(mContext).getSessionId(),
                            session.getSessionId());

                    // A chat with unread messages gets a red border and the dot; every other case,
                    // including no chat at all, posts a grey border with the dot hidden.
                    if (chat != null && chat.getNewMessages() > 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (viewHolder.participant != session) return;
                                viewHolder.hasChat = true;
                                viewHolder.imageView.setBorderColor(RED);
                                viewHolder.dotView.setVisibility(View.VISIBLE);
                                viewHolder.newMessages = true;
                            }
                        });
                    }
                    else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (viewHolder.participant != session) return;
                                // hasChat is true whenever a chat exists, even with no unread
                                // messages, so a tap on this session opens the chat rather than
                                // the profile.
                                viewHolder.hasChat = (chat != null);
                                viewHolder.imageView.setBorderColor(GREY);
                                viewHolder.dotView.setVisibility(View.GONE);
                                viewHolder.newMessages = false;
                            }
                        });
                    }
                }
            });
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts header rows and session rows together.
        return mDataItems.size();
    }

    // allows clicks events to caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Answers from the header positions worked out in the constructor, using a linear contains
     * over that list.
     */
    public boolean isHeader(int position) {
        if (mHeaderPositions == null) {
            return false;
        }
        return mHeaderPositions.contains(position);
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Header row; only the see-all button reacts to taps, since the click listener is set on it
     * and not on the whole row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public int groupIndex;
        public TextView textView;
        public LinearLayout moreButton;
        public SessionGroup sessionGroup;

        public HeaderViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.text);
            moreButton = view.findViewById(R.id.see_all_btn);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }

            // The listener is told first; after that, the see-all button opens SessionsActivity
            // with the whole group and the flag setting.
            if (view.getId() == R.id.see_all_btn) {

                Intent intent = new Intent(mContext, SessionsActivity.class);
                intent.putExtra(BundleExtra.EXTRA_OBJECT1, sessionGroup);
                intent.putExtra(BundleExtra.EXTRA_BOOLEAN1, mShowFlags);
                mContext.startActivity(intent);

            }

        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set in onBindViewHolder; hasChat and newMessages are written only by the posted results
         * of the chat lookup.
         */
        public Session participant;
        public boolean hasChat;
        public boolean newMessages;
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
            // Dot and flag start hidden; the bind and the chat lookup turn them on when they are
            // needed.
            dotView.setVisibility(View.GONE);
            flagView.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }

            // Taps are routed in priority order: an existing chat opens ChatActivity; otherwise an
            // elite session tapped by a non-elite member opens the elite subscription screen;
            // otherwise the profile opens only when the session has default media, and nothing
            // opens when it has none.
            if (hasChat) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.setAction(ChatActivity.ACTION_CLEAR_CHAT_AND_STAY);
                intent.putExtra(BundleExtra.EXTRA_OBJECT2, participant);
                mContext.startActivity(intent);
            }
            else if (!SubscriptionStore.getInstance().isEliteMember() && participant.isElite()) {
                SubscribeActivity.startElite(mContext);
            }
            else {
                if (participant.getDefaultMedia() != null) {
                    Intent intent = new Intent(mContext, ParticipantActivity.class);
                    intent.putExtra(BundleExtra.EXTRA_OBJECT1, participant);
                    mContext.startActivity(intent);
                }
            }

        }
    }

}
