/*
 * Pairs a ReportOptions with a list of ReportItem objects so they travel together; the getters
 * return both references exactly as the constructor received them.
 */
package com.bytedance.report.model;

import com.bytedance.sdk.component.data.core.ReportItem;

import java.util.List;

public class ReportBundle {
    private final ReportOptions config;
    private final List<ReportItem> items;

    public ReportBundle(ReportOptions config, List<ReportItem> items) {
        this.config = config;
        this.items = items;
    }

    public ReportOptions getConfig() {
        return config;
    }

    public List<ReportItem> getItems() {
        return items;
    }

}
