/*
 * Mutable width and height pair compared by value, with a hashCode that matches its equals.
 */
package com.bytedance.dynamiclayout.unit;

import java.util.Objects;

public class Size2F {
  public float width;
  public float height;

  public Size2F(float width, float height) {
    this.width = width;
    this.height = height;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    // Requires an exact class match, so a subclass instance never equals a Size2F.
    if (obj == null || obj.getClass() != Size2F.class) {
      return false;
    }

    Size2F other = (Size2F) obj;

    return (Float.compare(other.width, width) == 0) && (Float.compare(other.height, height) == 0);
  }

  @Override
  public int hashCode() {
    return Objects.hash(width, height);
  }
}
