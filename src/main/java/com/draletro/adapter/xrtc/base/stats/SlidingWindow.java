/*
 * Keeps values in insertion order; CodecStats reads them by iteration to judge recent frame
 * counts.
 */
package com.draletro.adapter.xrtc.base.stats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 滑动窗口，最多保留固定数量的元素
 */
public class SlidingWindow<E> implements Iterable<E> {

    private int capacity;
    private List<E> items;

    public SlidingWindow(int capacity) {
        this.capacity = capacity;
        this.items = new ArrayList<>();
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * 增加一个元素，窗口已满时先移除最旧的元素
     */
    public void add(E value) {
        // Example: with capacity 3 holding 1, 2, 3, adding 4 leaves 2, 3, 4.
        if (items.size() == capacity) {
            items.remove(0);
        }
        items.add(value);
    }

    @Override
    public Iterator<E> iterator() {
        // Iterates oldest to newest.
        return items.iterator();
    }

}
