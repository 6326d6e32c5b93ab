// Stand-in for the support library's Pools (android.support.v4.util), which Fresco 1.13.0 calls and no registry
// serves: the one pool it uses, SynchronizedPool, as a small working object pool.
package android.support.v4.util;

public final class Pools {
    private Pools() {
    }

    public static class SynchronizedPool<T> {
        private final Object[] pool;
        private int size;

        public SynchronizedPool(int maxPoolSize) {
            pool = new Object[maxPoolSize];
        }

        @SuppressWarnings("unchecked")
        public synchronized T acquire() {
            if (size == 0) {
                return null;
            }
            T instance = (T) pool[--size];
            pool[size] = null;
            return instance;
        }

        public synchronized boolean release(T instance) {
            if (size == pool.length) {
                return false;
            }
            pool[size++] = instance;
            return true;
        }
    }
}
