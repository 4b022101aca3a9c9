/*
 * Shows Photo items in RecyclerView cells and narrows them by tag text. The adapter keeps two
 * lists: mImages is the full set from the constructor, and mImagesFiltered is what the
 * RecyclerView displays. The Filter builds a subset from mImages, and publishResults swaps that
 * subset in and redraws. Each cell shows a duration, a thumbnail loaded by Glide, a "new" label
 * for recently created photos and a diamond icon for locked photos, and it passes taps to the
 * Listener.
 */
package com.gallavel.anime.widget.view.activity.photolist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.card.MaterialCardView;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.core.model.Photo;
import com.gallavel.anime.widget.util.Constants;
import com.gallavel.anime.widget.util.LogDebug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PhotoListAdapter extends RecyclerView.Adapter<PhotoListAdapter.ViewHolder> implements Filterable {

    private final String TAG = getClass().getSimpleName();

    /**
     * Both lists start as the same reference, and an empty query restores that sharing, so a
     * filter never changes the full set.
     */
    private ArrayList<Photo> mImages;
    private ArrayList<Photo> mImagesFiltered;
    private Listener mListener;

    public PhotoListAdapter(ArrayList<Photo> images, Listener listener) {
        mImages = images;
        mImagesFiltered = images;
        mListener = listener;
    }

    /**
     * Receives the photo a cell currently shows. When the listener is null, taps are ignored.
     */
    public interface Listener {
        void OnItemClick(Photo photo);
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<Photo> imagesFiltered;
                // An empty query returns the full list itself without copying it.
                if (charString.isEmpty()) {
                    imagesFiltered = mImages;
                } else {
                    ArrayList<Photo> filteredList = new ArrayList<>();

                    // A match is a substring of the tags. For example, the query "Cat" matches
                    // tags "black cat, night" because both sides are lowercased.
                    for (Photo row : mImages) {

                        LogDebug.d(TAG, "tags: " + row.getTags());

                        // case-insensitive match on the photo tags
                        if (row.getTags().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    imagesFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = imagesFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of Photo in
                // values.
                mImagesFiltered = (ArrayList<Photo>) results.values;

                // refresh the list with filtered data
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_photo_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, so every position that bind receives indexes into
        // mImagesFiltered.
        return mImagesFiltered.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView tvDuration;
        MaterialCardView labelNew;
        ImageView icDiamond;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image);
            tvDuration = view.findViewById(R.id.tv_duration);
            labelNew = view.findViewById(R.id.label_new);
            icDiamond = view.findViewById(R.id.ic_diamond);
        }

        /**
         * Everything runs inside a try with an empty catch, so a failure stops binding partway and
         * leaves the cell in whatever state it had reached.
         */
        public void bind(int position) {
            try {
                final Photo item = mImagesFiltered.get(position);

                // Only photos with a recent creation date show the "new" label.
                if (item.getCreated() != null) {
                    // Constants.FORMAT_DATE must match the text of getCreated(). Otherwise parse
                    // throws ParseException, dateCreated stays null and the label is hidden.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.FORMAT_DATE);
                    Date current = new Date();

                    // photos created within the last two days are labelled as new
                    Date twoDaysBefore = new Date(current.getTime() - 172800000L);
                    Date dateCreated = null;
                    try {
                        dateCreated = dateFormat.parse(item.getCreated());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // For example, a photo created one day ago is after the cutoff and shows the
                    // label, while one created three days ago does not.
                    if (dateCreated != null && dateCreated.after(twoDaysBefore)) {
                        labelNew.setVisibility(View.VISIBLE);
                    } else {
                        labelNew.setVisibility(View.GONE);
                    }
                } else {
                    labelNew.setVisibility(View.GONE);
                }

                // Only a lock value of exactly 1 shows the diamond. Every other value hides it.
                if (item.getLock() == 1) {
                    icDiamond.setVisibility(View.VISIBLE);
                } else {
                    icDiamond.setVisibility(View.GONE);
                }

                tvDuration.setText(item.getDuration());

                // The listener is replaced on every bind, so a recycled cell always reports the
                // photo it shows now, captured in the final item.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LogDebug.d(TAG, "click: " + item.getTags() + " " + item.getThumbnail() + " " + item.getPath());
                        if(mListener != null) {
                            mListener.OnItemClick(item);
                        }

                    }
                });

                // centerCrop fills the cell, and AUTOMATIC lets Glide decide which data to keep in
                // its disk cache.
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

                // Glide is tied to the cell's context, and the crossfade fades each thumbnail in
                // as it loads.
                Glide.with(itemView.getContext())
                        .load(item.getThumbnail())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options)
                        .into(imageView);
            } catch (Exception ex) {
            }
        }
    }

}
