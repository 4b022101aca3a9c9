/*
 * Binds stored widgets to list rows: a coloured card with a name, a lock icon, a remove button and
 * a row of preview images, plus text search. The constructor points both the full list and the
 * shown list at the same ArrayList. getFilter's performFiltering picks matches from the full list,
 * and publishResults swaps the shown list and redraws. getItemCount and bind read only the shown
 * list, so the positions given to the listener are indexes into the filtered results. Every tap is
 * forwarded to OnItemEventListener, which holds all the actions.
 */
package com.gallavel.anime.widget.view.activity.widgetlist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.card.MaterialCardView;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.core.model.MyWidget;
import com.gallavel.anime.widget.util.LogDebug;

import java.util.ArrayList;

public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.ViewHolder> implements Filterable {
    private final String TAG = getClass().getSimpleName();
    /**
     * The shown list. The empty list it starts with is replaced in the constructor by the very
     * same reference as mWidgets, so no copy is made.
     */
    private ArrayList<MyWidget> mWidgetsFiltered = new ArrayList<>();
    /**
     * The full list. Every search runs against it, and nothing in this class replaces it.
     */
    private ArrayList<MyWidget> mWidgets;
    private OnItemEventListener mListener;
    /**
     * Card backgrounds cycle by position: position 7 gives 7 % 5 = 2, which is #FFE2DF.
     */
    private final String[] COLORS = {"#FFEA96","#D9EEFF","#FFE2DF","#ECE6DD","#ACF0FA"};

    public WidgetAdapter(ArrayList<MyWidget> widgets, OnItemEventListener listener) {
        LogDebug.d(TAG, "widget_size: " + widgets.size());
        mWidgetsFiltered = widgets;
        mWidgets = widgets;
        mListener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<MyWidget> widgetsFiltered;
                // An empty query restores the full list object itself rather than a filtered copy.
                if (charString.isEmpty()) {
                    widgetsFiltered = mWidgets;
                } else {
                    ArrayList<MyWidget> filteredList = new ArrayList<>();
                    for (MyWidget row : mWidgets) {

                        // match on widget name or category
                        if (row.getName().toLowerCase().contains(charString.toLowerCase())
                                || row.category.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    widgetsFiltered = filteredList;
                }

                // return FilterResults
                FilterResults filterResults = new FilterResults();
                filterResults.values = widgetsFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // By the Filter contract, performFiltering runs on a worker thread and
                // publishResults on the UI thread. The swap and the redraw therefore happen where
                // the RecyclerView can use them.
                mWidgetsFiltered = (ArrayList<MyWidget>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public WidgetAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_widget_list, parent, false);
        WidgetAdapter.ViewHolder viewHolder = new WidgetAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(WidgetAdapter.ViewHolder holder, int position) {
        // Marks the holder as not recyclable. bind appends preview images to previewLayout and
        // never removes any.
        holder.setIsRecyclable(false);

        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mWidgetsFiltered.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView btnLock;
        ImageView btnRemove;
        LinearLayout previewLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.tvName = itemView.findViewById(R.id.tv_name);
            this.btnLock = itemView.findViewById(R.id.btn_lock);
            this.btnRemove = itemView.findViewById(R.id.btn_remove);
            this.previewLayout = itemView.findViewById(R.id.img_preview);
        }

        /**
         * Reads the widget at position from the shown list. Both click handlers capture that
         * widget and that position.
         */
        public void bind(final int position) {
            final MyWidget widget = mWidgetsFiltered.get(position);
            // Only lock == 1 shows the lock icon, and every other value hides it.
            if (widget.lock == 1) {
                btnLock.setVisibility(View.VISIBLE);
            } else {
                btnLock.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.OnItemClick(widget, position);
                }
            });
            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.OnRemoveItem(widget, position);
                }
            });
            LogDebug.d(TAG, "widget_id:" + widget.getId() + " " + widget.getName());

            ((MaterialCardView) itemView).setCardBackgroundColor(Color.parseColor(COLORS[position % COLORS.length]));

            tvName.setText(widget.getName());

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            requestOptions.placeholder(R.mipmap.ic_launcher);
            LogDebug.d(TAG, "adapter_image_size: " + widget.widgets.size());
            // Image views are added only when previewLayout has fewer children than the widget has
            // images. Each new view gets width 0 and weight 1, so they share the row equally:
            // three images take a third each.
            if (previewLayout.getChildCount() < widget.widgets.size()) {
                for (int i = 0; i < widget.widgets.size(); i++) {
                    ImageView imgWg = new ImageView(itemView.getContext());

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f
                    );
                    imgWg.setLayoutParams(params);
                    previewLayout.addView(imgWg);

                    // Glide chooses the disk caching itself and shows the launcher icon until each
                    // image loads.
                    Glide.with(itemView.getContext()).load(widget.widgets.get(i).image).apply(requestOptions).into(imgWg);
                }
            }
        }
    }

    /**
     * Both callbacks get the tapped widget and its index in the filtered list, not in the full
     * list.
     */
    public interface OnItemEventListener {
        public void OnItemClick(MyWidget widget, int position);

        public void OnRemoveItem(MyWidget widget, int position);
    }
}
