/*
 * Map whose values are held through SoftReferences, so the collector may reclaim them under memory
 * pressure; each wrapper remembers its key and is registered with one ReferenceQueue, which get,
 * put, remove, size and entrySet drain first to drop dead entries, while a cleared value already
 * reads as null before draining.
 */
package com.callavex.common.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 值以软引用保存的Map，内存紧张时值可被回收，回收后的键视为不存在。
 */
public class SoftReferenceMap<K, V> extends AbstractMap<K, V> {

	private final HashMap<K, SoftValue<K, V>> map = new HashMap<K, SoftValue<K, V>>();
	private final ReferenceQueue<V> queue = new ReferenceQueue<V>();

	/**
	 * Keeps the key so expunge can find the map entry for a wrapper taken from the queue.
	 */
	private static class SoftValue<K, V> extends SoftReference<V> {
		private final K key;

		SoftValue(K key, V value, ReferenceQueue<V> queue) {
			super(value, queue);
			this.key = key;
		}
	}

	/**
	 * 移除值已被回收的条目
	 */
	@SuppressWarnings("unchecked")
	private void expunge() {
		SoftValue<K, V> sv;
		while ((sv = (SoftValue<K, V>) queue.poll()) != null) {
			// Removes the entry only if it still holds this wrapper, since the key may have been
			// put again with a fresh value after the old one was cleared.
			if (map.get(sv.key) == sv) {
				map.remove(sv.key);
			}
		}
	}

	@Override
	public V get(Object key) {
		expunge();
		SoftValue<K, V> sv = map.get(key);
		return sv == null ? null : sv.get();
	}

	@Override
	public V put(K key, V value) {
		expunge();
		SoftValue<K, V> old = map.put(key, new SoftValue<K, V>(key, value, queue));
		return old == null ? null : old.get();
	}

	@Override
	public V remove(Object key) {
		expunge();
		SoftValue<K, V> old = map.remove(key);
		return old == null ? null : old.get();
	}

	/**
	 * Goes through get, so a key whose value was reclaimed, or was put as null, reads as absent.
	 */
	@Override
	public boolean containsKey(Object key) {
		return get(key) != null;
	}

	@Override
	public void clear() {
		map.clear();
		while (queue.poll() != null) {
		}
	}

	@Override
	public int size() {
		expunge();
		return map.size();
	}

	/**
	 * 当前仍存活的条目的快照
	 */
	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		expunge();
		Set<Map.Entry<K, V>> entries = new HashSet<Map.Entry<K, V>>();
		Iterator<Map.Entry<K, SoftValue<K, V>>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<K, SoftValue<K, V>> e = it.next();
			V value = e.getValue().get();
			if (value != null) {
				entries.add(new SimpleEntry<K, V>(e.getKey(), value));
			}
		}
		return entries;
	}
}
