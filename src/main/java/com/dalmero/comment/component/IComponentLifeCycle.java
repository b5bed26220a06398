package com.dalmero.comment.component;

/**
 * 组件生命周期：组件由 ComponentRouter 按类名加载后调用 onCreated 注册自己的服务。
 */
public interface IComponentLifeCycle {

    /**
     * Runs once per registerComponent call, right after the no-arg constructor.
     */
    void onCreated();

    void onDestroy();
}
