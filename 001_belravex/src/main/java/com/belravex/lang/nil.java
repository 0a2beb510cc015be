/*
 * Marker type whose private constructor makes value its only instance.
 */
package com.belravex.lang;

/**
 * nil数据
 */

public final class nil {
    public static final nil value = new nil();

    private nil() {
    }
}
