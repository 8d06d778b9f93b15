package com.zenratra.sdk.dataacqu.constant;

/**
 * Wire names of the preset fields attached to each event; getName() is the key actually written
 * into the event map, so renaming a constant is harmless but changing its string changes the
 * payload.
 */
public enum FieldConstant {
    __FIRST_VERSION("__first_version"),//首次启动的版本
    __GAID("__gaid"),                //设备标识符
    __DEVICE_TYPE("__device_type"),//"phone"/"pad"
    __ZONE("__zone"),                //时区，例如 +0800
    __EVENT_TIME("__event_time"),                //事件发生时间戳（秒）
    __SDK_SEND_TIME("__sdk_send_time"),
    __FIRST_START_TIME("__first_start_time"),          //首次启动时间戳（毫秒）
    __OAID("__oaid"),           //匿名设备标识符
    __CAID("__caid"),
    __USERAGENT("__useragent"),
    __REG("__reg"),                  //地理位置字段  geo_cty
    __APPID("__appid"),          //APP 应用编号
    __PKG_NAME("__pkg_name"),              //APP 包名
    __SDK_VERSION("__sdk_version"),
    __FID("__fid"),                      //用户分配的唯一ID
    __BID("__bid"),        //渠道ID
    __DID("__did"),               //设备标识ID
    __THIRD_PARTY_ID("__third_party_id"),  // 三方ID，adjust id
    __DATA_TYPE("__data_type"), //传输格式
    __NONE_ID("__none_id"),    //随机唯一标识符
    __EVENT_NAME("__event_name"),      //埋点事件名

    /**
     * Only 1 is ever written by the preset-field code.
     */
    __PLATFORM("__platform"),//操作系统代号 0:未知,1:Android,2:IOS

    __CURRENT_VERSION("__current_version"),          //当前版本
    __OS_VERSION("__os_version"),    //系统版本，例如 8.1.0
    __DEVICE_VENDER("__device_vender"),                   //设备品牌，例如 google
    __DEVICE_NAME("__device_name"),
    __DEVICE_MODEL("__device_model"),                   //机器型号，例如 razorr
    __DPI_H("__dpi_h"),              //屏幕高，例如 2560
    __DPI_W("__dpi_w"),              //屏幕宽，例如 1440
    __LANGUAGE("__language"),                 //语言标识，例如英语：en 简体中文：zh
    __NETWORK_TYPE("__network_type"),
    __SESSION_ID("__session_id"),
    __LIFETIME_SESSION_ID("__lifetime_session_id"),
    __ACTIVITE_DAYS("__activite_days"),  //用户活跃天数，例如5（第五天活跃）
    __ENVIRONMENT("__environment"),
    /**
     * Carries no double-underscore prefix, unlike most other entries.
     */
    SIGN("sign"),
    __STORE("__store"),
    __NETWORK_NAME("__network_name"),

    //时间矫正相关
    __EVENT_MS("__event_ms"),//毫秒时间戳
    __PLAY_TIME ("__play_time"),

    __DATA_STATUS("__data_status"),//数据状态码
    __USER_TAG ("__user_tag"),// 存放标签，json格式
    __USER_GROUP ("__user_group"),
    __IDFA ("__idfa"),// iOS 的 IDFA
    IS_SDK("is_sdk"),//事件是否由sdk触发
    /**
     * The wire name keeps its mixed case; it holds SystemClock.elapsedRealtime() in milliseconds.
     */
    ELAPSED_REALTIME("elapsed_Realtime"),
    SDK_TIME_ISCHECK("sdk_time_ischeck"),//用户矫正时间标签  1代表成功 0代表失败 取值数据格式为String

    /**
     * Set to "1" when __first_start_time was found in cache and "0" when the unchecked fallback
     * value was used.
     */
    FIRST_START_TIME_ISCHECK("first_start_time_ischeck");//用户首次启动时间是否校验 取值数据格式为String

    private final String name;

    FieldConstant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
