/*
 * Maps adapter positions onto a header, the basic rows and a footer. The header sits at position
 * 0, the basic rows follow it, and the footer comes last. With a header, a footer and 3 basic
 * rows, getItemCount is 5: position 0 is the header, positions 1 to 3 are basic rows 0 to 2, and
 * position 4 is the footer. getItemViewType and onBindViewHolder use the same tests, so a row's
 * type and its binding always agree.
 */
package tv.brirodex.bibleesv.base;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A list with an optional header row first and an optional footer row last. Basic rows are
 * created and bound with their own view type and their position among the basic rows.
 */
public abstract class HeaderRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Far from the small types subclasses return from getBasicItemType.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    /**
     * getBasicItemType must never return this value or TYPE_HEADER, or onCreateViewHolder would
     * route a basic row to the footer or header factory.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    public abstract boolean useHeader();

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindHeaderView(RecyclerView.ViewHolder holder, int position);

    public abstract boolean useFooter();

    public abstract RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindFooterView(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindBasicItemView(RecyclerView.ViewHolder holder, int position);

    public abstract int getBasicItemCount();

    public abstract int getBasicItemType(int position);

    /**
     * Shifts basic positions by one when a header is used.
     */
    private int headerCount() {
        return useHeader() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateBasicItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (useHeader() && position == 0) {
            onBindHeaderView(holder, position);
        } else if (useFooter() && position == headerCount() + getBasicItemCount()) {
            onBindFooterView(holder, position);
        } else {
            // The header and footer binders get the raw adapter position, while basic rows get
            // their index among the basic rows.
            onBindBasicItemView(holder, position - headerCount());
        }
    }

    @Override
    public int getItemCount() {
        return headerCount() + getBasicItemCount() + (useFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (useHeader() && position == 0) {
            return TYPE_HEADER;
        } else if (useFooter() && position == headerCount() + getBasicItemCount()) {
            return TYPE_FOOTER;
        }
        // Position 2 with a header asks the subclass for basic row 1.
        return getBasicItemType(position - headerCount());
    }
}
