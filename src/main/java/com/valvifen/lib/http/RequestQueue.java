package com.valvifen.lib.http;

import java.util.LinkedList;

/**
 * First-in first-out queue of requests for HttpRun. It takes null items, and take waits until an
 * item is there.
 */
public class RequestQueue {

	private final LinkedList<Object> mItems = new LinkedList<Object>();

	public synchronized void put(Object item) {
		mItems.addLast(item);
		notifyAll();
	}

	public synchronized Object take() {
		while (mItems.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return mItems.removeFirst();
	}

	public synchronized int getSize() {
		return mItems.size();
	}
}
