/*
 * Mutable holder for one resource's metadata: key, label, value, path, hash, sign and duration. It
 * is filled through chained setters that each return this and read back through getters; there is
 * no separate build step.
 */
package com.bytedance.template.config;

public class ResourceMetaBuilder {

    private String key;

    private String label;


    private String value;

    private String path;

    private String hash;


    private String sign;

    /**
     * A boxed Long, so null marks an unset duration, and callers that unbox it must check for null
     * first.
     */
    private Long duration;


    public ResourceMetaBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public ResourceMetaBuilder setValue(String value) {
        this.value = value;
        return this;
    }

    public String getKey() {
        return key;
    }

    public ResourceMetaBuilder setLabel(String label) {
        this.label = label;
        return this;
    }

    public String getLabel() {
        return label;
    }


    public ResourceMetaBuilder setDuration(Long duration) {
        this.duration = duration;
        return this;
    }

    public String getValue() {
        return value;
    }

    public Long getDuration() {
        return duration;
    }

    public String getHash() {
        return hash;
    }


    public ResourceMetaBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public ResourceMetaBuilder setHash(String hash) {
        this.hash = hash;
        return this;
    }

    public ResourceMetaBuilder setSign(String sign) {
        this.sign = sign;
        return this;
    }

    public String getPath() {
        return path;
    }

    public String getSign() {
        return sign;
    }
}
