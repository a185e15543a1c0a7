/*
 * Shows a flat mixed list in which each Inventory is a clickable group row and every other element
 * is an Item row. Each type has its own layout and text id, both found by name. A group tap
 * reports to the listener and then flips the group's enabled flag. The adapter itself inserts or
 * removes no rows.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.Listeners.ClickCategoryListener;
import com.dalverex.Jp.utils.MResource;

import app.model.Inventory;
import app.model.Item;

import java.util.List;

/**
 * 客服问题列表：group rows (Inventory) and, under an open group, its answer rows (Item).
 */
public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.RowHolder> {
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_ITEM = 1;
    private final List<Object> rows;
    private final ClickCategoryListener listener;
    private final Activity activity;

    public FaqAdapter(List<Object> rows, ClickCategoryListener listener, Activity activity) {
        this.rows = rows;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not an Inventory is cast to Item when bound, so the list may hold
        // only these two types.
        return rows.get(position) instanceof Inventory ? TYPE_GROUP : TYPE_ITEM;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String layout = viewType == TYPE_GROUP ? "item_faq_group" : "item_faq_item";
        View view = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", layout), parent, false);
        return new RowHolder(view, viewType == TYPE_GROUP ? "tv_faq_group" : "tv_faq_item");
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof Inventory) {
            final Inventory group = (Inventory) row;
            holder.text.setText(group.getLabel());
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is passed before it flips, and the position is read at tap time so
                    // it stays right after rows above it change.
                    listener.click(group.getCount(), holder.getAdapterPosition(), group.isEnabled());
                    group.setEnabled(!group.isEnabled());
                }
            });
        } else {
            holder.text.setText(((Item) row).getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(View itemView, String textId) {
            super(itemView);
            // The holder is an inner class so it can reach the activity for the name lookup.
            text = itemView.findViewById(MResource.getIdByName(activity, "id", textId));
        }
    }
}
