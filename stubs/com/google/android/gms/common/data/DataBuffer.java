// Stand-in for Google Play services' data buffer: an indexed list of results, closed after use.
package com.google.android.gms.common.data;

public interface DataBuffer<T> {
    int getCount();

    T get(int position);

    void close();
}
