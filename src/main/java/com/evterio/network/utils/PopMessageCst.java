/*
 * Integer codes for popup message types, compared against the type argument of MessageDialog.show.
 */
package com.evterio.network.utils;

public class PopMessageCst {

    /**
     * 信息类型。
     */
    public static final int info = 1;

    /**
     * 警告类型。
     */
    public static final int warning = 2;

    /**
     * 错误类型。
     */
    public static final int error = 3;

}
