// Stand-in for Google Play services' AbstractDataBuffer: the entries of a loaded result (not the real library).
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T> {
    private final List<T> entries;

    protected AbstractDataBuffer(List<? extends T> entries) {
        this.entries = new ArrayList<>(entries);
    }

    public void release() {
        entries.clear();
    }

    @Override
    public Iterator<T> iterator() {
        return entries.iterator();
    }
}
