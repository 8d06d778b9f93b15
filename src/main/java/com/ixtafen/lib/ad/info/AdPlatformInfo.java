/*
 * Describes one ad platform as a platform string plus an ordered list of AdUnit entries. A caller
 * picks a static factory, or the constructor, which sets "empty". It then calls addAdUnit once per
 * unit and reads the units back through allUnit.
 */
package com.ixtafen.lib.ad.info;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class AdPlatformInfo {

    public String platform;
    private final List<AdUnit> unitList = new ArrayList<>();

    public AdPlatformInfo() {
        platform = "empty";
    }

    /**
     * The factories below differ only in the fixed platform string they assign, and each starts
     * with an empty unit list.
     */
    public static AdPlatformInfo toHuawei() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "huawei";
        return info;
    }

    public static AdPlatformInfo toMax() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "max";
        return info;
    }

    public static AdPlatformInfo toMi() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "mi";
        return info;
    }

    public static AdPlatformInfo toOppo() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "oppo";
        return info;
    }

    public static AdPlatformInfo toQixun() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "qixun";
        return info;
    }

    public static AdPlatformInfo toTopOn() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "topOn";
        return info;
    }

    public static AdPlatformInfo toVivo() {
        AdPlatformInfo info = new AdPlatformInfo();
        info.platform = "vivo";
        return info;
    }

    /**
     * Leaves code at the AdUnit default of an empty string. The list keeps insertion order and
     * accepts repeated types.
     */
    public AdUnit addAdUnit(String type) {
        AdUnit info = new AdUnit();
        info.type = type;
        unitList.add(info);
        return info;
    }

    /**
     * Returns the backing list itself, so any addition or removal by the caller changes this
     * platform's units.
     */
    public List<AdUnit> allUnit() {
        return unitList;
    }

    /**
     * @param type 广告类型
     * @param code 广告代码
     */
    public AdUnit addAdUnit(String type, @NonNull String code) {
        AdUnit info = new AdUnit();
        info.type = type;
        info.code = code;
        unitList.add(info);
        return info;
    }
}
