/*
 * Callbacks a policy prompt reports to; PolicyDialogHelper and PolicySdkHelper both map their
 * prompt events onto these methods.
 */
package com.ixtafen.lib.sdk.callback;

public interface PolicyListener {

    /**
     * 同意隐私协议
     */
    void onAccept();

    /**
     * 关闭隐私协议界面
     */
    void onBackPressed();

    /**
     * 取消授权
     */
    void onDisagree();
}
