package com.belravex.interfaces;

/**
 * Base contract for enums that expose a description through getDesc.
 */
public interface EnumBase {
    /**
     * 描述
     * @return 枚举描述
     */
    String getDesc();
}
