/*
 * Adds blank space above each RecyclerView item without drawing anything: getItemOffsets lets
 * super zero the offsets, then sets only the top to the fixed dividerHeight in pixels, first item
 * included.
 */
package tv.brirodex.bibleesv.base;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyRecyclerDecoration extends RecyclerView.ItemDecoration {

    private final int dividerHeight;

    public EmptyRecyclerDecoration(final int divHeight) {
        dividerHeight = divHeight;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        outRect.top = dividerHeight;
    }
}
