/*
 * Immutable event pairing a screen number with an open or closed action. The one-argument
 * constructor leaves action null, so handlers must allow for null.
 */
package com.dalmero.comment.events;

/**
 * 界面控制事件：id 为对应界面的编号，action 为打开或关闭；只有 id 的事件 action 为 null。
 */
public class ControlEvent {

    public enum Action {
        OPEN, CLOSED
    }

    private final int id;
    private final Action action;

    public ControlEvent(int id) {
        this(id, null);
    }

    public ControlEvent(int id, Action action) {
        this.id = id;
        this.action = action;
    }

    public int getId() {
        return id;
    }

    public Action getAction() {
        return action;
    }
}
