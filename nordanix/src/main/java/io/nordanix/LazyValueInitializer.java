package io.nordanix;

import java.util.function.Supplier;

import org.apache.commons.lang3.concurrent.LazyInitializer;

/**
 * Computes a LazyValue's value from its source once, on first use.
 */
class LazyValueInitializer<T> extends LazyInitializer<T> {

    private final Supplier<T> source;

    LazyValueInitializer(LazyValue<T> owner, Supplier<T> source) {
        this.source = source;
    }

    @Override
    protected T initialize() {
        return source.get();
    }
}
