/*
 * Holds five public final values that are fixed at construction and read directly as fields; the
 * constructor stores them without any validation.
 */
package com.bytedance.report.model;

public class ReportOptions {
    public final boolean enabled;
    public final int count;
    public final String label;
    public final boolean secure;
    public final String host;

    public ReportOptions(boolean enabled, int count, String label, boolean secure, String host) {
        this.enabled = enabled;
        this.count = count;
        this.label = label;
        this.secure = secure;
        this.host = host;
    }

}
