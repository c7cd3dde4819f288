package tv.brirodex.bibleesv.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import tv.brirodex.bibleesv.utility.MaLog;

/**
 * A LinearLayoutManager that logs, instead of crashing, the inconsistency RecyclerView reports
 * when a list changes under it.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            MaLog.e(MaLog.TAG, "WrapContentLinearLayoutManager: " + e.getMessage());
        }
    }
}
