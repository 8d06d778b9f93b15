/*
 * Models one node of a dynamic layout tree: its computed position, size and offsets, plus a
 * RootBrick whose style supplies margins, padding, border, display mode and declared geometry. It
 * also links the node to its parent, its children and those children grouped into rows. The
 * style-based helpers all dereference rootBrick, so it must be set before they are called. Rows
 * can be compacted after grouping to drop empty ones.
 */
package com.bytedance.dynamiclayout.unit;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicLayoutUnit {
  private float x;
  private float y;
  private float topOffset;
  private float leftOffset;

  private float width;
  private float height;
  private String id;
  private String layoutType;

  private float remainWidth;

  private RootBrick rootBrick;
  private List<DynamicLayoutUnit> children;
  /**
   * Children split into rows, as set by the caller; removeEmptyRows replaces this list with a
   * filtered copy.
   */
  private List<List<DynamicLayoutUnit>> childrenRows;

  private DynamicLayoutUnit parent;

  public void setChildrenRows(List<List<DynamicLayoutUnit>> childrenRows) {
    this.childrenRows = childrenRows;
  }

  public boolean isChildrenEmpty() {
    // A null list and an empty list both count as having no children.
    return children == null || children.size() <= 0;
  }

  public void setChildren(List<DynamicLayoutUnit> children) {
    this.children = children;
  }

  public float getTopOffset() {
    return topOffset;
  }

  public float getLeftOffset() {
    return leftOffset;
  }

  public void setLeftOffset(float leftOffset) {
    this.leftOffset = leftOffset;
  }

  public void setTopOffset(float topOffset) {
    this.topOffset = topOffset;
  }

  /**
   * Sum of the left and right margins from the style; getOuterWidth adds padding and border on top
   * of this.
   */
  public int getHorizontalSpace() {
    BrickStyle style = rootBrick.getStyle();
    return style.getMarginLeft() + style.getMarginRight();
  }

  /**
   * Vertical counterpart of getHorizontalSpace, used by getOuterHeight.
   */
  public int getVerticalSpace() {
    BrickStyle style = rootBrick.getStyle();
    return style.getMarginTop() + style.getMarginBottom();
  }

  public boolean isFlexLayout() {
    // TextUtils.equals is null-safe, so a style with no display value is not flex.
    return TextUtils.equals(rootBrick.getStyle().getDisplay(), "flex");
  }

  public void setX(float x) {
    this.x = x;
  }

  public void setY(float y) {
    this.y = y;
  }

  public void setParent(DynamicLayoutUnit parent) {
    this.parent = parent;
  }

  public void setWidth(float width) {
    this.width = width;
  }

  public void setHeight(float height) {
    this.height = height;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setLayoutType(String layoutType) {
    this.layoutType = layoutType;
  }

  // 剩余宽度
  public void setRemainWidth(float remainWidth) {
    this.remainWidth = remainWidth;
  }


  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public float getWidth() {
    return width;
  }

  public float getHeight() {
    return height;
  }

  public String getId() {
    return id;
  }

  public String getLayoutType() {
    return layoutType;
  }


  public void setRootBrick(RootBrick rootBrick) {
    this.rootBrick = rootBrick;
  }

  public RootBrick getRootBrick() {
    return rootBrick;
  }

  public List<DynamicLayoutUnit> getChildren() {
    return children;
  }

  public List<List<DynamicLayoutUnit>> getChildrenRows() {
    return childrenRows;
  }

  public DynamicLayoutUnit getParent() {
    return parent;
  }

  /**
   * Space around the content box, not including width itself: margins 4+4, padding 2+2 and border
   * 1 give 8 + 4 + 2.0 = 14.0.
   */
  public float getOuterWidth() {
    BrickStyle style = rootBrick.getStyle();
    return getHorizontalSpace() + style.getPaddingLeft() + style.getPaddingRight() + style.getBorderSize() * 2.0F;
  }

  public float getOuterHeight() {
    BrickStyle style = rootBrick.getStyle();
    return getVerticalSpace() + style.getPaddingTop() + style.getPaddingBottom() + style.getBorderSize() * 2.0F;
  }

  @Override
  public String toString() {
    return "DynamicLayoutUnit{" +
        "id='" + id + '\'' +
        ", x=" + x +
        ", y=" + y +
        ", width=" + width +
        ", height=" + height +
        ", remainWidth=" + remainWidth +
        ", rootBrick=" + rootBrick +
        ", childrenBrickUnits=" + children +
        '}';
  }

  /**
   * Builds a new list that keeps the non-empty rows in their order; a null or empty row list is
   * left as it is, null included.
   */
  public void removeEmptyRows() {
    if (childrenRows == null || childrenRows.size() <= 0) {
      return;
    }
    List<List<DynamicLayoutUnit>> newRows = new ArrayList<>();
    for (List<DynamicLayoutUnit> row : childrenRows) {
      if (row == null || row.size() <= 0) {
        // 空 ROW
        continue;
      }
      newRows.add(row);
    }
    childrenRows = newRows;
  }

  // 任一取值为负即视为无效
  public boolean isInvalid() {
    // Checks the declared style values, not this unit's computed x, y, width or height; zero
    // counts as valid.
    return rootBrick.getStyle().getX() < 0 || rootBrick.getStyle().getY() < 0 ||
        rootBrick.getStyle().getWidth() < 0 || rootBrick.getStyle().getHeight() < 0
        ;
  }
}
