/*
 * Enum contract adding an int code to EnumBase's description.
 */
package com.belravex.interfaces;

public interface EnumIntegerCode extends EnumBase {
    /**
     * 枚举值
     *
     * @return
     */
    int getCode();
}
