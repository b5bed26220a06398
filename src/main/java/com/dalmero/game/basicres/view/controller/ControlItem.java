package com.dalmero.game.basicres.view.controller;

import android.support.annotation.IdRes;

/**
 * One entry in the controller list: label, icon resource, an action code, and a mark flag.
 */
public class ControlItem {

    private String name;

    /**
     * Annotated as a view id, though it is named and used as an icon.
     */
    @IdRes
    private int iconId;

    private int actionTag;

    public ControlItem() {
    }

    public ControlItem(String name, int iconId, int tag) {
        this.name = name;
        this.iconId = iconId;
        this.actionTag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int mIconId) {
        this.iconId = mIconId;
    }

    public int getActionTag() {
        return actionTag;
    }

    public void setActionTag(int mTag) {
        this.actionTag = mTag;
    }

    private boolean hasMark = false;

    public boolean isHasMark() {
        return hasMark;
    }

    public void setHasMark(boolean hasMark) {
        this.hasMark = hasMark;
    }
}
