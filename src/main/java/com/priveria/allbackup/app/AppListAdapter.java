/*
 * Backs a list of installed apps, one row per entry, showing icon, label, version, install date,
 * size, check state and an archived mark. The adapter holds two lists: the full list passed to the
 * constructor and the shown list. The shown list starts as that same object and is replaced on
 * each notifyDataSetChanged according to the fragment's query text. getCount, getItem and getView
 * all read the shown list, so every position refers to a filtered row. Icons come from the
 * fragment's two bitmap caches or from its display method, and the archived mark comes from the
 * static archivedPackages map.
 */
package com.priveria.allbackup.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends BaseAdapter {
    private List<InstalledPackageInfo> allApps;
    private Context context;

    private LayoutInflater inflater;
    /**
     * When no query is set this is the very same list object as allApps, so entries added to
     * allApps become visible after the next notifyDataSetChanged.
     */
    private List<InstalledPackageInfo> shownApps;
    final AppFragment fragment;

    public AppListAdapter(AppFragment appFragment,
                          Context context,
                          List allApps) {
        super();
        this.fragment = appFragment;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.allApps = allApps;
        this.shownApps = allApps;
    }

    public int getCount() {
        return shownApps.size();
    }

    public Object getItem(int position) {
        return shownApps.get(position);
    }

    /**
     * The id is the position in the filtered list, so it changes whenever the filter changes.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppRowHolder holder = null;
        // Rows are recycled: a row view is inflated and its subviews are looked up only once, then
        // the holder rides along as the view tag and is reused on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.uninstall_list_item, null);
            holder = new AppRowHolder(fragment);
            holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.title = (TextView) convertView.findViewById(R.id.app_title);
            holder.lastModified = (TextView) convertView.findViewById(R.id.app_last_modified);
            holder.size = (TextView) convertView.findViewById(R.id.app_size);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.version = (TextView) convertView.findViewById(R.id.app_version);
            holder.archived = (TextView) convertView.findViewById(R.id.app_archived);
            convertView.setTag(holder);
        } else {
            holder = (AppRowHolder) convertView.getTag();
        }
        // Set on every bind, including recycled views, so the view id always matches its current
        // position.
        convertView.setId(position);

        String pkgName = shownApps.get(position).packageName;
        // Icon lookup order: the memory cache first, then the soft-reference cache, skipping
        // cleared or recycled bitmaps, and only then display.
        if (fragment.memoryCache.get(pkgName) != null) {
            Bitmap bm = fragment.memoryCache.get(pkgName);
            holder.icon.setImageBitmap(bm);
        } else if (fragment.softCache.containsKey(pkgName) && fragment.softCache.get(pkgName).get() != null && !fragment.softCache.get(pkgName).get().isRecycled()) {
            Bitmap bm = fragment.softCache.get(pkgName).get();
            holder.icon.setImageBitmap(bm);
        } else {
            // On a cache miss the fragment's display method receives the package name and the
            // target icon view and fills it.
            fragment.display(shownApps.get(position).packageName, holder.icon);
        }

        // A null field skips setText, so the view keeps whatever text it last held.
        if (shownApps.get(position).label != null)
            holder.title.setText(shownApps.get(position).label);
        if (shownApps.get(position).versionName != null)
            holder.version.setText(shownApps.get(position).versionName);
        if (shownApps.get(position).installDate != null)
            holder.lastModified.setText(shownApps.get(position).installDate);
        if (shownApps.get(position).sizeText != null)
            holder.size.setText(shownApps.get(position).sizeText);
        holder.checkBox.setChecked(shownApps.get(position).selected);

        // Archive keys are the package name joined directly with the version code, e.g.
        // "com.example.app" and 42 give "com.example.app42", so only an archive of exactly this
        // version marks the row.
        BackupPackageInfo pkg = AppFragment.archivedPackages.get(shownApps.get(position).packageName + shownApps.get(position).versionCode);
        if (pkg != null) {
            holder.archived.setText(R.string.archived);
        } else {
            // Cleared explicitly because a recycled row may still show the mark from the app it
            // displayed before.
            holder.archived.setText("");
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // A null or empty query restores the unfiltered list.
        if (TextUtils.isEmpty(fragment.queryText)) {
            shownApps = allApps;
        } else {
            List<InstalledPackageInfo> newList = new ArrayList<InstalledPackageInfo>();
            for (InstalledPackageInfo info : allApps) {
                String query = fragment.queryText;
                // Case-insensitive substring match on the label, e.g. query "cam" keeps "Camera";
                // every label is dereferenced here, so entries need a non-null label whenever a
                // query is set.
                if (info.label.toUpperCase().contains(query.toUpperCase())) {
                    newList.add(info);
                }
            }
            shownApps = newList;
        }
        // Filtering runs before the base call so the attached list re-reads getCount and getView
        // against the new list.
        super.notifyDataSetChanged();
    }
}
