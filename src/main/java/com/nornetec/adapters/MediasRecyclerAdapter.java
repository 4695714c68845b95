package com.nornetec.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nornetec.MediaActivity;
import com.nornetec.R;
import com.nornetec.data.models.Media;

import java.util.ArrayList;

/**
 * Adapter
 */
public class MediasRecyclerAdapter extends RecyclerView.Adapter<MediasRecyclerAdapter.GridViewHolder> {

    /**
     * Items are read by position straight from this list, so changes to it need a matching notify
     * call before the next layout pass.
     */
    private ArrayList<Media> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;

    // Provide a suitable constructor (depends on the kind of dataset)
    public MediasRecyclerAdapter(Context context, ArrayList<Media> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = mInflater.inflate(R.layout.media_grid_item, parent, false);
        return new GridViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final GridViewHolder holder, int position) {
        final Media media = mData.get(position);
        // The media is stored on every bind so a click previews the item this holder currently
        // shows, not one it showed before recycling.
        holder.mMedia = media;
        // A recycled holder may still be loading its earlier item's picture, which would land here.
        Glide.clear(holder.imageView);
        if (media.isAudio()) {
            holder.imageView.setImageResource(R.drawable.ic_send_voice_white_48dp);
        }
        else if (media.isImage() && !TextUtils.isEmpty(media.getUrl())) {
            // SOURCE caches the original download rather than the resized result, so one cached
            // copy serves every target size.
            Glide.with(mContext)
                    .load(media.getUrl())
                    .placeholder(R.drawable.bg_red_rounded_corners)
                    .animate(android.R.anim.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.imageView);
        }
        else {
            holder.imageView.setImageDrawable(null);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the media's string form, not the model itself.
     */
    public String getItem(int id) {
        return mData.get(id).toString();
    }

    // allows clicks events to caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public Media mMedia;
        public TextView textView;
        public ImageView imageView;

        public GridViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.text);
            imageView = view.findViewById(R.id.image);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener is optional; the preview below starts whether or not one is set.
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
            // The preview opens after the listener runs, on every click.
            MediaActivity.startPreview(mContext, mMedia);
        }
    }

}
