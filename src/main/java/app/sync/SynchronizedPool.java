package app.sync;

/**
 * Wraps SimplePool so acquire and release run under one private lock, letting several threads
 * share a single pool.
 */
public class SynchronizedPool extends androidx.core.util.Pools.SimplePool {
    private final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(Object instance) {
        synchronized (this.lock) {
            return super.release(instance);
        }
    }

    @Override
    public Object acquire() {
        synchronized (this.lock) {
            return super.acquire();
        }
    }
}
