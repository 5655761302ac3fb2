/*
 * Fixed-capacity FIFO queue over an array: add writes at head, get reads at tail, and both indexes
 * wrap to zero at the capacity. count tells full from empty, since head equals tail in both; add
 * throws BufferOverflowException when full, get throws BufferUnderflowException when empty.
 */
package com.lanvalio.appkit;

import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.util.List;

/**
 * Simple circular buffer used in the project.
 *
 * @param <T> Any object type
 */
public class CircularBuffer<T>
{
    private T[] buffer;

    private int head;
    private int tail;
    private int count;

    @SuppressWarnings("unchecked")
    public CircularBuffer(int _max_size)
    {
        buffer = (T[]) new Object[_max_size];
        head = 0;
        tail = 0;
    }

    public CircularBuffer(List<T> _elements)
    {
        this(_elements.size());
        for (T one : _elements)
        {
            add(one);
        }
    }

    public void add(T _value)
    {
        if (count == buffer.length)
        {
            throw new BufferOverflowException();
        }
        count++;
        buffer[head++] = _value;
        // Wraps the index: with capacity 3, head 2 becomes 3, then 0.
        head %= buffer.length;
    }

    public T get()
    {
        int _tail = tail;
        if (tail > head)
        {
            _tail = tail - buffer.length;
        }
        if (count == 0)
        {
            throw new BufferUnderflowException();
        }
        count--;
        T _value = buffer[tail++];
        tail %= buffer.length;
        return _value;
    }

    public int size()
    {
        // Reports the capacity, not how many items are stored.
        return (buffer == null) ? 0 : buffer.length;
    }
}
