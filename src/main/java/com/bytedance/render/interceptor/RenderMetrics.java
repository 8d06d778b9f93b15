/*
 * Plain mutable holder of render result values such as position, size, offsets, scale, touch data,
 * a timestamp, a result code and a validity flag. Renderers pass it through
 * RenderRequest.onSuccess on to ResultCallback.onSuccess. Unset fields keep Java defaults of 0,
 * false or null.
 */
package com.bytedance.render.interceptor;

/**
 * 渲染数据
 */
public class RenderMetrics {

    private float touchX;

    private String tag;

    private int pointerId;

    private float size;

    private float pressure;

    private float scale;

    private double timestamp;

    private boolean locked;

    /**
     * Defaults to false. isValid reports only what setValid last stored and does not check any
     * other field.
     */
    private boolean valid;

    /**
     * Result code; it stays 0 until setCode is called.
     */
    private int code;

    private double offsetX;

    private double offsetY;

    private double x;

    private double y;

    private double width;



    public void setCode(int code) {
        this.code = code;
    }

    public boolean isValid() {
        return valid;
    }

    // 一旦置为 true 就不再修改
    public void setLocked(boolean locked) {

        // Once locked is true it stays true: setLocked(true) followed by setLocked(false) leaves
        // it true, while false can still be changed to true.
        if (this.locked) return;

        this.locked = locked;
    }

    public double getX() {
        return x;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public float getScale() {
        return scale;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getY() {
        return y;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getTouchX() {
        return touchX;
    }

    public void setPointerId(int pointId) {
        this.pointerId = pointId;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getWidth() {
        return width;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public int getCode() {
        return code;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public float getPressure() {
        return pressure;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setTouchX(float touchX) {
        this.touchX = touchX;
    }
}
