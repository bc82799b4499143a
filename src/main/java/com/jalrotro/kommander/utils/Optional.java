/*
 * Wraps a value that may be null, so it can be emitted through RxJava 2, which rejects null
 * items. get() hands the value back as it was, null included.
 */
package com.jalrotro.kommander.utils;

public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    public T get() {
        return value;
    }
}
