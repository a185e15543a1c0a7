/*
 * Shows a non-cancelable help dialog that lists three fixed question categories as collapsible
 * groups in a RecyclerView, with a contact line read from the qq entry of LoginMemory. The
 * question texts come from the account, pay and game entries that the floating menu saves from the
 * server, so they stay empty until that request has succeeded once. items is one flat list shared
 * with FaqAdapter that mixes group headers and question rows. The adapter reports taps through
 * click, which inserts or removes a group's rows in that list and refreshes the adapter.
 */
package com.dalverex.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.Listeners.ClickCategoryListener;
import com.dalverex.Jp.utils.MResource;
import com.dalverex.Jp.utils.dalverexUtil;

import app.model.Inventory;
import app.model.Item;
import app.model.Profile2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomerServiceDialog implements View.OnClickListener,ClickCategoryListener {
    private AlertDialog dialog;
    private Activity activity;
    private ImageView backImage ;
    private TextView qqText;
    private RecyclerView recyclerView;
    private FaqAdapter adapter;
    private List<Profile2> categories = new ArrayList<>();
    /**
     * Holds the Inventory headers and Item rows in display order. The adapter receives this same
     * list, so changes made here appear after notifyDataSetChanged.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * The index in items of the header that was last tapped; click sets it before expanding or
     * collapsing.
     */
    private int selectedGroup;
    private SharedPreferences preferences;
    public CustomerServiceDialog(Activity activity) {
        this.activity = activity;
        showDialog();
    }
    /**
     * Each category gets a one-element tag list holding the whole stored string, so every group
     * expands to exactly one question row, and a missing key gives one empty row. Entries are
     * appended to the field, so a second call would add duplicates.
     */
    private List<Profile2> buildCategories() {
        Profile2 account = new Profile2();
        account.setName("账号问题");
        List<String> tag = Arrays.asList(preferences.getString("account",""));
        account.setTags(tag);
        categories.add(account);

        Profile2 shop = new Profile2();
        shop.setName("充值问题");
        List<String> tag2 = Arrays.asList(preferences.getString("pay",""));
        shop.setTags(tag2);
        categories.add(shop);

        Profile2 game = new Profile2();
        game.setName("游戏问题");
        List<String> tag3 = Arrays.asList(preferences.getString("game",""));
        game.setTags(tag3);
        categories.add(game);

        return categories;
    }
    /**
     * Builds one Item per tag of the category at position and inserts the items right after the
     * header at selectedGroup. For example, items [A, B, C] with selectedGroup 1 becomes [A, B, q,
     * C], and header B keeps q so it can be collapsed later.
     */
    private void expandGroup(int position) {
        Profile2 category = categories.get(position);
        List<String> questions = category.getTags();
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            Item item = new Item();
            String question = questions.get(i);
            item.setTitle(question);
            items.add(item);
        }
        // selectedGroup must be a valid index of items, and the entry at that index must be an
        // Inventory header, or the insert or the cast below throws.
        this.items.addAll(selectedGroup + 1, items);
        Inventory group = (Inventory) this.items.get(selectedGroup);
        group.setItems(items);
        adapter.notifyDataSetChanged();
    }
    /**
     * Creates one disabled header per category, numbered 0, 1 and 2 in order, each starting with
     * an empty item list.
     */
    private List<Inventory> buildGroups() {
        List<Profile2> categories = buildCategories();
        List<Inventory> groups = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            Profile2 category = categories.get(i);
            Inventory group = new Inventory();
            group.setCount(i);
            group.setEnabled(false);
            group.setLabel(category.getName());
            List<Item> items = new ArrayList<>();
            group.setItems(items);
            groups.add(group);
        }
        return groups;
    }
    /**
     * Removes from the flat list the rows that the header kept when it was expanded, then gives
     * the header a fresh empty list. removeAll drops every element equal to one of those rows.
     */
    private void collapseGroup() {
        Inventory group = (Inventory) items.get(selectedGroup);
        items.removeAll(group.getItems());
        List<Item> clearedItems = new ArrayList<>();
        group.setItems(clearedItems);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void click(int position, int selectedGroup, boolean isExpanded) {
        this.selectedGroup = selectedGroup;
        if (isExpanded) {
            collapseGroup();
        } else {
            expandGroup(position);
        }
    }

    public void showDialog() {
        preferences = activity.getSharedPreferences("LoginMemory", Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,MResource.getIdByName(activity,"style","AlertDialog_PopupWindow"));
        builder.setTitle(null);
        // Landscape docks the dialog left at half the screen width, and portrait docks it at the
        // bottom at two thirds of the height. For example, 1080*1/2 = 540 px wide, and both sizes
        // are set after show().
        if(dalverexUtil.getInstance().isLandscape(activity)){
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity,"layout","dialog_customer"), null));
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.LEFT);
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            if(dialogWindow!=null){
                //手机宽度的一半
                dialogWindow.setLayout(activity.getResources().getDisplayMetrics().widthPixels*1/2, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }else{
            builder.setView(LayoutInflater.from(activity).inflate(MResource.getIdByName(activity,"layout","dialog_customer_ver"), null));
            dialog = builder.create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            dialog.show();
            Window dialogWindow1=dialog.getWindow();
            if(dialogWindow1!=null){
                //手机高度的三分之二
                dialogWindow1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,activity.getResources().getDisplayMetrics().heightPixels*2/3);
            }
        }
        // Only the back image closes this dialog.
        dialog.setCancelable(false);

        recyclerView=(RecyclerView)dialog.findViewById(MResource.getIdByName(activity,"id","Recycler_view"));
        backImage=(ImageView)dialog.findViewById(MResource.getIdByName(activity,"id","img_back"));
        qqText=(TextView)dialog.findViewById(MResource.getIdByName(activity,"id","tv_kefu"));
        // A missing entry leaves only the label, with nothing after the colon.
        qqText.setText("客服QQ:"+preferences.getString("qq",""));

        backImage.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // The headers are added before the adapter is created, so the first layout already shows
        // the three groups.
        items.addAll(buildGroups());
        adapter = new FaqAdapter(items, this,activity);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onClick(View v) {
        if (v.getId()==MResource.getIdByName(activity,"id","img_back")) {
            dialog.dismiss();
        }
    }

}
