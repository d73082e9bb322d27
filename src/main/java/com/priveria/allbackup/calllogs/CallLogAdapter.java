/*
 * Binds a list of call log entries to rows of a list view. The constructor stores the given list,
 * and the count and items are read from it directly. Each row is inflated once and its child views
 * are cached in a holder kept as the view's tag. Recycled rows are then only rebound: the number,
 * the date as a locale string, the duration as formatted by CallLogFormatter, and an icon chosen
 * by call type.
 */
package com.priveria.allbackup.calllogs;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.allbackup.restore.R;

import java.util.ArrayList;
import java.util.Date;

public final class CallLogAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CallLogEntry> data;
    private LayoutInflater inflater;
    final LogDetailsActivity activity;

    public CallLogAdapter(final LogDetailsActivity activity, final Context context, final ArrayList<CallLogEntry> data) {
        super();
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public final int getCount() {
        return this.data.size();
    }

    public final Object getItem(final int index) {
        return this.data.get(index);
    }

    /**
     * The item id is just the position, so ids follow list order and are not stable if the list
     * changes.
     */
    public final long getItemId(final int n) {
        return n;
    }

    public final View getView(final int index, View inflate, final ViewGroup viewGroup) {
        CallLogViewHolder tag;
        // A null view means nothing can be recycled, so a row is inflated and its children are
        // looked up once. Later rebinds read them from the tag without calling findViewById.
        if (inflate == null) {
            inflate = this.inflater.inflate(R.layout.calllog_item, (ViewGroup)null);
            tag = new CallLogViewHolder(this);
            tag.numberText = (TextView)inflate.findViewById(R.id.numberTV);
            tag.dateText = (TextView)inflate.findViewById(R.id.dateTV);
            tag.durationText = (TextView)inflate.findViewById(R.id.durationTV);
            tag.typeIcon = (ImageView)inflate.findViewById(R.id.logTypeImage);
            inflate.setTag(tag);
        }
        else {
            tag = (CallLogViewHolder)inflate.getTag();
        }
        // The row's view id is set to its list position, so the position can be read back from the
        // view itself.
        inflate.setId(index);
        tag.numberText.setText(this.data.get(index).number);
        tag.dateText.setText(new Date(this.data.get(index).date).toLocaleString());
        tag.durationText.setText(CallLogFormatter.formatDuration(this.data.get(index).duration));
        // Only missed and incoming calls get their own icons. Any other type value, including
        // outgoing, falls to the dialled icon.
        switch (this.data.get(index).type) {
            case CallLog.Calls.MISSED_TYPE: {
                tag.typeIcon.setImageResource(R.drawable.call_missed_voicecall);
                break;
            }
            case CallLog.Calls.INCOMING_TYPE: {
                tag.typeIcon.setImageResource(R.drawable.call_received_voicecall);
                break;
            }
            default: {
                tag.typeIcon.setImageResource(R.drawable.call_dialled_voicecall);
                break;
            }
        }
        return inflate;
    }
}
