// Stand-in for the support library's LruCache under its shrunk name android.support.v4.c.c; hands the work on to android.util.LruCache.
package android.support.v4.c;

import android.util.LruCache;

import java.util.Map;

public class c {

	private final LruCache<Object, Object> cache;

	public c(int maxSize) {
		cache = new LruCache<Object, Object>(maxSize) {
			@Override
			protected int sizeOf(Object key, Object value) {
				return c.this.c(value);
			}
		};
	}

	/** The size of one entry (sizeOf); 1 unless overridden. */
	protected int c(Object value) {
		return 1;
	}

	/** get */
	public final Object a(Object key) {
		return cache.get(key);
	}

	/** put */
	public final Object a(Object key, Object value) {
		return cache.put(key, value);
	}

	/** remove */
	public final Object b(Object key) {
		return cache.remove(key);
	}

	/** evictAll */
	public final void a() {
		cache.evictAll();
	}

	/** maxSize */
	public final int b() {
		return cache.maxSize();
	}

	/** snapshot */
	public final Map c() {
		return cache.snapshot();
	}
}
