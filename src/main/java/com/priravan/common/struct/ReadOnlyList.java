package com.priravan.common.struct;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only view of a list: it shows the list's current content, and every change through the
 * view throws UnsupportedOperationException.
 */
public class ReadOnlyList<T> extends AbstractList<T> {

    private final List<T> mList;

    public ReadOnlyList(List<T> list) {
        mList = list;
    }

    @Override
    public T get(int index) {
        return mList.get(index);
    }

    @Override
    public int size() {
        return mList.size();
    }
}
