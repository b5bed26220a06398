/*
 * Loads components by class name and keeps one process-wide map from names to the services they
 * publish. Every map access is synchronized on the single instance, and registerComponent keeps no
 * reference to the component it creates.
 */
package com.dalmero.comment.component;

import com.dalmero.game.basic.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件路由：按类名加载组件，组件服务以接口名注册、获取。
 */
public class ComponentRouter {

    private static final ComponentRouter INSTANCE = new ComponentRouter();

    private final Map<String, Object> mServices = new HashMap<>();

    public static ComponentRouter getInstance() {
        return INSTANCE;
    }

    /**
     * 加载组件并调用其 onCreated。
     *
     * @param className IComponentLifeCycle 实现类的完整类名
     */
    public static void registerComponent(String className) {
        try {
            // The class needs an accessible no-argument constructor. A missing class, a failed
            // cast, or any exception from the constructor or onCreated is logged and swallowed.
            IComponentLifeCycle component = (IComponentLifeCycle) Class.forName(className)
                    .getDeclaredConstructor().newInstance();
            component.onCreated();
        } catch (Exception e) {
            LogUtil.e("registerComponent " + className + " fail.");
            LogUtil.e(e);
        }
    }

    /**
     * Adding under an existing name replaces the old service; getService returns null for unknown
     * names.
     */
    public synchronized void addService(String serviceName, Object service) {
        mServices.put(serviceName, service);
    }

    public synchronized Object getService(String serviceName) {
        return mServices.get(serviceName);
    }

    public synchronized void removeService(String serviceName) {
        mServices.remove(serviceName);
    }
}
