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
        boolean release;
        synchronized (this.lock) {
            release = super.release(instance);
        }
        return release;
    }

    @Override
    public Object acquire() {
        Object acquire;
        synchronized (this.lock) {
            acquire = super.acquire();
        }
        return acquire;
    }
}
