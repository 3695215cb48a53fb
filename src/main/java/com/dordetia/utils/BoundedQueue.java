/*
 * A LinkedList that holds at most capacity elements. add appends the element, then removes from
 * the head until the size fits, so the oldest entries are dropped first.
 */
package com.dordetia.utils;

import java.util.LinkedList;

public class BoundedQueue<E> extends LinkedList<E> {
	private int capacity;

	public BoundedQueue(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public boolean add(E e) {
		super.add(e);
		while (size() > capacity) {
			super.poll();
		}
		return true;
	}
}
