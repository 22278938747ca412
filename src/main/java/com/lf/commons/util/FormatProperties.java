package com.lf.commons.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Hashtable that keeps its keys in the order they were first put in. The enumerations and
 * collections it hands out follow that order.
 */
public class FormatProperties extends Hashtable<Object, Object> {

	private static final long serialVersionUID = 1L;

	/** The keys in insertion order. */
	protected final Vector<Object> order;

	public FormatProperties() {
		this(0);
	}

	public FormatProperties(int initialCapacity) {
		// Negative capacities are clamped, so both the table and the order vector accept any int.
		super(Math.max(initialCapacity, 1));
		order = new Vector<Object>(Math.max(initialCapacity, 0));
	}

	@Override
	public synchronized Object put(Object key, Object value) {
		// Hashtable stores no null values, so a null old value means the key is new.
		Object old = super.put(key, value);
		// Replacing a value keeps the key at its first position.
		if (old == null)
			order.addElement(key);
		return old;
	}

	@Override
	public synchronized Object remove(Object key) {
		Object old = super.remove(key);
		if (old != null)
			order.removeElement(key);
		return old;
	}

	@Override
	public synchronized boolean remove(Object key, Object value) {
		boolean removed = super.remove(key, value);
		if (removed)
			order.removeElement(key);
		return removed;
	}

	@Override
	public synchronized Object putIfAbsent(Object key, Object value) {
		// These methods may add or drop the key (compute returning null removes it) without going
		// through put, so the order is reconciled with the table afterwards.
		return syncOrder(key, super.putIfAbsent(key, value));
	}

	@Override
	public synchronized Object computeIfAbsent(Object key, Function<? super Object, ? extends Object> function) {
		return syncOrder(key, super.computeIfAbsent(key, function));
	}

	@Override
	public synchronized Object computeIfPresent(Object key, BiFunction<? super Object, ? super Object, ? extends Object> function) {
		return syncOrder(key, super.computeIfPresent(key, function));
	}

	@Override
	public synchronized Object compute(Object key, BiFunction<? super Object, ? super Object, ? extends Object> function) {
		return syncOrder(key, super.compute(key, function));
	}

	@Override
	public synchronized Object merge(Object key, Object value, BiFunction<? super Object, ? super Object, ? extends Object> function) {
		return syncOrder(key, super.merge(key, value, function));
	}

	/** Brings the key order in line with the table after the key was changed by another method than put or remove. */
	private Object syncOrder(Object key, Object result) {
		boolean contained = super.containsKey(key);
		// The contains check keeps a key from being listed twice; it is a linear search, so these
		// methods cost time in proportion to the size.
		if (contained && !order.contains(key))
			order.addElement(key);
		else if (!contained)
			order.removeElement(key);
		return result;
	}

	@Override
	public synchronized void putAll(Map<? extends Object, ? extends Object> t) {
		// Goes through put, so new keys are appended in the iteration order of the given map.
		for (Map.Entry<? extends Object, ? extends Object> e : t.entrySet())
			put(e.getKey(), e.getValue());
	}

	@Override
	public synchronized void clear() {
		super.clear();
		order.removeAllElements();
	}

	@Override
	public synchronized Object clone() {
		// The copy gets its own order vector in the same sequence; keys and values themselves are
		// shared.
		FormatProperties copy = new FormatProperties(size());
		copy.putAll(this);
		return copy;
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		// Enumerations walk a copy, so changing the table while enumerating does not affect them.
		return new Vector<Object>(order).elements();
	}

	@Override
	public synchronized Enumeration<Object> elements() {
		return getValues().elements();
	}

	/**
	 * Read-only snapshots: unlike the views of Hashtable they do not follow later changes and
	 * cannot remove entries.
	 */
	@Override
	public Set<Object> keySet() {
		return Collections.unmodifiableSet(new OrderedSet<Object>(getKeys()));
	}

	@Override
	public Collection<Object> values() {
		return Collections.unmodifiableList(getValues());
	}

	@Override
	public synchronized Set<Map.Entry<Object, Object>> entrySet() {
		Vector<Map.Entry<Object, Object>> entries = new Vector<Map.Entry<Object, Object>>(order.size());
		for (Object key : order)
			entries.addElement(new java.util.AbstractMap.SimpleImmutableEntry<Object, Object>(key, super.get(key)));
		return Collections.unmodifiableSet(new OrderedSet<Map.Entry<Object, Object>>(entries));
	}

	/** The keys in insertion order (a copy). */
	public synchronized Vector getKeys() {
		return new Vector<Object>(order);
	}

	/** The keys in their order, live: moving a key in it moves it in the table's order. */
	public Vector getOrderedKeys() {
		return order;
	}

	/** The keys in their order, live, as getOrderedKeys. */
	public Vector getOrder() {
		return order;
	}

	/** The keys in insertion order (a copy). */
	public Vector keyVector() {
		return getKeys();
	}

	/** The keys in insertion order (a copy). */
	public Vector getItems() {
		return getKeys();
	}

	/** The keys in insertion order as a list of names. */
	@SuppressWarnings("unchecked")
	public List<String> getKeyList() {
		// Unchecked: valid only when every key is a String, otherwise reading an element as String
		// throws ClassCastException.
		return (List<String>) (List<?>) getKeys();
	}

	/** The values in the order of their keys (a copy). */
	public synchronized Vector getValues() {
		Vector<Object> values = new Vector<Object>(order.size());
		for (Object key : order)
			values.addElement(super.get(key));
		return values;
	}

	/** A read-only set view over a list that keeps the list's order. */
	private static class OrderedSet<E> extends java.util.AbstractSet<E> {
		private final List<E> list;

		OrderedSet(List<E> list) {
			this.list = list;
		}

		@Override
		public Iterator<E> iterator() {
			return list.iterator();
		}

		@Override
		public int size() {
			return list.size();
		}
	}
}
