/*
 * Holds one product as the store describes it, fixed at construction: its code, its price text and
 * its description, each returned exactly as given.
 */
package com.ixtafen.lib.billing.core.info;

/**
 * A product as the store describes it.
 */
public class ProductInfo {
    private final String code;
    private final String price;
    private final String desc;

    public ProductInfo(String code, String price, String desc) {
        this.code = code;
        this.price = price;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }
}
