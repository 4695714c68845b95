/*
 * Binds a list of chat messages into one row layout that holds both a received (grey) and a sent
 * (red) version of each bubble, and picks for each row which of them to show. onBindViewHolder
 * reads the Message at the position, stores it on the ListViewHolder, and switches the text,
 * eye-icon and media views on or off by two tests: whether the message was sent, and whether it is
 * an ISeeYou, media or plain text message. Clicks and long clicks on a row go back through the
 * single ItemClickListener with the row's adapter position and the bound Message. The list is held
 * by reference, not copied, so whoever changes it must also notify the adapter.
 */
package com.nornetec.adapters;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.nornetec.R;
import com.nornetec.data.models.Message;
import com.nornetec.utils.TimeUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Adapter
 */
public class MessagesRecyclerAdapter extends RecyclerView.Adapter<MessagesRecyclerAdapter.ListViewHolder> {

    /**
     * Backing list as passed to the constructor; getItemCount and getItem read it directly, so its
     * size decides the row count.
     */
    private List<Message> mData;
    private LayoutInflater mInflater;
    /**
     * Optional; both holder callbacks check it for null, so rows without a listener ignore taps
     * and report long presses as unhandled.
     */
    private ItemClickListener mClickListener;
    /**
     * Used for the Glide requests on sent images; the inflater comes from the same context.
     */
    private Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)
    public MessagesRecyclerAdapter(Context context, List<Message> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates the same layout whatever the viewType, because the sent and received
        // versions both live in it and are switched by visibility.
        View view = mInflater.inflate(R.layout.messages_list_item_new, parent, false);
        return new ListViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ListViewHolder holder, int position) {
        final Message message = mData.get(position);
        // The holder keeps the bound message so its click handlers can report it without looking
        // the list up again.
        holder.message = message;

        // Every branch below sets all eight switched views, not only the ones it shows, because a
        // recycled holder still carries the visibility chosen for its previous message; a holder
        // that last showed a received text would otherwise keep textView1 visible under a sent
        // media bubble.
        if (message.isSent()) {
            // ISeeYou messages show only the red eye icon and the time line, with no text.
            if (message.isISeeYou()) {
                holder.textView1.setVisibility(View.GONE);
                holder.textView2.setVisibility(View.GONE);
                holder.timeView1.setVisibility(View.GONE);
                holder.timeView2.setVisibility(View.VISIBLE);
                holder.imageView1.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.VISIBLE);
                holder.mediaView1.setVisibility(View.GONE);
                holder.mediaView2.setVisibility(View.GONE);
            }
            else if (message.isMedia()) {
                holder.textView1.setVisibility(View.GONE);
                holder.textView2.setVisibility(View.GONE);
                holder.timeView1.setVisibility(View.GONE);
                holder.timeView2.setVisibility(View.VISIBLE);
                holder.imageView1.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.GONE);
                holder.mediaView1.setVisibility(View.GONE);
                holder.mediaView2.setVisibility(View.VISIBLE);
                // Sent images load the media URL into the icon, center-cropped and then cut to a
                // circle, with the picture icon as placeholder; DiskCacheStrategy.SOURCE caches
                // the downloaded original rather than the transformed result.
                if (message.isImage()) {
                    holder.mediaIcon2.setImageResource(R.drawable.ic_chatmessage_picture);
                    holder.mediaText2.setText(R.string.picture_sent);
                    holder.mediaSubText2.setText(message.getMetaText());
                    Glide.with(mContext)
                            .load(message.getMediaUrl())
                            .placeholder(R.drawable.ic_chatmessage_picture)
                            .animate(android.R.anim.fade_in)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .bitmapTransform(new CenterCrop(mContext), new CropCircleTransformation(mContext))
                            .into(holder.mediaIcon2);
                }
                else if (message.isAudio()) {
                    // Setting the icon here also replaces any thumbnail left from a previous image
                    // bind, once that bind's unfinished load is cleared.
                    Glide.clear(holder.mediaIcon2);
                    holder.mediaIcon2.setImageResource(R.drawable.ic_chatmessage_audio);
                    holder.mediaText2.setText(R.string.voice_sent);
                    holder.mediaSubText2.setText(message.getMetaText());
                }
            }
            else {
                holder.textView1.setVisibility(View.GONE);
                holder.textView2.setVisibility(View.VISIBLE);
                holder.timeView1.setVisibility(View.GONE);
                holder.timeView2.setVisibility(View.VISIBLE);
                holder.imageView1.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.GONE);
                holder.mediaView1.setVisibility(View.GONE);
                holder.mediaView2.setVisibility(View.GONE);
                holder.textView2.setText(message.getMessage());
            }
            // For sent messages the time view also serves as a status line: STATUS_SENDING and
            // STATUS_ERROR replace the timestamp with a label, and only other statuses show the
            // formatted message time.
            if (message.getStatus() == Message.STATUS_SENDING) {
                holder.timeView2.setText(R.string.sending);
            }
            else if (message.getStatus() == Message.STATUS_ERROR) {
                holder.timeView2.setText(R.string.touch_resend);
            }
            else {
                holder.timeView2.setText(TimeUtils.getTimeStr(message.getMessageTime()));
            }
        }
        else {
            // Received messages mirror the sent branches using the grey views, the ones with
            // suffix 1.
            if (message.isISeeYou()) {
                holder.textView1.setVisibility(View.GONE);
                holder.textView2.setVisibility(View.GONE);
                holder.timeView1.setVisibility(View.VISIBLE);
                holder.timeView2.setVisibility(View.GONE);
                holder.imageView1.setVisibility(View.VISIBLE);
                holder.imageView2.setVisibility(View.GONE);
                holder.mediaView1.setVisibility(View.GONE);
                holder.mediaView2.setVisibility(View.GONE);
            }
            else if (message.isMedia()) {
                holder.textView1.setVisibility(View.GONE);
                holder.textView2.setVisibility(View.GONE);
                holder.timeView1.setVisibility(View.VISIBLE);
                holder.timeView2.setVisibility(View.GONE);
                holder.imageView1.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.GONE);
                holder.mediaView1.setVisibility(View.VISIBLE);
                holder.mediaView2.setVisibility(View.GONE);
                // Received media rows get a fixed icon and labels; no image is loaded into the
                // received icon.
                if (message.isImage()) {
                    holder.mediaIcon1.setImageResource(R.drawable.ic_chatmessage_picture);
                    holder.mediaText1.setText(R.string.picture_received);
                    holder.mediaSubText1.setText(message.getMetaText());
                }
                else if (message.isAudio()) {
                    holder.mediaIcon1.setImageResource(R.drawable.ic_chatmessage_audio);
                    holder.mediaText1.setText(R.string.voice_received);
                    holder.mediaSubText1.setText(message.getMetaText());
                }
            }
            else {
                holder.textView1.setVisibility(View.VISIBLE);
                holder.textView2.setVisibility(View.GONE);
                holder.timeView1.setVisibility(View.VISIBLE);
                holder.timeView2.setVisibility(View.GONE);
                holder.imageView1.setVisibility(View.GONE);
                holder.imageView2.setVisibility(View.GONE);
                holder.mediaView1.setVisibility(View.GONE);
                holder.mediaView2.setVisibility(View.GONE);
                holder.textView1.setText(message.getMessage());
            }
            // Received messages carry no sending status, so the grey time view always shows the
            // message time.
            holder.timeView1.setText(TimeUtils.getTimeStr(message.getMessageTime()));
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the Message itself; an id outside 0 to size-1 is rejected by the list's get.
     */
    public Message getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * The view passed here is the row's root view.
         */
        void onItemClick(View view, int position, Message message);
        /**
         * The returned value becomes the long-click result, so returning true consumes the press.
         */
        boolean onLongClick(View view, int position, Message message);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Suffix 1 views belong to the grey received bubble and suffix 2 to the red sent bubble,
         * as the ids looked up in the constructor show.
         */
        AppCompatTextView textView1, textView2, timeView1, timeView2;
        ImageView imageView1, imageView2;

        // -- MEDIA MESSAGES -- //

        View mediaView1, mediaView2;
        ImageView mediaIcon1, mediaIcon2;
        AppCompatTextView mediaText1, mediaText2, mediaSubText1, mediaSubText2, mediaAction1, mediaAction2;

        public Message message;

        public ListViewHolder(View view) {
            super(view);
            textView1 = view.findViewById(R.id.chat_message_grey);
            textView2 = view.findViewById(R.id.chat_message_red);
            timeView1 = view.findViewById(R.id.chat_message_grey_time);
            timeView2 = view.findViewById(R.id.chat_message_red_time);
            imageView1 = view.findViewById(R.id.chat_eye_grey);
            imageView2 = view.findViewById(R.id.chat_eye_red);

            // -- MEDIA MESSAGES -- //

            mediaView1 = view.findViewById(R.id.chat_message_media_grey);
            mediaView2 = view.findViewById(R.id.chat_message_media_red);
            mediaIcon1 = view.findViewById(R.id.chat_message_media_grey_icon);
            mediaIcon2 = view.findViewById(R.id.chat_message_media_red_icon);
            mediaText1 = view.findViewById(R.id.chat_message_media_grey_text);
            mediaText2 = view.findViewById(R.id.chat_message_media_red_text);
            mediaSubText1 = view.findViewById(R.id.chat_message_media_grey_subtext);
            mediaSubText2 = view.findViewById(R.id.chat_message_media_red_subtext);
            mediaAction1 = view.findViewById(R.id.chat_message_media_grey_action);
            mediaAction2 = view.findViewById(R.id.chat_message_media_red_action);

            // Both listeners sit on the whole row, so a press anywhere in it reaches onClick or
            // onLongClick.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row's removal
            // waits for layout; the message argument still names the bound message in that case.
            if (mClickListener != null) mClickListener.onItemClick(itemView, getAdapterPosition(), message);
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) {
                return mClickListener.onLongClick(view, getAdapterPosition(), message);
            }
            // Without a listener the long press is left unconsumed.
            return false;
        }
    }
}
