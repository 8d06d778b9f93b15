/*
 * The user's record, stored as JSON, holding a uuid.
 */
package com.ixtafen.lib.sdk.info;

/**
 * 用户信息，以JSON保存
 */
public class UserInfo {
    public String uuid;
}
