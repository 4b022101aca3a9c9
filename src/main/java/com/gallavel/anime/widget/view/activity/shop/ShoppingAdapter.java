/*
 * Binds product items to grid cards and filters them by search text. It keeps two lists: mItems
 * holds every product, and mItemsFiltered is what the grid shows. Both start as the same list, and
 * the Filter replaces mItemsFiltered with either mItems or a new list of matches before refreshing
 * the grid. Each card shows a thumbnail, name, optional price and sale label, and sends clicks to
 * Listener.OnExplore.
 */
package com.gallavel.anime.widget.view.activity.shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.czy1121.view.CornerLabelView;
import com.google.android.material.button.MaterialButton;
import com.gallavel.anime.widget.R;
import com.gallavel.anime.widget.config.ConfigManager;
import com.gallavel.anime.widget.shop.model.ItemSell;
import com.gallavel.anime.widget.util.LogDebug;

import java.util.ArrayList;

public class ShoppingAdapter extends RecyclerView.Adapter<ShoppingAdapter.ViewHolder> implements Filterable {
    private final String TAG = getClass().getSimpleName();

    public interface Listener {
        void OnExplore(ItemSell item);
    }

    /**
     * Full product list, only assigned in the constructor, so every filter pass starts from all
     * products.
     */
    private ArrayList<ItemSell> mItems = new ArrayList<>();
    /**
     * Currently shown subset; bound positions and the item count both come from this list.
     */
    private ArrayList<ItemSell> mItemsFiltered = new ArrayList<>();

    private Listener mListener;

    public ShoppingAdapter(ArrayList<ItemSell> items, Listener listener) {
        mItems = items;
        mItemsFiltered = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(mItemsFiltered.get(position));
    }

    @Override
    public int getItemCount() {
        return mItemsFiltered.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; Android runs performFiltering off the main thread and
        // publishResults on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<ItemSell> itemsFiltered;
                // An empty query shows the whole list again.
                if (charString.isEmpty()) {
                    itemsFiltered = mItems;
                } else {
                    ArrayList<ItemSell> filteredList = new ArrayList<>();
                    for (ItemSell row : mItems) {

                        // match on name or origin, ignoring case
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) || row.getOrigin().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    itemsFiltered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = itemsFiltered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swapping the list and calling notifyDataSetChanged redraws every card, since
                // positions from the previous subset no longer line up.
                mItemsFiltered = (ArrayList<ItemSell>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView featuredPhoto;
        TextView tvName, tvCost;
        CornerLabelView tvSale;
        MaterialButton tvExplore;

        public ViewHolder(View itemView) {
            super(itemView);
            featuredPhoto = itemView.findViewById(R.id.featured_photo);
            tvName = itemView.findViewById(R.id.tv_name);
            tvCost = itemView.findViewById(R.id.tv_cost);
            tvExplore = itemView.findViewById(R.id.btn_explore);
            tvSale = itemView.findViewById(R.id.tv_sale);
        }

        public void bind(final ItemSell item) {
            RequestOptions options = new RequestOptions()
                    .centerCrop();
            // The first photo URL is the card thumbnail, so each item needs at least one entry in
            // photos; centerCrop fills the image view.
            Glide.with(itemView.getContext())
                    .load(item.getPhotos().get(0))
                    .apply(options)
                    .into(featuredPhoto);

            tvName.setText(item.getName());

            // The price shows only when the shop config enables it; otherwise the cost view is
            // removed from the layout.
            if(ConfigManager.getInstance().getShopping().isShowPrice()) {
                tvCost.setVisibility(View.VISIBLE);
                tvCost.setText(item.getCost());
            } else {
                tvCost.setVisibility(View.GONE);
            }

            LogDebug.i(TAG, "item_sale: " + item.getSale());
            // The corner label is hidden only when sale is exactly "0%"; any other text, such as
            // "20%", is shown on the label.
            if("0%".equals(item.getSale())) {
                tvSale.setVisibility(View.GONE);
            } else {
                tvSale.setVisibility(View.VISIBLE);
                tvSale.setText1(item.getSale());
            }


            // The name, photo and explore button all fire the same callback with the bound item;
            // the listener decides what follows.
            tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.OnExplore(item);
                }
            });

            featuredPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.OnExplore(item);
                }
            });

            tvExplore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.OnExplore(item);
                }
            });

        }
    }

}
