/*
 * Keeps one process-wide user UUID in a static UserInfo. The UUID is read back as JSON from the
 * "user_info" shared preference, or created at random when nothing is stored. Call initUserId
 * before relying on userInfo.uuid: it loads or creates the id, writes it back and logs it.
 */
package com.ixtafen.lib.sdk.bootstrap;

import android.content.Context;

import com.ixtafen.lib.core.util.GsonHolder;
import com.ixtafen.lib.core.util.SharedPrefs;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.lib.sdk.info.UserInfo;

import java.util.UUID;

public class UserIdManager {
    private static final UserInfo userInfo = new UserInfo();

    private static void generateUuid() {
        userInfo.uuid = UUID.randomUUID().toString();
    }

    /**
     * A missing stored string and an empty one are handled the same way: a fresh UUID is generated
     * and saved at once.
     */
    private static void loadOrCreate(Context context) {
        String userinfoPara = SharedPrefs.getString("user_info", null);
        if (userinfoPara == null || userinfoPara.isEmpty()) {
            // 直接创建uuid
            generateUuid();
            saveUserInfo(context);
        } else {
            // 读取并检查
            restoreUserInfo(context, userinfoPara);
        }
    }

    public static void initUserId(Context context) {
        loadOrCreate(context);
        IxtafenLog.logSdkInfo("【用户id】" + userInfo.uuid);
    }

    private static void saveUserInfo(Context context) {
        String userinfoPara = GsonHolder.getGson().toJson(userInfo);
        SharedPrefs.putString("user_info", userinfoPara);
    }

    /**
     * If parsing yields null, a new UUID is used instead. The JSON is saved again in both cases,
     * so the stored form always matches the current UserInfo.
     */
    private static void restoreUserInfo(Context context, String userInfoPara) {
        UserInfo info = GsonHolder.getGson().fromJson(userInfoPara, UserInfo.class);
        if (info != null) {
            userInfo.uuid = info.uuid;
        } else {
            generateUuid();
        }
        saveUserInfo(context);
    }
}
