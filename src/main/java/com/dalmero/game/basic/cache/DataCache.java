package com.dalmero.game.basic.cache;

/**
 * 缓存接口
 */
public interface DataCache {

    /**
     * 存储数据
     *
     * @param name  数据对应的KEY
     * @param value 存储的值
     */
    void saveData(String name, Object value);


    /**
     * 获取数据
     *
     * @param name         数据对应的KEY
     * @param defaultValue 获取数据失败时的默认值
     * @param clazz        数据的class类型可以为String.class,Boolean.class,Integer.class,Float.class,Long.class。 为了使用泛型，所以不能使用原子类型如:(boolean,int)
     */
    <T> T getData(String name, T defaultValue, Class<T> clazz);

    /**
     * 清除缓存
     */
    void cleanCache();
}
