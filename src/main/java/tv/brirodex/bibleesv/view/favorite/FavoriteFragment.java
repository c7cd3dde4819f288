/*
 * Lists favorites as one flat RecyclerView: each favorite takes a chapter row, followed by one row
 * per verse when it is expanded. loadFavoriteList fetches the favorites from BibleManager,
 * rebuilds mItemTypeArray (0 for a chapter row, 1 for a verse row, one entry per position) and
 * notifies the adapter. On each bind the adapter maps a position back to a favorite or a verse by
 * walking the list in order. A chapter row's button toggles expansion and reloads. A verse row's
 * button removes the favorite and reloads, and tapping the verse broadcasts SEARCH_ITEM_SELECTED.
 * A Handler registered from the constructor until onDestroy lets other code trigger a reload or a
 * font redraw.
 */
package tv.brirodex.bibleesv.view.favorite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseFragment;
import tv.brirodex.bibleesv.base.EmptyRecyclerDecoration;
import tv.brirodex.bibleesv.base.HeaderRecyclerViewAdapter;
import tv.brirodex.bibleesv.base.WrapContentLinearLayoutManager;
import tv.brirodex.bibleesv.data.Chapter;
import tv.brirodex.bibleesv.data.Favorite;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.SearchManager;
import tv.brirodex.bibleesv.utility.MaPreference;

public class FavoriteFragment extends BaseFragment  {

    private RecyclerView mRecyclerView;
    /**
     * Replaced by BibleManager's list on every load. Adapter positions are computed by walking it
     * in order.
     */
    private List<Favorite> mFavoriteList = new ArrayList<>();
    /**
     * Created with the fragment, so it exists before onCreateView attaches it and CHANGE_FONT_LIST
     * can notify it at any time.
     */
    private FavoriteListAdapter mAdapter = new FavoriteListAdapter();
    /**
     * Row type for each adapter position, indexed directly by getBasicItemType.
     */
    private List<Integer> mItemTypeArray = new ArrayList<>();

    final Handler mMessageHandler = new MessageHandler(this);

    /**
     * Registered at construction, so REFRESH_FAVORITE_LIST reaches the fragment even when it has
     * no view. loadFavoriteList touches only the list and the adapter.
     */
    public FavoriteFragment() {
        MessageHandlerManager.addHandler(mMessageHandler);
    }

