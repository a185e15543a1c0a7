package com.dalverex.Jp.Listeners;

public interface ClickCategoryListener {

    /**
     * isSub tells whether the click hit a sub-category under subParentId.
     */
    void click(int rootId, int subParentId, boolean isSub);

}
