package jclass.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded cache that drops the least recently used entry when size x bucketSize entries are held.
 * Keys match by equals/hashCode. Replaces the outside library class of the same name; written from
 * this project's callers only.
 */
public class JCCache {
	private final Map m_map;

	public JCCache(int size, int bucketSize) {
		final int capacity = size * bucketSize;
		m_map = new LinkedHashMap(16, 0.75f, true) {
			protected boolean removeEldestEntry(Map.Entry eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized void addToCache(Object key, Object value) {
		m_map.put(key, value);
	}

	/** The cached value, or null on a miss. */
	public synchronized Object getFromCache(Object key) {
		return m_map.get(key);
	}
}
