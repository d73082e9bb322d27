// Stand-in for Google Drive's metadata buffer (Google Play services): a folder listing.
package com.google.android.gms.drive;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own copy of the given list, where the Play services buffer wraps a DataHolder.
 */
public final class MetadataBuffer implements DataBuffer<Metadata> {
    private final List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<Metadata>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Metadata get(int position) {
        return items.get(position);
    }

    @Override
    public void close() {
        items.clear();
    }
}
