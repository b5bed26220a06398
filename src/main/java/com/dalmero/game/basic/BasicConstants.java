package com.dalmero.game.basic;

/**
 * 定义一些基础属性配置参数这里。
 * 每个项目单独设置这里的内容。
 */
public class BasicConstants {

    /**
     * 数据存储使用的后缀。
     * 例如在sd卡存储数据时，根据该标记存储数据文件夹为：.SUNTENG_${CACHE_FOLDER_NAME_SUFFIX}
     */
    public static String CACHE_FOLDER_NAME_SUFFIX = "";
}
