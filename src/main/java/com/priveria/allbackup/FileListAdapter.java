/*
 * Supplies the picker's list rows from three parallel lists, where index i of names, paths and
 * dates describes one entry. Each row shows an icon, name and date, and the row named ".." is
 * drawn as the parent folder. File rows also get a checkbox in checkbox mode or a radio button in
 * the default mode, both wired to one shared CheckedChangeHandler that writes back into the owning
 * MyFileManager. Folder-select mode shows neither control.
 */
package com.priveria.allbackup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.io.File;
import java.util.List;

final class FileListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Bitmap fileIcon;
    private final Bitmap folderIcon;
    private final Bitmap parentIcon;
    final MyFileManager owner;
    final List<String> paths;
    private final List<String> names;
    private final List<String> dates;
    /**
     * Row whose radio button is drawn checked; CheckedChangeHandler updates it. Starts at the
     * first row.
     */
    int selectedPosition = 0;

    CompoundButton.OnCheckedChangeListener checkedListener = new CheckedChangeHandler(this);

    public FileListAdapter(final MyFileManager owner, final Context context, final List<String> names, final List<String> paths,
            final List<String> dates) {
        super();
        this.owner = owner;
        this.inflater = LayoutInflater.from(context);
        this.names = names;
        this.paths = paths;
        this.dates = dates;
        final Resources resources = context.getResources();
        // The icons are decoded once per adapter, and MyFileManager builds a new adapter for every
        // listed directory.
        this.fileIcon = BitmapFactory.decodeResource(resources, R.drawable.file);
        this.folderIcon = BitmapFactory.decodeResource(resources, R.drawable.folder);
        this.parentIcon = BitmapFactory.decodeResource(resources, R.drawable.parent);
    }

    @Override
    public final int getCount() {
        return this.paths.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.paths.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        // No view to reuse, so inflate a row and cache its child views in a ViewHolder tag;
        // otherwise reuse the cached holder.
        if (convertView == null) {
            view = inflater.inflate(R.layout.file_row, null);
            holder = new ViewHolder(this);
            holder.nameView = (TextView) view.findViewById(R.id.text);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);
            holder.dateView = (TextView) view.findViewById(R.id.date);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            holder.radioButton = (RadioButton) view.findViewById(R.id.radioBtn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Tags and visibility are reset on every call because a reused row may have shown another
        // position, e.g. a file row with a visible checkbox now showing a folder.
        holder.checkBox.setTag(position);
        holder.checkBox.setVisibility(View.GONE);
        holder.radioButton.setTag(position);
        holder.radioButton.setVisibility(View.GONE);
        final File file = new File(this.paths.get(position));

        // The parent row shows a fixed label in the date slot instead of its empty date entry.
        if (this.names.get(position).equals("..")) {
            holder.nameView.setText("..");
            holder.iconView.setImageBitmap(this.parentIcon);
            holder.dateView.setText(R.string.parent_folder);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
            holder.nameView.setText(file.getName());

            if (file.isDirectory()) {
                holder.iconView.setImageBitmap(this.folderIcon);
                holder.dateView.setText(this.dates.get(position));
            } else {
                holder.iconView.setImageBitmap(this.fileIcon);
                holder.dateView.setText(this.dates.get(position));

                // setChecked runs before the listener is set, but a reused row still carries the
                // shared listener and its tag already holds the new position, so the handler sees
                // this row's own path and the membership test leaves selectedFiles unchanged.
                if (owner.showCheckbox) {
                    if (owner.selectedFiles.contains(this.paths.get(position)))
                        holder.checkBox.setChecked(true);
                    else
                        holder.checkBox.setChecked(false);

                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setOnCheckedChangeListener(checkedListener);
                } else if (!owner.selectFolderMode) {
                    holder.radioButton.setVisibility(View.VISIBLE);
                    holder.radioButton.setOnCheckedChangeListener(checkedListener);

                    if (position == selectedPosition)
                        holder.radioButton.setChecked(true);
                    else
                        holder.radioButton.setChecked(false);
                }
            }
        }
        return view;
    }
}
