/*
 * Callback reporting an ad's info and whether it was shown.
 */
package com.ixtafen.lib.ad;

/**
 * 广告结果的回调
 */
public interface AdResultCallback<T> {

    void onResult(T info, boolean hasShow);

}
