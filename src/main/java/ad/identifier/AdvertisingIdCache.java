/*
 * Caches an advertising id string in a lazily created singleton and persists it through c_2 under
 * the key "gaid".
 */
package ad.identifier;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.core.c_2;
import com.bytedance.sdk.openadsdk.core.m;

public class AdvertisingIdCache {

    /**
     * The field is volatile so the double-checked lock below never hands another thread a partly
     * built instance.
     */
    private static volatile AdvertisingIdCache instance;
    private String gaid = "";

    private AdvertisingIdCache() {}

    public static AdvertisingIdCache getInstance() {
        if (instance == null) {
            synchronized (AdvertisingIdCache.class) {
                if (instance == null) {
                    instance = new AdvertisingIdCache();
                }
            }
        }
        return instance;
    }

    /**
     * This is static and writes only to storage, not to the in-memory field; empty input is
     * ignored.
     */
    public static void saveGaid(String gaid) {
        if (!TextUtils.isEmpty(gaid)){
            c_2.a(m.a()).a("gaid", gaid);
        }
    }

    public String getGaid() {
        // When this check fails the result is "" and neither the cache nor storage is read.
        if (m.c().r("gaid")) {
            if(!TextUtils.isEmpty(gaid)){
                return gaid;
            }
            // If storage also holds "", the field stays empty and the next call reads storage
            // again.
            gaid = c_2.a(m.a()).b("gaid", "");
            return gaid;
        }
        return "";
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }
}
