// Stand-in for Google Play services' data buffer adapter: a list adapter over the rows of the
// buffers appended to it; subclasses make the row views.
package com.google.android.gms.drive.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.List;

public abstract class DataBufferAdapter<T> extends BaseAdapter {
    private final List<DataBuffer<T>> buffers = new ArrayList<DataBuffer<T>>();

    /**
     * The context and resource are ignored here, unlike the library's adapter, which inflates the
     * resource as its default row view.
     */
    public DataBufferAdapter(Context context, int resource) {
    }

    public void append(DataBuffer<T> buffer) {
        buffers.add(buffer);
        notifyDataSetChanged();
    }

    /** Drops and closes the buffers. */
    public void clear() {
        for (DataBuffer<T> b : buffers)
            b.close();
        buffers.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (DataBuffer<T> b : buffers)
            count += b.getCount();
        return count;
    }

    @Override
    public T getItem(int position) {
        for (DataBuffer<T> b : buffers) {
            if (position < b.getCount())
                return b.get(position);
            position -= b.getCount();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
