/*
 * Collects text fields describing one resource, such as url, title, description, icon and type.
 * Instances come only from create(), since the constructor is private. Fields can be set through
 * chained setters that return this, or written directly as public fields.
 */
package com.bytedance.template.config;

/**
 * 资源参数
 */
public class ResourceParamsBuilder {

    public String url;

    private ResourceParamsBuilder() {

    }

    /**
     * Each call returns a new, empty instance with every field null.
     */
    public static ResourceParamsBuilder create() {
        return new ResourceParamsBuilder();
    }

    /**
     * 资源文本
     **/
    public String text;
    /**
     * 资源标题
     **/
    public String title;
    /**
     * 资源描述
     **/
    public String description;
    /**
     * 资源图标
     **/
    public String icon;
    /**
     * 资源类型
     **/
    public String type;

    public ResourceParamsBuilder setText(String text) {
        this.text = text;

        return this;
    }

    public ResourceParamsBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ResourceParamsBuilder setIcon(String icon) {
        this.icon = icon;
        return this;
    }


    public ResourceParamsBuilder setUrl(String url) {
        this.url = url;
        return this;
    }


    public ResourceParamsBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public ResourceParamsBuilder setType(String type) {
        this.type = type;

        return this;
    }

}
