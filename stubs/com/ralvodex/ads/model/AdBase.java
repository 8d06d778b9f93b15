// Stand-in for the ralvodex ad SDK's ad description (com.ralvodex.ads.model.AdBase).
package com.ralvodex.ads.model;

import java.util.HashMap;
import java.util.Map;

public class AdBase {
    public String adId;
    public String type;
    public String name;
    public String page;
    private final Map<String, String> ext = new HashMap<>();

    public AdBase(String adId, String type, String name, String page) {
        this.adId = adId;
        this.type = type;
        this.name = name;
        this.page = page;
    }

    public String getExt(String key) {
        return ext.get(key);
    }
}
