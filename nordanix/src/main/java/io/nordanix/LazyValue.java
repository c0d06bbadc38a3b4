/*
 * Defers producing a value until first requested by delegating to a commons-lang3 LazyInitializer,
 * and turns its checked ConcurrentException into an unchecked RuntimeException so callers of get
 * need no try block.
 */
package io.nordanix;

import java.util.function.Supplier;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.LazyInitializer;

public class LazyValue<T>
{
        private final LazyInitializer<T> lazy;

        public LazyValue(Supplier<T> source)
        {
                this.lazy = new LazyValueInitializer(this, source);
        }

        public T get()
        {
                try
                {
                        return lazy.get();
                }
                catch (ConcurrentException e)
                {
                        // Keeps the original message and cause so the stack trace still shows the
                        // underlying failure.
                        throw new RuntimeException(e.getMessage(), e);
                }
        }
}
