/*
 * Drives a RecyclerView of photo URLs with one add cell at the end. getItemCount includes that
 * cell only while files holds fewer than max entries, and getItemViewType marks position
 * files.size() as the add cell. Both kinds use the item_image layout, whose root is the ImageView
 * itself. Every tap goes to one OnItemClickListener, which is called without a null check and so
 * must be set first.
 */
package com.example.orangebird.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.orangebird.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Photo grid of uploaded file URLs, followed by an add cell while fewer than max are held.
 * Tapping the add cell asks for a photo; a long press on a photo reports its position.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_ADD = 1;
    /**
     * Held by reference; the caller changes it and must notify the adapter so the counts follow.
     */
    private List<String> files;
    private Context context;
    private int max;
    private OnItemClickListener onItemClickListener;

    public ImageAdapter(List<String> files, Context context, int max) {
        this.files = files;
        this.context = context;
        this.max = max;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // With max 3, two files give three cells (two photos and the add cell), and three files
        // give three photos with no add cell.
        return files.size() < max ? files.size() + 1 : files.size();
    }

    @Override
    public int getItemViewType(int position) {
        // When the list is full, no position equals files.size(), so the add cell never appears.
        return position == files.size() ? TYPE_ADD : TYPE_PHOTO;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types use the same layout; only the bind step differs.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A holder can move between the two kinds, so both listeners are set on every bind.
        if (getItemViewType(position) == TYPE_ADD) {
            // Cancels a pending photo load so that it cannot replace the add icon after it is set.
            Picasso.with(context).cancelRequest(holder.ivImage);
            holder.ivImage.setImageResource(R.drawable.zp);
            holder.ivImage.setOnClickListener(v -> onItemClickListener.onTakePhotoClick());
            holder.ivImage.setOnLongClickListener(null);
        } else {
            Picasso.with(context).load(files.get(position)).into(holder.ivImage);
            holder.ivImage.setOnClickListener(null);
            holder.ivImage.setOnLongClickListener(v -> {
                // The position is read when the long press happens, so it stays current after
                // earlier items are removed.
                onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                return true;
            });
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated root is cast directly, so the root of item_image must be an ImageView.
            ivImage = (ImageView) itemView;
        }
    }

    public interface OnItemClickListener {
        void onTakePhotoClick();

        void onItemLongClick(View view, int position);
    }
}
