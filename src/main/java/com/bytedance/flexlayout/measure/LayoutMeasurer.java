/*
 * Measures nested layout units as a flex-style box model and memoises the results in three public
 * maps. measureNode sizes one unit: a leaf goes through resolveFixedSize, which may measure text
 * through getOrComputeSize and TextSizeCalculator, while a unit with child rows has each row
 * measured by measureList. measureList lays a row out horizontally, splitting the width with
 * shrinkItems and FlexResolver.resolve, and shrinkLines does the same vertically when rows
 * overflow their container's height. itemCache and listCache are keyed by ids only, not by
 * constraints, so any remeasure under new bounds must evict first. clearCaches resets all three
 * maps.
 */
package com.bytedance.flexlayout.measure;

import android.text.TextUtils;

import com.bytedance.dynamiclayout.unit.BrickStyle;
import com.bytedance.dynamiclayout.unit.DynamicLayoutUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LayoutMeasurer {
    private double randomOffset = Math.random();

    /**
     * Keyed by unit id alone, and getOrMeasureItem treats a cached 0x0 entry as missing.
     */
    public Map<String, UnitSize> itemCache = new HashMap<>();
    /**
     * Keyed by the row's unit ids joined with "-"; for example, ids a, b and c give "a-b-c".
     */
    public Map<String, UnitSize> listCache = new HashMap<>();
    /**
     * Keyed by id plus both bounds, for example "t1_100.0_50.0", so each constraint pair gets its
     * own entry; only clearCaches removes entries here.
     */
    public Map<String, UnitSize> sizeCache = new HashMap<>();

    /**
     * Bundles the inputs for text measurement; toJson serialises it because
     * TextSizeCalculator.measure takes the style as a JSON string.
     */
    static class TextStyle {
        float fontSize;
        int letterSpacing;
        double lineHeight;
        float maxWidth;
        int fontWeight;

        /**
         * Writes the five fields under keys matching their names. A JSONException is only logged,
         * which can leave the object partly filled.
         */
        static JSONObject toJson(TextStyle ts) {
            JSONObject o = new JSONObject();
            try {
                o.put("fontSize", ts.fontSize);
                o.put("letterSpacing", ts.letterSpacing);
                o.put("lineHeight", ts.lineHeight);
                o.put("maxWidth", ts.maxWidth);
                o.put("fontWeight", ts.fontWeight);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return o;
        }
    }

    /**
     * One entry in a one-dimensional distribution handed to FlexResolver.resolve: size is the
     * current length and basis a measured content length. The callers here set flexible to the
     * opposite of their own flex test, so it marks items whose size comes from their content.
     */
    static class FlexItem implements Cloneable {
        float size;
        float basis;
        boolean flexible;

        @Override
        public Object clone() {
            FlexItem cloned = null;
            try {
                // The class implements Cloneable, so this call does not throw and the null return
                // in the catch path is not reached.
                cloned = (FlexItem) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return cloned;
        }
    }

    /**
     * A mutable width and height pair. Sizes held in the caches are returned as they are, not
     * copied.
     */
    static class UnitSize {
        float width;
        float height;

        @Override
        public String toString() {
            return "UnitSize{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }

        public UnitSize() {
        }

        public UnitSize(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Measures the unit's text content through the size cache and clips each dimension to its
     * bound; for example, a measured 120x30 under 100x40 gives 100x30. A root brick with no style
     * yields 0x0 without measuring.
     */
    public UnitSize clampSize(DynamicLayoutUnit unit, float maxWidth, float maxHeight) {
        UnitSize result = new UnitSize();
        if (unit.getRootBrick().getStyle() == null) {
            return result;
        }

        UnitSize measured = this.getOrComputeSize(unit, maxWidth, maxHeight);
        result.width = Math.min(measured.width, maxWidth);
        result.height = Math.min(measured.height, maxHeight);
        return result;
    }

    // A row has flexible width when one of its units is flex-width, or an auto-width unit wraps flexible rows.
    private boolean hasFlexContent(List<DynamicLayoutUnit> list) {
        for (DynamicLayoutUnit unit : list) {
            if (TextUtils.equals(unit.getRootBrick().getStyle().getWidthType(), "flex")) {
                return true;
            }
        }

        // This second pass looks only at auto-width units. Each such unit with at least one child
        // row overwrites contentReady, so the result follows the last one of them.
        boolean contentReady = false;
        for (DynamicLayoutUnit unit : list) {
            if (!TextUtils.equals(unit.getRootBrick().getStyle().getWidthType(), "auto")) {
                continue;
            }

            List<List<DynamicLayoutUnit>> children = unit.getChildrenRows();
            if (children == null) {
                continue;
            }

            int index = 0;
            for (List<DynamicLayoutUnit> row : children) {
                ++index;
                // Recurses into the child unit's rows, so the depth of calls matches the depth of
                // nesting.
                if (!this.hasFlexContent(row)) {
                    contentReady = false;
                    break;
                }

                // contentReady turns true once the last row has been checked and found flexible.
                if (index == children.size()) {
                    contentReady = true;
                }
            }
        }

        return contentReady;
    }

    public UnitSize getCachedItem(DynamicLayoutUnit unit) {
        String cacheKey = this.keyOf(unit);
        return this.itemCache.get(cacheKey);
    }

    /**
     * Sizes a leaf unit from its width and height types and returns the outer box. Width is
     * settled first, and the resulting maxWidth feeds the height step. Empty content with no
     * background, or the type "creative-playable-bait", gives 0x0.
     */
    public UnitSize resolveFixedSize(DynamicLayoutUnit unit, float maxWidth, float maxHeight) {
        if (TextUtils.isEmpty(unit.getRootBrick().getContent()) && unit.getRootBrick().getStyle().getBackground() == null) {
            return new UnitSize(0.0F, 0.0F);
        }
        if (TextUtils.equals(unit.getRootBrick().getType(), "creative-playable-bait")) {
            return new UnitSize(0.0F, 0.0F);
        }

        float unitWidth = unit.getWidth();
        float unitHeight = unit.getHeight();
        BrickStyle brickStyle = unit.getRootBrick().getStyle();
        String wT = brickStyle.getWidthType();
        String hT = brickStyle.getHeightType();
        float insetH = unit.getHorizontalInset();
        float insetV = unit.getVerticalInset();
        float paddingH = unit.getHorizontalSpace();
        float paddingV = unit.getVerticalSpace();
        // For width, fixed clamps the declared width and auto measures the content and adds
        // padding. Flex keeps the given maxWidth, and any other type takes the declared width
        // unchanged.
        if (TextUtils.equals(wT, "fixed")) {
            maxWidth = Math.min(unitWidth, maxWidth);
            if (TextUtils.equals(hT, "auto")) {
                // Auto height is measured inside the box minus padding, and the padding is then
                // added back. For example, maxWidth 200 with paddingH 20 measures the text within
                // 180.
                unitHeight = this.clampSize(unit, maxWidth - paddingH, maxHeight - paddingV).height + paddingV;
            }
        } else if (TextUtils.equals(wT, "auto")) {
            UnitSize contentSize = this.clampSize(unit, maxWidth - paddingH, maxHeight - paddingV);
            maxWidth = contentSize.width + paddingH;
            if (TextUtils.equals(hT, "auto")) {
                unitHeight = contentSize.height + paddingV;
            }
        } else if (!TextUtils.equals(wT, "flex")) {
            maxWidth = unitWidth;
        } else if (TextUtils.equals(hT, "auto")) {
            unitHeight = this.clampSize(unit, maxWidth - paddingH, maxHeight - paddingV).height + paddingV;
        }

        // Scale mode uses unitHeight as a ratio rather than a length: height = round((width -
        // insetH) / unitHeight) + insetV. For example, width 216, insetH 16, unitHeight 2 and
        // insetV 8 give 108. If that overflows maxHeight, the width is derived back from maxHeight
        // instead, and the height stays at maxHeight.
        if (TextUtils.equals(hT, "scale")) {
            float scaledHeight = Math.round((maxWidth - insetH) / unitHeight) + insetV;
            if (scaledHeight > maxHeight) {
                maxWidth = Math.round((maxHeight - insetV) * unitHeight) + insetH;
            } else {
                maxHeight = scaledHeight;
            }
        } else if (TextUtils.equals(hT, "fixed")) {
            // Fixed height adds the vertical inset and is clipped to maxHeight.
            maxHeight = Math.min(unitHeight + insetV, maxHeight);
        } else if (!TextUtils.equals(hT, "flex")) {
            // Reached for auto and any unknown height type. For auto, unitHeight already holds the
            // measured content height plus padding.
            maxHeight = unitHeight;
        }

        UnitSize result = new UnitSize();
        result.width = maxWidth;
        result.height = maxHeight;
        return result;
    }

    /**
     * Text measurements are memoised per exact id and bounds, so a repeated call with the same
     * values skips TextSizeCalculator.
     */
    private UnitSize getOrComputeSize(DynamicLayoutUnit unit, float maxWidth, float maxHeight) {
        String cacheKey = unit.getId() + "_" + maxWidth + "_" + maxHeight;
        if (this.sizeCache.containsKey(cacheKey)) {
            return this.sizeCache.get(cacheKey);
        } else {
            UnitSize measured = this.measureSingle(unit, maxWidth, maxHeight);
            this.sizeCache.put(cacheKey, measured);
            return measured;
        }
    }

    /**
     * Copies the text-related style fields into a TextStyle, with maxWidth as the wrap width.
     * maxHeight plays no part in the measurement; clampSize clips the height afterwards.
     */
    private UnitSize measureSingle(DynamicLayoutUnit unit, float maxWidth, float maxHeight) {
        new UnitSize();
        BrickStyle brickStyle = unit.getRootBrick().getStyle();
        unit.getRootBrick().getContent();
        brickStyle.getTextAlign();
        float fontSize = brickStyle.getFontSize();
        int letterSpacing = brickStyle.getLetterSpacing();
        double lineHeight = brickStyle.getLineHeight();
        int fontWeight = brickStyle.getFontWeight();
        boolean fakeBold = brickStyle.isFakeBold();
        boolean fakeItalic = brickStyle.isFakeItalic();
        int maxLines = brickStyle.getMaxLines();
        TextStyle textStyle = new TextStyle();
        textStyle.fontSize = fontSize;
        textStyle.letterSpacing = letterSpacing;
        textStyle.fontWeight = fontWeight;
        textStyle.lineHeight = lineHeight;
        textStyle.maxWidth = maxWidth;
        return this.measureText(unit.getRootBrick().getContent(), textStyle, fakeBold, fakeItalic, maxLines, unit);
    }

    /**
     * Delegates to TextSizeCalculator.measure, passing the brick type and the style serialised as
     * a JSON string.
     */
    private UnitSize measureText(String text, LayoutMeasurer.TextStyle textStyle, boolean fakeBold, boolean fakeItalic, int maxLines, DynamicLayoutUnit unit) {
        JSONObject textStyleJson = LayoutMeasurer.TextStyle.toJson(textStyle);
        return TextSizeCalculator.measure(text, unit.getRootBrick().getType(), textStyleJson.toString(), fakeBold, fakeItalic, maxLines);
    }

    /**
     * Returns the unit's outer size under the given bounds, padding included. A non-positive bound
     * gives 0x0 at once, and a unit without children is a leaf handled by resolveFixedSize.
     * Otherwise the inner box is derived from the width and height types, every child row is
     * measured inside it, and the row totals decide the final size.
     */
    public UnitSize measureNode(DynamicLayoutUnit unit, float maxWidth, float maxHeight) {
        UnitSize result = new UnitSize();
        if (maxHeight <= 0.0F || maxWidth <= 0.0F) {
            result.width = 0.0F;
            result.height = 0.0F;
            return result;
        } else if (unit.isChildrenEmpty()) {
            return this.resolveFixedSize(unit, maxWidth, maxHeight);
        } else {
            float unitWidth = unit.getWidth();
            float unitHeight = unit.getHeight();
            float paddingH = unit.getHorizontalSpace();
            float paddingV = unit.getVerticalSpace();
            BrickStyle brickStyle = unit.getRootBrick().getStyle();
            String wT = brickStyle.getWidthType();
            String hT = brickStyle.getHeightType();
            float adjustedMaxWidth;
            // Flex and auto widths may use the full bound, while other types are capped by the
            // declared width. For example, a declared 300 under a bound of 250 gives 250 before
            // paddingH is taken off.
            if (TextUtils.equals(wT, "flex") || TextUtils.equals(wT, "auto")) {
                adjustedMaxWidth = maxWidth;
            } else {
                adjustedMaxWidth = Math.min(unitWidth, maxWidth);
            }

            adjustedMaxWidth -= paddingH;
            float adjustedMaxHeight;
            if (TextUtils.equals(hT, "scale")) {
                // Scale mode again treats unitHeight as a ratio of the inner width. For example,
                // inner width 200, unitHeight 2 and paddingV 10 give 110. On overflow, the width
                // is recomputed from maxHeight and the height is pinned to maxHeight.
                adjustedMaxHeight = (float) Math.round(adjustedMaxWidth / unitHeight) + paddingV;
                if (adjustedMaxHeight > maxHeight) {
                    adjustedMaxWidth = (float) Math.round((maxHeight - paddingV) * unitHeight);
                    adjustedMaxHeight = maxHeight;
                }
            } else if (TextUtils.equals(hT, "auto") || TextUtils.equals(hT, "flex")) {
                adjustedMaxHeight = maxHeight;
            } else {
                adjustedMaxHeight = Math.min(unitHeight, maxHeight);
            }

            // From here on, both adjusted values are inner content sizes.
            adjustedMaxHeight -= paddingV;
            List<List<DynamicLayoutUnit>> lines = unit.getChildrenRows();
            float flexLineCount = 0.0F;
            float finalLineWidth = 0.0F;
            float totalLineHeight = 0.0F;

            // Flex rows count toward flexLineCount and are left out of the width maximum because
            // their width follows the container. Every row adds to the height total.
            for (List<DynamicLayoutUnit> line : lines) {
                UnitSize lineSize = this.getOrMeasureList(line, adjustedMaxWidth, adjustedMaxHeight);
                boolean hasFlex = this.hasFlexContent(line);
                if (hasFlex) {
                    ++flexLineCount;
                } else {
                    finalLineWidth = Math.max(finalLineWidth, lineSize.width);
                }
                totalLineHeight += lineSize.height;
            }

            float adjustedWidth;
            if (TextUtils.equals(wT, "auto")) {
                // An auto-width unit whose rows are all flex fills the whole bound. Otherwise it
                // shrinks to its widest non-flex row, and each row is evicted and remeasured at
                // that width because the caches still hold the measurement taken at the wider
                // bound.
                if (flexLineCount == (float) lines.size()) {
                    adjustedWidth = maxWidth;
                } else {
                    adjustedWidth = finalLineWidth;

                    for (List<DynamicLayoutUnit> line : lines) {
                        this.evictList(line);
                        this.getOrMeasureList(line, finalLineWidth, adjustedMaxHeight);
                    }
                }
            } else {
                adjustedWidth = adjustedMaxWidth;
            }

            float adjustedHeight;
            if (TextUtils.equals(hT, "auto")) {
                // This checks against the height without padding, as the shrink path does.
                if (totalLineHeight <= adjustedMaxHeight) {
                    adjustedHeight = totalLineHeight;
                } else {
                    // When the content is taller than the box, the height is capped and
                    // shrinkLines refits the rows into it.
                    adjustedHeight = adjustedMaxHeight;
                    this.shrinkLines(lines, adjustedWidth, adjustedMaxHeight);
                }
            } else if (TextUtils.equals(hT, "fixed") || TextUtils.equals(hT, "flex")) {
                // Fixed and flex heights always take the box height, shrinking rows only when the
                // content overflows. Scale and other types take it without adjusting any rows.
                adjustedHeight = adjustedMaxHeight;
                if (adjustedMaxHeight < totalLineHeight) {
                    this.shrinkLines(lines, adjustedWidth, adjustedMaxHeight);
                }
            } else {
                adjustedHeight = adjustedMaxHeight;
            }

            // The padding removed from the bounds above is added back, so the result is an outer
            // size.
            adjustedWidth += paddingH;
            adjustedHeight += paddingV;
            result.width = adjustedWidth;
            result.height = adjustedHeight;
            return result;
        }
    }

    /**
     * Fits rows into containerHeight along the vertical axis. A row with flex-height or
     * auto-flexible content becomes an item of size 1 with flexible false, and any other row gets
     * its measured height with flexible true. After FlexResolver.resolve, only rows whose size
     * changed are evicted and remeasured; for example, if row 2 comes back at 60 instead of 80,
     * only row 2 is remeasured, with height 60.
     */
    private void shrinkLines(List<List<DynamicLayoutUnit>> lines, float rowWidth, float containerHeight) {
        if (lines != null && lines.size() > 0) {
            boolean mixedMeasureMode = false;

            // mixedMeasureMode records whether any row holds flex-height or auto-flexible content,
            // and it sets the matchFlex argument of the per-row test below.
            for (List<DynamicLayoutUnit> row : lines) {
                if (this.hasFlexChild(row, false)) {
                    mixedMeasureMode = true;
                }
            }

            List<FlexItem> heightItems = new ArrayList<>();

            for (List<DynamicLayoutUnit> row : lines) {
                FlexItem item = new FlexItem();
                boolean hasFlex = this.hasFlexChild(row, !mixedMeasureMode);
                UnitSize size = this.getOrMeasureList(row, rowWidth, containerHeight);
                item.size = hasFlex ? 1.0F : size.height;
                item.flexible = !hasFlex;
                heightItems.add(item);
            }

            // The loop below pairs items by index, so the resolved list must follow the order of
            // heightItems.
            List<FlexItem> resolvedItems = FlexResolver.resolve(containerHeight, heightItems);

            for (int i = 0; i < lines.size(); i++) {
                if (heightItems.get(i).size != resolvedItems.get(i).size) {
                    List<DynamicLayoutUnit> oldChildren = lines.get(i);
                    this.evictList(oldChildren);
                    this.getOrMeasureList(oldChildren, rowWidth, resolvedItems.get(i).size);
                }
            }

        }
    }

    /**
     * An auto-height container counts as vertically flexible when it has a single row whose
     * children are all flexible (isFlexible recurses back here), or several rows of which at least
     * one has a flex child. Leaf units, units whose height type is not auto, and units with no
     * rows are never auto-flexible.
     */
    private boolean isAutoFlexible(DynamicLayoutUnit unit) {
        if (unit.isChildrenEmpty()) {
            return false;
        } else if (!TextUtils.equals(unit.getRootBrick().getStyle().getHeightType(), "auto")) {
            return false;
        } else {
            List<List<DynamicLayoutUnit>> lines = unit.getChildrenRows();
            if (lines != null && lines.size() > 0) {
                if (lines.size() == 1) {
                    for (DynamicLayoutUnit child : lines.get(0)) {
                        if (!this.isFlexible(child)) {
                            return false;
                        }
                    }

                    return true;
                } else {
                    for (List<DynamicLayoutUnit> children : lines) {
                        if (this.hasFlexChild(children, true)) {
                            return true;
                        }
                    }

                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Removes the unit's item entry and, through evictList, every row and item beneath it, so the
     * next getOrMeasureItem remeasures the whole subtree. sizeCache is left intact because its
     * keys already include the bounds.
     */
    private void evictItem(DynamicLayoutUnit unit) {
        String key = this.keyOf(unit);
        this.itemCache.remove(key);
        List<List<DynamicLayoutUnit>> children = unit.getChildrenRows();
        if (children != null && children.size() > 0) {
            for (List<DynamicLayoutUnit> line : children) {
                this.evictList(line);
            }
        }

    }

    /**
     * Item keys are the unit id alone, so different bounds for one unit share a single entry.
     */
    private String keyOf(DynamicLayoutUnit unit) {
        return unit.getId();
    }

    private void cacheList(List<DynamicLayoutUnit> lines, UnitSize size) {
        String key = this.buildKey(lines);
        this.listCache.put(key, size);
    }

    /**
     * Joins the ids with "-" and adds no trailing separator; for example, [a, b] gives "a-b".
     */
    private String buildKey(List<DynamicLayoutUnit> list) {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < list.size(); ++i) {
            String id = list.get(i).getId();
            if (i < list.size() - 1) {
                builder.append(id).append("-");
            } else {
                builder.append(id);
            }
        }

        return builder.toString();
    }

    /**
     * Lays one row out horizontally under the given bounds. Width is the sum of the resolved
     * widths, and height is the tallest non-flexible child, or maxHeight when every child is
     * flexible. Children are first measured at the full bound, then widths are distributed,
     * changed children are evicted, and all are remeasured at their final widths; flexible-height
     * children are finally stretched to the row height.
     */
    private UnitSize measureList(List<DynamicLayoutUnit> lst, float maxWidth, float maxHeight) {
        this.buildKey(lst);
        UnitSize lstSize = new UnitSize();
        List<DynamicLayoutUnit> sizedNodes = new ArrayList<>();
        List<DynamicLayoutUnit> autoNodes = new ArrayList<>();

        // Units with position 1 or 2 are measured on their own and stay out of the row layout
        for (DynamicLayoutUnit unit : lst) {
            BrickStyle td = unit.getRootBrick().getStyle();
            if (td.getPosition() == 1 || td.getPosition() == 2) {
                sizedNodes.add(unit);
            }

            if (td.getPosition() != 1 && td.getPosition() != 2) {
                autoNodes.add(unit);
            }
        }

        // Positioned units are measured and cached but add nothing to the row size. A row made
        // only of them returns 0x0, which getOrMeasureList treats as a miss, so that row is
        // remeasured on every lookup.
        for (DynamicLayoutUnit unit : sizedNodes) {
            this.getOrMeasureItem(unit, maxWidth, maxHeight);
        }

        if (autoNodes.size() <= 0) {
            return lstSize;
        } else {
            List<Float> mwList = new ArrayList<>();

            // First pass: the natural width of each child at the full row bound, kept in mwList by
            // index.
            for (DynamicLayoutUnit unit : autoNodes) {
                UnitSize sinSize = this.getOrMeasureItem(unit, maxWidth, maxHeight);
                mwList.add(sinSize.width);
            }

            List<FlexItem> widthItems = new ArrayList<>();

            for (int j = 0; j < autoNodes.size(); ++j) {
                DynamicLayoutUnit unit = autoNodes.get(j);
                String wT = unit.getRootBrick().getStyle().getWidthType();
                float uWidth = unit.getWidth();
                boolean isFlex = TextUtils.equals(wT, "flex");
                if (TextUtils.equals(wT, "auto")) {
                    isFlex = false;
                    List<List<DynamicLayoutUnit>> rows = unit.getChildrenRows();
                    if (rows != null && rows.size() > 0) {
                        for (List<DynamicLayoutUnit> children : rows) {
                            if (this.hasFlexContent(children)) {
                                isFlex = true;
                                break;
                            }
                        }
                    }
                }

                // Auto-width children whose rows carry flex content are handled like flex
                // children. Flex items start at their declared width, with basis set to the
                // measured width; the others take the measured width with basis 0 and are marked
                // flexible.
                FlexItem wi = new FlexItem();
                wi.size = isFlex ? uWidth : mwList.get(j);
                wi.flexible = !isFlex;
                wi.basis = isFlex ? mwList.get(j) : 0.0F;
                widthItems.add(wi);
            }

            // shrinkItems runs before FlexResolver, so content-sized flex-layout children have
            // already absorbed any overflow by the time the widths are resolved.
            this.shrinkItems(widthItems, maxWidth, autoNodes);
            widthItems = FlexResolver.resolve(maxWidth, widthItems);
            float totalWidth = 0.0F;

            // A child whose resolved width differs from its first-pass width is evicted, so the
            // remeasure below is not served the stale size.
            for (int i = 0; i < autoNodes.size(); ++i) {
                totalWidth += widthItems.get(i).size;
                float originWidth = mwList.get(i);
                float newWidth = widthItems.get(i).size;
                if (originWidth != newWidth) {
                    this.evictItem(autoNodes.get(i));
                }
            }

            float rowHeight = 0.0F;
            boolean all = false;
            int count = 0;

            // all ends up true only when every child in autoNodes is flexible, and the row then
            // takes the full maxHeight.
            for (DynamicLayoutUnit il : autoNodes) {
                ++count;
                if (!this.isFlexible(il)) {
                    all = false;
                    break;
                }

                if (count == autoNodes.size()) {
                    all = true;
                }
            }

            if (all) {
                rowHeight = maxHeight;
            }

            List<UnitSize> measuredSizes = new ArrayList<>();

            // Second pass at the resolved widths. Height comes only from non-flexible children;
            // for example, heights 20 and 35 plus one flex child give a row height of 35.
            for (int i = 0; i < autoNodes.size(); ++i) {
                DynamicLayoutUnit ic = autoNodes.get(i);
                UnitSize safeMaxSizeX = this.getOrMeasureItem(ic, widthItems.get(i).size, maxHeight);
                if (!this.isFlexible(ic)) {
                    rowHeight = Math.max(rowHeight, safeMaxSizeX.height);
                }

                measuredSizes.add(safeMaxSizeX);
            }

            List<Float> heightValues = new ArrayList<>();

            for (UnitSize size : measuredSizes) {
                heightValues.add(size.height);
            }

            // Each flexible child whose height differs from the row height is evicted and
            // remeasured at exactly rowHeight, so it stretches or shrinks to fit. This step is
            // skipped when all children are flexible, since the row already took maxHeight.
            if (!all) {
                for (int i = 0; i < autoNodes.size(); ++i) {
                    DynamicLayoutUnit unit = autoNodes.get(i);
                    if (this.isFlexible(unit)) {
                        float itemHeight = heightValues.get(i);
                        if (itemHeight != rowHeight) {
                            this.evictItem(unit);
                            this.getOrMeasureItem(unit, widthItems.get(i).size, rowHeight);
                        }
                    }
                }
            }

            lstSize.width = totalWidth;
            lstSize.height = rowHeight;
            return lstSize;
        }
    }

    /**
     * When the content-sized items together exceed maxWidth, the overflow is split evenly across
     * those that are also flex layouts. For example, sizes 120 and 100 in 200, both eligible, each
     * lose 10 and become 110 and 90. values and nodeList are paired by index, and with no eligible
     * item nothing changes.
     */
    private void shrinkItems(List<FlexItem> values, float maxWidth, List<DynamicLayoutUnit> nodeList) {
        float totalWidth = 0.0F;

        for (FlexItem item : values) {
            if (item.flexible) {
                totalWidth += item.size;
            }
        }

        if (totalWidth > maxWidth) {
            int count = 0;

            for (int i = 0; i < nodeList.size(); ++i) {
                if (values.get(i).flexible && nodeList.get(i).isFlexLayout()) {
                    ++count;
                }
            }

            if (count > 0) {
                // Split the overflow evenly, rounded up to three decimals
                float sub = (float) (Math.ceil((double) ((totalWidth - maxWidth) / (float) count * 1000.0F)) / 1000.0);

                // Rounding up can leave the total slightly under maxWidth; for example, an
                // overflow of 10 over 3 items takes 3.334 from each.
                for (int i = 0; i < nodeList.size(); ++i) {
                    FlexItem assignment = values.get(i);
                    if (assignment.flexible && nodeList.get(i).isFlexLayout()) {
                        assignment.size -= sub;
                    }
                }
            }
        }

    }

    /**
     * Drops the row's list entry and evicts each unit in it recursively; a null or empty row is
     * ignored.
     */
    private void evictList(List<DynamicLayoutUnit> lines) {
        if (lines != null && lines.size() > 0) {
            String key = this.buildKey(lines);
            this.listCache.remove(key);

            for (DynamicLayoutUnit dynamicUnit : lines) {
                this.evictItem(dynamicUnit);
            }

        }
    }

    /**
     * Returns null when this row was never cached.
     */
    public UnitSize getCachedList(List<DynamicLayoutUnit> nodes) {
        String cacheKey = this.buildKey(nodes);
        return this.listCache.get(cacheKey);
    }

    /**
     * Returns true when any unit in the list has flex height, or, failing that, when any unit is
     * auto-flexible. All direct children are checked in the first loop before the recursive checks
     * run.
     */
    private boolean hasFlexChild(List<DynamicLayoutUnit> nodes, boolean matchFlex) {
        for (DynamicLayoutUnit unit : nodes) {
            String heightType = unit.getRootBrick().getStyle().getHeightType();
            if (TextUtils.equals(heightType, "flex") || matchFlex && TextUtils.equals(heightType, "flex")) {
                return true;
            }
        }

        for (DynamicLayoutUnit unit : nodes) {
            if (this.isAutoFlexible(unit)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the cached size when present and nonzero, and otherwise measures with measureNode
     * and caches the result. A cached entry is returned whatever bounds are passed, so callers
     * evict before remeasuring under new bounds. A null unit gives null.
     */
    public UnitSize getOrMeasureItem(DynamicLayoutUnit unit, float containerWidth, float containerHeight) {
        if (unit == null) {
            return null;
        } else {
            UnitSize itemSize = this.getCachedItem(unit);
            if (itemSize == null || itemSize.width == 0.0F && itemSize.height == 0.0F) {
                itemSize = this.measureNode(unit, containerWidth, containerHeight);
                this.cacheItem(unit, itemSize);
            }

            return itemSize;
        }
    }

    /**
     * Applies the same cache-or-measure rule to a row through listCache; a 0x0 result is stored
     * but never reused.
     */
    private UnitSize getOrMeasureList(List<DynamicLayoutUnit> rows, float containerWidth, float containerHeight) {
        UnitSize entry = this.getCachedList(rows);
        if (entry == null || entry.width == 0.0F && entry.height == 0.0F) {
            entry = this.measureList(rows, containerWidth, containerHeight);
            this.cacheList(rows, entry);
        }

        return entry;
    }

    private void cacheItem(DynamicLayoutUnit node, UnitSize mySize) {
        String key = this.keyOf(node);
        this.itemCache.put(key, mySize);
    }

    /**
     * A unit is flexible when its height type is flex, or when it is an auto-height container that
     * isAutoFlexible accepts; null counts as not flexible.
     */
    private boolean isFlexible(DynamicLayoutUnit node) {
        if (node == null) {
            return false;
        } else {
            String heightType = node.getRootBrick().getStyle().getHeightType();
            return TextUtils.equals(heightType, "flex") ? true : this.isAutoFlexible(node);
        }
    }

    /**
     * Empties all three caches, and this is the only place where sizeCache entries are removed.
     */
    public void clearCaches() {
        this.sizeCache.clear();
        this.itemCache.clear();
        this.listCache.clear();
    }
}
