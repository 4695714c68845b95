/*
 * Lists favourite Session objects with nickname, status and the default media's thumbnail. It uses
 * the caller's ArrayList directly, so remove changes that list too. Each bound holder keeps its
 * Session. A tap first informs the optional ItemClickListener, then either sends users without
 * elite membership to the elite subscription screen for elite sessions or opens
 * ParticipantActivity. A long press is passed to the listener, and remove deletes a row and tells
 * the RecyclerView so it animates out.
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
import com.nornetec.ParticipantActivity;
import com.nornetec.R;
import com.nornetec.SubscribeActivity;
import com.nornetec.data.cache.SubscriptionStore;
import com.nornetec.data.content.BundleExtra;
import com.nornetec.data.models.Session;

import java.util.ArrayList;

/**
 * Adapter
 */
public class FavoritesRecyclerAdapter extends RecyclerView.Adapter<FavoritesRecyclerAdapter.ListViewHolder> {

    /**
     * Shared with the caller; it must not be null, since getItemCount reads its size without a
     * check.
     */
    private ArrayList<Session> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)
    public FavoritesRecyclerAdapter(Context context, ArrayList<Session> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.favorites_list_item, parent, false);
        return new ListViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        Session session = mData.get(position);
        holder.session = session;
        holder.textView.setText(session.getNickname());
        holder.statusView.setText(session.getStatus());

        // A load needs both the default media and its thumb; otherwise the placeholder is set
        // directly so a recycled row drops its old picture.
        if (session.getDefaultMedia() != null && !TextUtils.isEmpty(session.getDefaultMedia().getThumb())) {
            // Loads getThumb as it is, unlike the chat list, which loads getFullThumb.
            Glide.with(mContext)
                    .load(session.getDefaultMedia().getThumb())
                    .placeholder(R.drawable.bg_grey_circle_cc)
                    .animate(android.R.anim.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.bg_grey_circle_cc);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * position must be in range, or ArrayList throws IndexOutOfBoundsException. With 3 items,
     * remove(1) drops the middle one, and the last item shifts to index 1.
     */
    public void remove(int position) {
        mData.remove(position);
        // Called after the list change, so the RecyclerView's count matches getItemCount; only the
        // removed row animates out, and the others are not rebound.
        notifyItemRemoved(position);
    }

    // allows clicks events to caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        /**
         * Also receives the row's Session; its result is what onLongClick returns.
         */
        boolean onLongClick(View view, int position, Session session);
    }

    /**
     * Inner class, so each tap reads the adapter's current listener and context.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public Session session;
        public CircularImageView imageView;
        public TextView textView, statusView;

        public ListViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            textView = view.findViewById(R.id.text);
            statusView = view.findViewById(R.id.status);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is pending
                // removal, for example right after remove.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
            // Same rule as a session tile: non-members are sent to subscribe for elite sessions,
            // and a profile opens only if the session has a default media.
            if (!SubscriptionStore.getInstance().isEliteMember() && session.isElite()) {
                // Membership is read from SubscriptionStore at tap time, so a change applies
                // without rebinding.
                SubscribeActivity.startElite(mContext);
            } else if (session.getDefaultMedia() != null) {
                // Reached only when there is a default media; when it is null, as for a member
                // tapping a session with none, the tap does nothing beyond the listener call.
                Intent intent = new Intent(mContext, ParticipantActivity.class);
                // The Session is passed as an extra, so it must be Parcelable or Serializable.
                intent.putExtra(BundleExtra.EXTRA_OBJECT1, session);
                mContext.startActivity(intent);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) {
                return mClickListener.onLongClick(view, getAdapterPosition(), session);
            }
            // Not consumed when no listener is set.
            return false;
        }
    }
}
