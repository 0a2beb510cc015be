/*
 * Enum contract adding a String code to EnumBase's description.
 */
package com.belravex.interfaces;

public interface EnumStringCode extends EnumBase {
    /**
     * 枚举值
     *
     * @return
     */
    String getCode();
}
