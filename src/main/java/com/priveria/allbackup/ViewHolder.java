/*
 * Caches a row's child views so a reused row skips findViewById; FileListAdapter stores it as the
 * row view's tag.
 */
package com.priveria.allbackup;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

final class ViewHolder {
    TextView nameView;
    TextView dateView;
    ImageView iconView;
    CheckBox checkBox;
    RadioButton radioButton;
    final FileListAdapter adapter;

    ViewHolder(final FileListAdapter adapter) {
        super();
        this.adapter = adapter;
    }
}
