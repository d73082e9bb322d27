/*
 * Binds Drive Metadata from a DataBufferAdapter into drive_file_row views, reusing rows through a
 * DriveFileViewHolder stored as the view tag. Icons are decoded once in the constructor. Each file
 * row's checkbox carries its Metadata as its tag and shares one DriveFileCheckListener. That
 * listener reads the tag to update activity.checkedFiles and the download button.
 */
package com.priveria.allbackup.restore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.allbackup.app.PackageUtils;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.widget.DataBufferAdapter;

/**
 * Lists Drive metadata rows. File rows get a checkbox tied to activity.checkedFiles; folder rows
 * keep theirs hidden.
 */
public final class DriveFileAdapter extends DataBufferAdapter<Metadata> {
	final ListDriveFileActivity activity;
	Context context;
	private final Bitmap fileIcon;
	private final Bitmap folderIcon;
	private final Bitmap parentIcon;
	/**
	 * One listener serves every row and tells rows apart only by the checkbox tag.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener = new DriveFileCheckListener(this);
	public DriveFileAdapter(ListDriveFileActivity activity, Context context) {
		super(context, R.layout.drive_file_row);
		this.activity = activity;
		this.context = context;
		this.fileIcon = BitmapFactory.decodeResource(context.getResources(),R.drawable.file);
		this.folderIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.folder);
		this.parentIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.parent);
	}
	public final View getView(int position, View convertView, ViewGroup parent) {
		DriveFileViewHolder viewHolder;
		Metadata metadata = getItem(position);
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.drive_file_row, null);
			viewHolder = new DriveFileViewHolder(this);
			viewHolder.title = ((TextView) convertView.findViewById(R.id.text));
			viewHolder.icon = ((ImageView) convertView.findViewById(R.id.icon));
			viewHolder.date = ((TextView) convertView.findViewById(R.id.date));
			viewHolder.checkBox = ((CheckBox) convertView.findViewById(R.id.checkBox));
			viewHolder.size = ((TextView) convertView.findViewById(R.id.size));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DriveFileViewHolder) convertView.getTag();
		}
		// The tag is reset on every bind, so a recycled checkbox reports the row it now shows
		// rather than its previous one.
		viewHolder.checkBox.setTag(metadata);
		// Hidden by default; only the file branch makes it visible again.
		viewHolder.checkBox.setVisibility(View.GONE);
		viewHolder.title.setText(metadata.getTitle());
		if (!metadata.isFolder()) {
			// Files show size and modified date; folder rows hide the size view but still show the
			// date.
			viewHolder.size.setVisibility(View.VISIBLE);
			viewHolder.icon.setImageBitmap(this.fileIcon);
			viewHolder.size.setText(PackageUtils.formatSize(metadata.getFileSize()));
			viewHolder.date.setText(metadata.getModifiedDate().toLocaleString());
			// On a recycled row, the shared listener is still attached, so setChecked can fire it.
			// The checked state already matches checkedFiles membership, so the listener adds or
			// removes nothing and only refreshes the download button.
			if (this.activity.checkedFiles.containsKey(metadata.getDriveId())) 
					viewHolder.checkBox.setChecked(true);
			else 
					viewHolder.checkBox.setChecked(false);
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			// On a freshly inflated row the listener is attached only after setChecked, so the
			// first binding fires no change.
			viewHolder.checkBox.setOnCheckedChangeListener(this.checkedListener);
		} else {
			viewHolder.size.setVisibility(View.GONE);
			viewHolder.icon.setImageBitmap(this.folderIcon);
			viewHolder.date.setText(metadata.getModifiedDate().toLocaleString());
		}
		return convertView;
	}
}
