package com.ixtafen.lib.core.check;

/**
 * 用于描述“功能是否可用”的接口。
 */
public interface Availability {

    /**
     * 当前功能是否可用。
     *
     * @return true 表示可用
     */
    boolean isAvailable();
}
