/*
 * Formats a double without a trailing .0 when it is whole: 3.0 gives "3", while 2.5 stays "2.5".
 */
package com.dalmero.game.basic.utils;

public class DataUtils
{

    /**
     * 将元数据转换为查看方便的数据
     */
    public static String doubleToShortString(double data)
    {
        String shortStr;
        if (Math.round(data) - data == 0)
        {
            shortStr = String.valueOf((long) data);
        }
        else
        {
            shortStr = String.valueOf(data);
        }
        return shortStr;
    }

}
