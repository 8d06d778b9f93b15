// Stand-in for the Umeng remote config listener (com.umeng.umsdk:abtest).
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
