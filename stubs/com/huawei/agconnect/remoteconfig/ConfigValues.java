// Stand-in for AppGallery Connect remote config's fetched values (com.huawei.agconnect:agconnect-remoteconfig).
package com.huawei.agconnect.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class ConfigValues {
    final Map<String, String> values;

    ConfigValues(Map<String, String> values) {
        this.values = new HashMap<>(values);
    }
}
