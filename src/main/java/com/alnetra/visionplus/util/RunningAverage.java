/*
 * Keeps the mean of the last capacity values in a ring buffer with a running sum, so add and
 * average take constant time.
 */
package com.alnetra.visionplus.util;

// A fast and memory-light running average calculator
public class RunningAverage {
    private double[] values;
    private int capacity;
    private int head;
    private int count = 0;
    private double sum = 0;

    public RunningAverage(int capacity) {
        this.capacity = capacity;
        this.values = new double[capacity];
        this.head = 0;
    }

    public void add(double value) {
        // Subtracting the slot's old value, which is 0 until the buffer wraps, keeps sum equal to
        // the values held. With capacity 3, adding 1, 2, 3, 4 overwrites 1 with 4, leaving sum 9,
        // count 3 and average 3.
        sum -= values[head];
        values[head] = value;
        sum += value;

        head++;
        if (head == capacity) {
            head = 0;
        }
        if (count != capacity) {
            count++;
        }
    }

    public double average() {
        // Before any add, or after clear, the average is 0.
        return count == 0 ? 0 : sum / count;
    }

    public void clear() {
        count = 0;
        head = 0;
        sum = 0;
        for (int i = 0; i < capacity; i++) {
            values[i] = 0;
        }
    }
}
