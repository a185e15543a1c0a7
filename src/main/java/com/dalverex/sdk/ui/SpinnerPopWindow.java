/*
 * Wraps a ListView in a popup. Row taps go straight to the caller's item listener. A delete tap
 * hands the position and this same list object to the remove listener, then redraws. The adapter
 * reads the list live, so the rows after a delete show whatever the listener did to the list.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalverex.Jp.Listeners.RemoveUserinfoListner;
import com.dalverex.Jp.utils.MResource;

import app.pair.StringPair;

import java.util.List;

/**
 * 账号下拉列表：each row shows a saved account and a delete control.
 */
public class SpinnerPopWindow<T> extends PopupWindow {
    private final Activity activity;
    /**
     * Declared with T, but every element is cast to StringPair when shown, so the list must hold
     * StringPair values.
     */
    private final List<T> list;
    private final RemoveUserinfoListner removeListener;
    private final BaseAdapter adapter;

    public SpinnerPopWindow(Activity activity, List<T> list, AdapterView.OnItemClickListener itemClickListener, RemoveUserinfoListner removeListener) {
        super(activity);
        this.activity = activity;
        this.list = list;
        this.removeListener = removeListener;
        adapter = new AccountAdapter();
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background together with outside-touchable lets a tap outside close the popup, and
        // focusable lets it take the back key.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    private class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list shows no rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and its delete listener is set again below, so the
            // listener carries the row's current position.
            View row = convertView != null ? convertView : LayoutInflater.from(activity)
                    .inflate(MResource.getIdByName(activity, "layout", "item_spinner_account"), parent, false);
            TextView account = row.findViewById(MResource.getIdByName(activity, "id", "tv_account"));
            account.setText(((StringPair) list.get(position)).getFirst());
            row.findViewById(MResource.getIdByName(activity, "id", "tv_delete_account")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeListener.removeuserinfosuccess(position, (List<StringPair>) list);
                    // Refreshes after the listener returns: a list of 3 with index 1 removed by
                    // the listener redraws as 2 rows.
                    notifyDataSetChanged();
                }
            });
            return row;
        }
    }
}
