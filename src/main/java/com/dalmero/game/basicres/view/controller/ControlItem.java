/*
 * Plain holder for one controller entry: a name, an icon id, an action tag and a mark flag, all
 * read and written through getters and setters.
 */
package com.dalmero.game.basicres.view.controller;

import android.support.annotation.IdRes;

public class ControlItem {

    private String name;

    @IdRes
    private int iconId;

    private int actionTag;

    /**
     * Leaves name null and iconId and actionTag at 0.
     */
    public ControlItem() {
    }

    public ControlItem(String name, int iconId, int actionTag) {
        this.name = name;
        this.iconId = iconId;
        this.actionTag = actionTag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getActionTag() {
        return actionTag;
    }

    public void setActionTag(int actionTag) {
        this.actionTag = actionTag;
    }

    /**
     * Starts false from both constructors; only setHasMark changes it.
     */
    private boolean hasMark = false;

    public boolean isHasMark() {
        return hasMark;
    }

    public void setHasMark(boolean hasMark) {
        this.hasMark = hasMark;
    }
}
