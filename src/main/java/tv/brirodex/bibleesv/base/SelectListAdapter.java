/*
 * Adapter that shows a list of strings as rows holding one TextView, inflating the row layout only
 * when no recycled view is offered and caching its text view in a holder stored as the view tag.
 * The list is held by reference, not copied, so getCount and getView always read its current
 * contents.
 */
package tv.brirodex.bibleesv.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tv.brirodex.bibleesv.R;

/**
 * 選択リストアダプタ
 */
public class SelectListAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<String> mSelectListArray = null;
    private LayoutInflater mLayoutInflater = null;

    public SelectListAdapter(final Activity context, final ArrayList<String> selectListArray) {
        mContext = context;
        mLayoutInflater = context.getLayoutInflater();
        mSelectListArray = selectListArray;
    }

    @Override
    public int getCount() {
        return mSelectListArray.size();
    }

    @Override
    public Object getItem(final int position) {
        // Always null and getItemId always 0, so callers must index their own list by position to
        // find the chosen string.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;
        SelectViewHolder holder;

        if (rowView == null) {
            holder = new SelectViewHolder();

            // Inflated with no parent, so the layout_width and layout_height attributes on the
            // row's root are not applied.
            rowView = mLayoutInflater.inflate(R.layout.layout_list_item_select, null);
            holder.titleName = (TextView) rowView.findViewById(R.id.titleNameTextView);

            rowView.setTag(holder);

        } else {
            // A recycled row already carries the holder set in the branch above, so findViewById
            // is skipped.
            holder = (SelectViewHolder) rowView.getTag();
        }

        holder.titleName.setText(mSelectListArray.get(position));

        return rowView;
    }

    private static class SelectViewHolder {
        TextView titleName;
    }
}