    /**
     * REFRESH_FAVORITE_LIST reloads the list from BibleManager. CHANGE_FONT_LIST only redraws the
     * current data.
     */
    private void handleMessage(Message message) {
        switch (message.what) {
            case MessageHandlerManager.REFRESH_FAVORITE_LIST:
                loadFavoriteList();
                break;
            case MessageHandlerManager.CHANGE_FONT_LIST:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds the fragment weakly; once the fragment is collected, incoming messages are ignored.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<FavoriteFragment> mFragment;

        public MessageHandler(FavoriteFragment fragment) {
            mFragment = new WeakReference<FavoriteFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FavoriteFragment fragment = mFragment.get();
            if (fragment != null) {
                fragment.handleMessage(msg);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new EmptyRecyclerDecoration(0));
        // The adapter is attached before loadFavoriteList so that its notify reaches a list that
        // is showing it.
        mRecyclerView.setAdapter(mAdapter);

        // Runs on every view creation, because the adapter shows only what the last
        // loadFavoriteList built.
        loadFavoriteList();

        return view;
    }

    /**
     * Rebuilds the row types from the fresh list. For example, favorite A expanded with 2 verses
     * followed by collapsed favorite B gives [0, 1, 1, 0]. B's verses add nothing, because only
     * expanded favorites contribute verse rows.
     */
    private void loadFavoriteList() {
        mFavoriteList.clear();
        mFavoriteList = BibleManager.getFavoriteList();

        // build item_type_array
        mItemTypeArray.clear();
        for (Favorite favorite:mFavoriteList) {
            mItemTypeArray.add(0);
            if (favorite.getExpanded()) {
                for (int i = 0; i < favorite.getVerseCount(); i++) {
                    mItemTypeArray.add(1);
                }
            }
        }

        // Must follow the rebuild so that the adapter reads the new types and count.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageHandlerManager.removeHandler(mMessageHandler);
    }

    /**
     * Keeps no map from position to item other than mItemTypeArray. Each bind walks mFavoriteList
     * from the start to find its favorite or verse.
     */
    private class FavoriteListAdapter extends HeaderRecyclerViewAdapter {

        public class FavoriteChapterViewHolder extends RecyclerView.ViewHolder {
            public TextView mBookTextView;
            public TextView mChapterNumberTextView;
            public Button mExpandButton;

            public FavoriteChapterViewHolder(View v) {
                super(v);
                mBookTextView = (TextView) v.findViewById(R.id.bookTextView);
                mChapterNumberTextView = (TextView) v.findViewById(R.id.chapterNumberTextView);
                mExpandButton = (Button) v.findViewById(R.id.expandButton);
            }
        }

        public class FavoriteVerseViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout mTouchView;
            public TextView mVerseTextView;
            public Button mFavoriteButton;

            public FavoriteVerseViewHolder(View v) {
                super(v);
                mTouchView = (RelativeLayout) v.findViewById(R.id.touchView);
                mVerseTextView = (TextView) v.findViewById(R.id.verseTextView);
                mFavoriteButton = (Button) v.findViewById(R.id.favoriteButton);
            }
        }

        @Override
        public int getBasicItemType(int position) {
            return mItemTypeArray.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates the chapter row; any other type gets the verse row.
            if (viewType == 0) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_list_item_favorite_chapter, parent, false);
                return new FavoriteChapterViewHolder(v);
            }

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_list_item_favorite_verse, parent, false);
            return new FavoriteVerseViewHolder(v);
        }

        @Override
        public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
            // The size comes from KEY_FONT_SIZE, defaulting to 18. It is read on every bind, so a
            // CHANGE_FONT_LIST redraw picks up a new value.
            int fontSize = MaPreference.getPreferences(
                    getActivity(),
                    MaPreference.KEY_FONT_SIZE,
                    18);

            if (holder instanceof FavoriteChapterViewHolder) {
                FavoriteChapterViewHolder favoriteChapterViewHolder = (FavoriteChapterViewHolder) holder;
                // Finds the favorite whose chapter row is at position by adding getVerseCount() +
                // 1 for each favorite passed. For example, if A has 2 verses, A matches at 0 and B
                // matches when the count reaches 3.
                int itemCount = 0;
                for (final Favorite favorite:mFavoriteList) {
                    if (itemCount == position) {
                        Chapter chapter = favorite.getChapter();
                        if (chapter == null) continue;


                        favoriteChapterViewHolder.mBookTextView.setTextSize(fontSize);
                        favoriteChapterViewHolder.mBookTextView.setText(chapter.getBookName());

                        favoriteChapterViewHolder.mChapterNumberTextView.setTextSize(fontSize);
                        favoriteChapterViewHolder.mChapterNumberTextView.setText(chapter.getChapterNumber());

                        boolean isSelected = favorite.getExpanded();
                        favoriteChapterViewHolder.mExpandButton.setText(isSelected ? "hide" : "show");
                        favoriteChapterViewHolder.mExpandButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The state is read again at click time rather than from the bind.
                                // The button text updates at once, then loadFavoriteList rebuilds
                                // the rows so the verses appear or disappear.
                                boolean isSelected = favorite.getExpanded();
                                BibleManager.setExpand(favorite, !isSelected);

                                Button button = (Button)view;
                                button.setSelected(!isSelected);
                                button.setText(isSelected ? "show" : "hide");

                                loadFavoriteList();
                            }
                        });
                        break;
                    }
                    itemCount += (favorite.getVerseCount() + 1);
                }
            } else {
                FavoriteVerseViewHolder favoriteVerseViewHolder = (FavoriteVerseViewHolder) holder;
                // The counter steps once for each favorite's chapter row before its verses.
                // Collapsed favorites are skipped after that step, and each non-null verse takes
                // the next position. For example, A expanded with v1 and v2 puts A at 0, v1 at 1
                // and v2 at 2, so position 2 binds v2.
                int itemCount = 0;
                for (Favorite favorite:mFavoriteList) {
                    itemCount++;
                    if (!favorite.getExpanded()) continue;

                    for (Verse verse:favorite.getVerses()) {
                        if (verse == null) continue;

                        if (itemCount == position) {
                            // Html.fromHtml renders the verse number bold in #003333, followed by
                            // a space and the verse text.
                            favoriteVerseViewHolder.mVerseTextView.setText(Html.fromHtml("<font color=\"#003333\"><b>" + verse.getVerseNumber() + "</b></font> " + verse.getVerseText()));
                            favoriteVerseViewHolder.mVerseTextView.setTextSize(fontSize);

                            // Book, chapter and verse number joined by single spaces. The click
                            // handler reads this tag back and splits it into those three parts.
                            final String verseKey = verse.getBookName() + " " + verse.getChapterNumber() + " " + verse.getVerseNumber();
                            // Drawn selected because every listed verse comes from a favorite.
                            favoriteVerseViewHolder.mFavoriteButton.setSelected(true);
                            favoriteVerseViewHolder.mFavoriteButton.setTag(verseKey);
                            favoriteVerseViewHolder.mFavoriteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Splits off the last two tokens only, so a book name such
                                    // as "1 John" stays whole.
                                    String[] tokens = ((String) view.getTag()).split(" (?=\\S+( \\S+)?$)");
                                    // Only a key that splits into exactly three parts is acted on.
                                    // For example, "1 John 3 16" yields "1 John", "3" and "16",
                                    // which BibleManager.getVerse resolves before the favorite is
                                    // removed and the list reloads.
                                    if (tokens.length == 3) {
                                        BibleManager.removeFavorite(BibleManager.getVerse(tokens[0], tokens[1], tokens[2]));
                                        loadFavoriteList();
                                    }
                                }
                            });

                            // The tag carries the verse's book, chapter and number to the touch
                            // listener, which reads it back at click time.
                            SearchManager.SearchVerse searchVerse = new SearchManager.SearchVerse();
                            searchVerse.bookName = verse.getBookName();
                            searchVerse.chapterNumber = verse.getChapterNumber();
                            searchVerse.verseNumber = verse.getVerseNumber();
                            favoriteVerseViewHolder.mTouchView.setTag(searchVerse);
                            favoriteVerseViewHolder.mTouchView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Broadcasts SEARCH_ITEM_SELECTED to every registered handler,
                                    // carrying the verse's book, chapter and number.
                                    MessageHandlerManager.sendBroadcastObject(MessageHandlerManager.SEARCH_ITEM_SELECTED, view.getTag());
                                }
                            });
                        }

                        // Advances only for non-null verses, so a null verse takes no position.
                        itemCount++;
                    }
                }
            }
        }

        @Override
        public int getBasicItemCount() {
            // Counts one row per favorite plus its verses; getVerseCount gives 0 for a collapsed
            // favorite, so this matches mItemTypeArray.
            int itemCount = 0;
            for (Favorite favorite:mFavoriteList) {
                itemCount += favorite.getVerseCount() + 1;
            }
            return itemCount;
        }

        @Override
        public boolean useHeader() {
            return false;
        }

        @Override
        public boolean useFooter() {
            return false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindFooterView(RecyclerView.ViewHolder holder, int position) {

        }
    }
}
