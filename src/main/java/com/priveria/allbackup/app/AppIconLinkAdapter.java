/*
 * Supplies list rows for a list of AppLink entries, each showing the label, the market link and
 * the app's icon. Rows are inflated once and then reused: the view holder kept in each row's tag
 * holds its three views, so a recycled row is only refilled. Icons come from the owning fragment's
 * two caches, memoryCache first and then softCache. Only when both miss is the fragment asked to
 * display the icon for the package.
 */
package com.priveria.allbackup.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.util.ArrayList;

public final class AppIconLinkAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<AppLink> items;

    final AppLinksFragment owner;

    /**
     * Besides keeping the fragment, this also sets the fragment's context field. The links list is
     * kept as given, so the caller's later changes show after notifyDataSetChanged.
     */
    public AppIconLinkAdapter(AppLinksFragment appLinksFragment, Context context, ArrayList links) {
        super();
        owner = appLinksFragment;
        appLinksFragment.context = context;
        inflater = LayoutInflater.from(context);
        items = links;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        AppLinkViewHolder vh;
        if (view == null) {
            view = inflater.inflate(R.layout.calllog_conversation_row, null);
            vh = new AppLinkViewHolder(owner);
            vh.titleText = (TextView) view.findViewById(R.id.conversation_name);
            vh.subtitleText = (TextView) view.findViewById(R.id.conversation_number);
            vh.iconView = (ImageView) view.findViewById(R.id.app_icon);
            vh.iconView.setVisibility(View.VISIBLE);
            view.setTag(vh);
        } else {
            vh = (AppLinkViewHolder) view.getTag();
        }
        // The row's id is set to its position, the same value getItemId returns.
        view.setId(i);
        vh.titleText.setText(items.get(i).label);
        vh.subtitleText.setText(items.get(i).marketLink);
        String packageName = items.get(i).packageName;
        Bitmap bitmap;
        if (owner.memoryCache.get(packageName) != null) {
            bitmap = owner.memoryCache.get(packageName);
            vh.iconView.setImageBitmap(bitmap);
        } else {
            // A softCache entry counts only if its reference still holds a bitmap that has not
            // been recycled, because a recycled bitmap cannot be drawn.
            if (owner.softCache.containsKey(packageName) && owner.softCache.get(packageName).get() != null && !owner.softCache.get(packageName).get().isRecycled()) {
                Bitmap cachedBitmap = owner.softCache.get(packageName).get();
                vh.iconView.setImageBitmap(cachedBitmap);
            } else {
                // Not cached yet: load the icon asynchronously
                owner.display(items.get(i).packageName, vh.iconView);
            }
        }
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
