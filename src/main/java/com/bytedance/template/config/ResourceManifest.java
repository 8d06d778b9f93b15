/*
 * Parses and serializes a resource manifest. A manifest holds a name, version and main entry, a
 * list of resource items with url, md5 and level, and an optional archive with url, md5 and a
 * fixed three-entry file map. parse and fromJson build an instance from JSON and return null
 * unless name, version and main are all non-empty. toJson writes the same shape back and also
 * returns null for an invalid manifest. ResourceItem equality and hash depend only on url.
 */
package com.bytedance.template.config;

import android.text.TextUtils;
import android.util.Pair;

import com.safedk.android.internal.partials.PangleVideoBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资源地址
 */
public class ResourceManifest {

    private String name;

    private String version;

    private List<ResourceItem> resources;

    private ArchiveInfo archive;

    private String main;

    /**
     * Returns null for a null string, and also for any exception thrown while parsing the text or
     * building the manifest, so callers never see a parse error.
     */
    public static ResourceManifest parse(String manifest) {

        if (manifest == null) {
            return null;
        }

        try {
            JSONObject item = PangleVideoBridge.jsonObjectInit(manifest);

            return fromJson(item);

        } catch (Exception e) {
            return null;

        }

    }

    public static ResourceManifest fromJson(JSONObject manifest) {
        if (manifest == null) {
            return null;
        }

        ResourceManifest item = new ResourceManifest();

        // optString returns "" for a missing key, so a manifest without "main" gets an empty main
        // and fromJson returns null at the end.
        item.setName(manifest.optString("name"));
        item.setVersion(manifest.optString("version"));
        item.setMain(manifest.optString("main"));


        JSONArray ja = manifest.optJSONArray("resources");
        List<ResourceItem> resourceItems = new ArrayList<ResourceItem>();
        if (ja != null && ja.length() > 0) {
            JSONObject jo;
            ResourceItem resourceItem;
            for (int i = 0; i < ja.length(); i++) {
                // Missing fields fall back to optString's "" and optInt's 0. Items keep the
                // array's order, duplicates included.
                jo = ja.optJSONObject(i);
                resourceItem = new ResourceItem();
                resourceItem.setUrl(jo.optString("url"));
                resourceItem.setMd5(jo.optString("md5"));
                resourceItem.setLevel(jo.optInt("level"));
                resourceItems.add(resourceItem);

            }

        }

        // The list is set even when empty, so getResources never returns null for a parsed
        // manifest.
        item.setResources(resourceItems);


        if (manifest.has("resources_archive")) {
            JSONObject ar = manifest.optJSONObject("resources_archive");
            if (ar != null) {
                ArchiveInfo archiveInfo = new ArchiveInfo();
                archiveInfo.setUrl(ar.optString("url"));
                archiveInfo.setMd5(ar.optString("md5"));

                JSONObject archive = ar.optJSONObject("map");
                if (archive != null) {
                    // The map always holds these three file names in this order. A name missing
                    // from the JSON map is stored with "".
                    List<Pair<String, String>> config = new ArrayList<>();

                    Pair<String, String> index = Pair.create("index.html", archive.optString("index.html"));
                    Pair<String, String> indexjs = Pair.create("index.js", archive.optString("index.js"));
                    // This entry takes its value from the key of its own name.
                    Pair<String, String> second = Pair.create("vendors_lp-sdk.js", archive.optString("vendors_lp-sdk.js"));
                    config.add(index);
                    config.add(indexjs);
                    config.add(second);
                    archiveInfo.setMap(config);
                }
                // An archive without a "map" object is kept with a null map, which toJson writes
                // as an empty object.
                item.setArchive(archiveInfo);
            }


        }


        // For example, {"name":"a","version":"1","main":"index.html"} passes, while the same
        // object with "version":"" gives null.
        return item.isValid() ? item : null;
    }

    public ArchiveInfo getArchive() {
        return archive;
    }

    public String getVersion() {
        return version;
    }

    public List<ResourceItem> getResources() {

        // Lazily creates an empty list so callers can iterate without a null check. The list is
        // stored and returned by reference.
        if (resources == null) resources = new ArrayList<>();

        return resources;
    }

    public boolean isValid() {

        // TextUtils.isEmpty treats null and "" alike, so missing and empty fields both fail.
        return !TextUtils.isEmpty(getMain()) && !TextUtils.isEmpty(getVersion())
                && !TextUtils.isEmpty(getName());

    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String toJson() {
        try {
            JSONObject jo = new JSONObject();
            // An invalid manifest skips straight to returning null, and so does any Throwable
            // raised while building the JSON.
            if (isValid()) {
                jo.putOpt("name", getName());
                jo.putOpt("version", getVersion());
                jo.putOpt("main", getMain());

                JSONArray resources = new JSONArray();
                if (getResources() != null) {
                    for (ResourceItem resource : getResources()) {
                        JSONObject item = new JSONObject();
                        item.putOpt("url", resource.getUrl());
                        item.putOpt("md5", resource.getMd5());
                        // putOpt skips null values, so a resource with a null url or md5 omits
                        // that key, while level is always written.
                        item.putOpt("level", resource.getLevel());
                        resources.put(item);
                    }
                }

                jo.putOpt("resources", resources);

                ArchiveInfo info = getArchive();

                if (info != null) {
                    JSONObject archiveJo = new JSONObject();
                    archiveJo.put("url", info.url);

                    archiveJo.put("md5", info.md5);

                    JSONObject mapObj = new JSONObject();
                    List<Pair<String, String>> data = info.getMap();
                    if (data != null) {
                        for (Pair<String, String> kv : data) {
                            // A pair with a repeated key overwrites the earlier one, since a
                            // JSONObject holds one value per key.
                            mapObj.put(kv.first, kv.second);
                        }
                    }
                    archiveJo.put("map", mapObj);

                    jo.putOpt("resources_archive", archiveJo);
                }


                return jo.toString();
            }
        } catch (Throwable e) {

        }

        return null;
    }

    public void setArchive(ArchiveInfo archive) {
        this.archive = archive;
    }

    public String getMain() {
        return main;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public void setResources(List<ResourceItem> resources) {
        // A null argument is replaced by an empty list, so the field is never null after this
        // call.
        this.resources = resources == null ? new ArrayList<>() : resources;

    }

    /**
     * 资源文件
     */
    public static class ResourceItem {
        private int level;
        private String url;
        private String md5;

        public int getLevel() {
            return level;
        }

        public String getUrl() {
            return url;
        }

        // 以 url 判定是否为同一资源
        @Override
        public boolean equals(Object item) {
            if (item instanceof ResourceItem) {
                // Two items are equal when both urls are non-null and equal. level and md5 are
                // ignored, matching hashCode below.
                return url != null && url.equals(((ResourceItem) item).getUrl());
            }

            // An argument that is not a ResourceItem, null included, cannot be this same object,
            // so this returns false.
            return super.equals(item);

        }

        @Override
        public int hashCode() {
            return url != null ? url.hashCode() : 0;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }

    /**
     * 压缩方案
     */
    public static class ArchiveInfo {
        private String url;
        private String md5;

        private List<Pair<String, String>> map;

        public List<Pair<String, String>> getMap() {
            return map;
        }

        public String getUrl() {
            return url;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setMap(List<Pair<String, String>> map) {
            this.map = map;
        }
    }
}
