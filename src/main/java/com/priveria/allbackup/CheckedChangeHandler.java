/*
 * Keeps the picker's selection in step with FileListAdapter's row controls, whose tags hold their
 * row position, an index into the adapter's paths. A checkbox adds or removes that path in the
 * owner's selectedFiles, never adding it twice. A radio button checked in a new row makes that
 * path the result and closes the picker.
 */
package com.priveria.allbackup;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    final FileListAdapter adapter;

    CheckedChangeHandler(final FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (buttonView instanceof CheckBox) {
            final String tempPath = this.adapter.paths.get((Integer) buttonView.getTag());
            if (isChecked) {
                if (!adapter.owner.selectedFiles.contains(tempPath))
                    adapter.owner.selectedFiles.add(tempPath);
            } else if (adapter.owner.selectedFiles.contains(tempPath))
                adapter.owner.selectedFiles.remove(tempPath);
        } else if (buttonView instanceof RadioButton && isChecked) {
            final int radioBtnPos = (Integer) buttonView.getTag();
            // getView calls setChecked(true) on the already selected row, which fires this
            // listener; this test keeps that from returning a result.
            if (radioBtnPos != this.adapter.selectedPosition) {
                this.adapter.selectedPosition = radioBtnPos;
                adapter.owner.currentPath = this.adapter.paths.get(radioBtnPos);
                adapter.owner.returnResult(adapter.owner.currentPath);
            }
        }
    }
}
