/*
 * Fills chat rows from a list of Chat objects held by reference, so the rows show the caller's
 * list once the caller notifies the adapter. onBindViewHolder writes the nickname, last message,
 * time, unread count and picture into a ListViewHolder and stores the Chat on it. A tap tells the
 * optional ItemClickListener and then opens ChatActivity with that Chat. A long press goes to the
 * listener, which decides whether it was consumed.
 */
package com.nornetec.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nornetec.ChatActivity;
import com.nornetec.R;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Chat;
import com.nornetec.utils.TimeUtils;

import java.util.List;

/**
 * Adapter
 */
public class ChatsRecyclerAdapter extends RecyclerView.Adapter<ChatsRecyclerAdapter.ListViewHolder> {

    /**
     * The caller's list, not a copy; it may be null, which getItemCount treats as empty.
     */
    private List<Chat> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Used to start Glide loads and ChatActivity from the rows.
     */
    private Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ChatsRecyclerAdapter(Context context, List<Chat> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        View view = mInflater.inflate(R.layout.chats_list_item, parent, false);
        return new ListViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        Chat chat = mData.get(position);
        // Kept on the holder so clicks hand over the Chat bound to this row, even after recycling
        // rebinds it.
        holder.chat = chat;
        holder.nicknameView.setText(chat.getNickname());
        holder.messageView.setText(chat.getLastMessage());
        // Times are stored in seconds.
        holder.timeView.setText(TimeUtils.getTimeStr(chat.getLastMessageTime()));
        // Shown only for counts above zero: 3 shows "3", while 0 hides the badge; the text is set
        // either way.
        holder.countView.setVisibility(chat.getNewMessages() > 0 ? View.VISIBLE : View.GONE);
        holder.countView.setText(String.valueOf(chat.getNewMessages()));

        // The presence check uses getThumb, while the load uses getFullThumb.
        if (!TextUtils.isEmpty(chat.getThumb())) {
            // The placeholder shows until the image arrives; SOURCE disk caching keeps the
            // downloaded original, and Glide cancels the previous load on this view when it is
            // reused.
            Glide.with(mContext)
                    .load(chat.getFullThumb())
                    .placeholder(R.drawable.bg_grey_circle_cc)
                    .animate(android.R.anim.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.imageView);
        } else {
            // Set directly so a recycled row does not keep another chat's picture.
            holder.imageView.setImageResource(R.drawable.bg_grey_circle_cc);
        }
    }

    // A null list from the database shows as empty.
    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    // allows clicks events to caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        /**
         * Also receives the row's Chat; its return value becomes onLongClick's result, where true
         * means the press was handled.
         */
        boolean onLongClick(View view, int position, Chat chat);
    }

    /**
     * Inner, not static, so it reads the adapter's current click listener and context.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public Chat chat;
        public CircularImageView imageView;
        public TextView nicknameView, messageView, timeView, countView;

        public ListViewHolder(View view) {
            super(view);
            // Views are looked up once per created row and reused on each bind.
            imageView = view.findViewById(R.id.image);
            nicknameView = view.findViewById(R.id.text);
            messageView = view.findViewById(R.id.message);
            timeView = view.findViewById(R.id.time);
            countView = view.findViewById(R.id.count);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
                // removed or before a pending data change is laid out.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
            // The chat opens on every tap, after the listener runs.
            Intent intent = new Intent(mContext, ChatActivity.class);
            // The Chat goes into the intent as an extra, so it must be Parcelable or Serializable.
            intent.putExtra(BundleExtra.EXTRA_OBJECT1, chat);
            mContext.startActivity(intent);
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) {
                return mClickListener.onLongClick(view, getAdapterPosition(), chat);
            }
            // With no listener, the long press is not consumed.
            return false;
        }
    }
}
