/*
 * Returns the given reference unchanged, and throws NullPointerException when it is null.
 */
package com.bytedance.sdk.component.image;

import androidx.annotation.Nullable;

import java.util.Objects;

public final class Preconditions {
    public static <T> T checkNotNull(@Nullable T reference) {
       return Objects.requireNonNull(reference);
    }
}
