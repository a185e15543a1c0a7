package com.dalverex.Jp.Listeners;

public interface ClickCategoryListener {

    /**
     * isExpanded tells whether the group at selectedGroup is open, so the click closes it.
     */
    void click(int position, int selectedGroup, boolean isExpanded);

}
