package com.dordetia.utils;

import java.util.LinkedList;

/**
 * A LinkedList that keeps only the most recent capacity elements added through add(). add() and
 * poll() lock the queue, so that a reader thread polling it sees what another thread added.
 */
public class BoundedQueue<E> extends LinkedList<E> {
	private int capacity;

	public BoundedQueue(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public synchronized boolean add(E e) {
		super.add(e);
		// Drops the oldest elements from the head until the size is back to capacity.
		while (size() > capacity) {
			super.poll();
		}
		return true;
	}

	@Override
	public synchronized E poll() {
		return super.poll();
	}
}
