/*
 * Searches the Bible by reference or by contained text and lists the matching verses, highlighting
 * the search text inside each verse. A query from the SearchBox, typed or set from a voice result
 * in onActivityResult, goes to searchBible, which fills the shared mSearchList from reference
 * parsing (addSearchList) and a text match, then shows it through updateLayout and
 * SearchListAdapter. When the text matches span more than ten books, showSelectDialog lets the
 * user cut the list down to one book. Tapping a row broadcasts the verse location through
 * MessageHandlerManager. A font change message from that manager makes the adapter redraw its
 * rows.
 */
package tv.brirodex.bibleesv.view.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.brirodex.bibleesv.R;
import tv.brirodex.bibleesv.base.BaseFragment;
import tv.brirodex.bibleesv.base.HeaderRecyclerViewAdapter;
import tv.brirodex.bibleesv.base.SelectListAdapter;
import tv.brirodex.bibleesv.base.WrapContentLinearLayoutManager;
import tv.brirodex.bibleesv.data.Book;
import tv.brirodex.bibleesv.data.Chapter;
import tv.brirodex.bibleesv.data.SearchLog;
import tv.brirodex.bibleesv.data.Verse;
import tv.brirodex.bibleesv.manager.BibleManager;
import tv.brirodex.bibleesv.manager.MessageHandlerManager;
import tv.brirodex.bibleesv.manager.SearchManager;
import tv.brirodex.bibleesv.utility.MaPreference;
import tv.brirodex.bibleesv.utility.MaResourceUtil;

/**
 * The handler is registered with MessageHandlerManager in the constructor and unregistered in
 * onDestroy, so it hears broadcasts for the fragment's whole life.
 */
public class SearchFragment extends BaseFragment {

	private SuperRecyclerView mRecyclerView;
	/**
	 * Created with the field so the adapter exists before onCreateView and before any message
	 * arrives.
	 */
	private SearchListAdapter mAdapter = new SearchListAdapter();
	private LinearLayout mGuideLayout;
	private SearchBox mSearchBox;
	/**
	 * Single backing list for the adapter; searchBible clears and refills it, and a book pick in
	 * the dialog replaces its contents.
	 */
	private ArrayList<SearchLog> mSearchList = new ArrayList<SearchLog>();
	/**
	 * Lowercased query used for highlighting, or empty when the text search found nothing, in
	 * which case rows show plain verse text.
	 */
	private String mSearchText;
	/**
	 * Holds the open book-pick dialog so an item click can dismiss it; reset to null after
	 * dismissal.
	 */
	private DialogInterface mDialogInterface;

	/**
	 * Static, with only a weak reference, so the handler list kept by MessageHandlerManager does
	 * not keep a destroyed fragment alive; messages for a collected fragment are dropped.
	 */
	private static class MessageHandler extends Handler {
		private final WeakReference<SearchFragment> mFragment;
		
		public MessageHandler(SearchFragment fragment) {
			mFragment = new WeakReference<SearchFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			SearchFragment fragment = mFragment.get();
			if (fragment != null) {
				fragment.handleMessage(msg);
			}
		}
	};
	
	// 핸들러를 생성합니다.
	final Handler mMessageHandler = new MessageHandler(this);

	// on Message Handler Callback
	private void handleMessage(Message msg) {
		// CHANGE_FONT_LIST only redraws the current rows; it does not rerun the search.
		if (msg.what == MessageHandlerManager.CHANGE_FONT_LIST) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Registered at construction rather than in onCreateView, so messages can arrive before any
	 * view exists; handleMessage is safe then because mAdapter is created with the field.
	 * onDestroy removes it.
	 */
	public SearchFragment() {
		// 핸들러 추가
		MessageHandlerManager.addHandler(mMessageHandler);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MessageHandlerManager.removeHandler(mMessageHandler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		// recyclerView
		mRecyclerView = (SuperRecyclerView) view.findViewById(R.id.recyclerView);
		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
		mRecyclerView.setAdapter(mAdapter);

		// Voice recognition is tied to this fragment, so its result comes back through
		// onActivityResult below.
		mSearchBox = (SearchBox) view.findViewById(R.id.searchView);
		mSearchBox.setLogoText("Input Text");
		mSearchBox.setLogoTextColor(Color.GRAY);
		mSearchBox.enableVoiceRecognition(this);
		mSearchBox.setSearchListener(new SearchBox.SearchListener() {

			@Override
			public void onSearch(String searchTxt) {
				searchBible(searchTxt);
			}

			@Override
			public void onSearchOpened() {
			}

			@Override
			public void onSearchCleared() {
				// Empties the rows but leaves the list and guide visibility unchanged.
				mSearchList.clear();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSearchClosed() {
			}

			@Override
			public void onSearchTermChanged(String term) {
			}

			@Override
			public void onResultClick(SearchResult result) {
			}

		});

		mGuideLayout = (LinearLayout) view.findViewById(R.id.guideLayout);

		// Starts on the guide screen; updateLayout switches to the list once a search has results.
		mRecyclerView.setVisibility(View.GONE);
		mGuideLayout.setVisibility(View.VISIBLE);

		return view;
	}

	private void searchBible(String searchTxt) {
		// The length check runs before trimming, so surrounding spaces count toward the minimum of
		// three characters.
		if(searchTxt == null) {
			return;
		}
		
		if(searchTxt.length() < 3) {
			Toast.makeText(getContext(), "Please enter at least two characters.", Toast.LENGTH_SHORT).show();
			return;
		}
		
		searchTxt = searchTxt.trim();
		// Reference matches are added first, then text matches are appended after them.
		mSearchList.clear();

		// Token count picks the reference form; for example "1 John 3 16" gives four tokens and
		// looks up "1 john" chapter 3 verse 16, "John 3 16" gives three tokens whose first
		// character is not a digit and looks up "john" 3:16, "1 John 3" gives three tokens
		// starting with a digit and lists all of "1 john" chapter 3, and "John 3" lists chapter 3.
		// Other counts add no reference matches.
		String[] strArr = searchTxt.split(" ");

		if (strArr.length == 4) {
			// two-word book name, chapter, verse
			addSearchList(strArr[0] + " " + strArr[1].toLowerCase(), strArr[2], strArr[3]);
		} else if (strArr.length == 3) {
			String chStr = strArr[0];

			if (chStr == null || chStr.length() == 0) {
				return;
			}

			chStr = chStr.substring(0, 1);

			if (MaResourceUtil.isInteger(chStr)) {
				// numbered book name, chapter
				addSearchList(strArr[0] + " " + strArr[1].toLowerCase(), strArr[2]);
			} else {
				// book name, chapter, verse
				addSearchList(strArr[0].toLowerCase(), strArr[1], strArr[2]);
			}
		} else if (strArr.length == 2) {
			// book name, chapter
			addSearchList(strArr[0], strArr[1]);
		}

		// bookCount counts only the text matches per book name; reference matches are not counted.
		int count = 0;
		HashMap<String, Integer> bookCount = new HashMap<String, Integer>();

		// The text search always runs, even when the query was also read as a reference, so both
		// kinds of match can appear together.
		List<Verse> verseList = BibleManager.getVerseContain(searchTxt.toLowerCase());

		if(verseList != null && verseList.size() > 0) {
			mSearchText = searchTxt.toLowerCase();
		} else {
			mSearchText = "";
		}

		for (Verse verse : verseList) {
			SearchLog log = new SearchLog();
			log.setVerse(verse);
			mSearchList.add(log);

			if(bookCount.containsKey(verse.getBookName())) {
				count = bookCount.get(verse.getBookName());
				bookCount.put(verse.getBookName(), count + 1);
			} else {
				bookCount.put(verse.getBookName(), 1);
			}
		}

		// More than 10 distinct books asks the user to pick one; all results show behind the
		// dialog, so a cancel keeps them, and a pick narrows them to that book.
		if(bookCount != null && bookCount.size() > 10) {
			// The full list is shown first, so cancelling the dialog leaves every match on screen.
			updateLayout();
			// Dialog entries follow getBookList order and read as "Name(count)", for example
			// "Genesis(12)"; the click handler splits on "(" to get the name back.
			List<Book> bookList = BibleManager.getBookList();
			ArrayList<String> list = new ArrayList<>();
			for(Book book : bookList) {
				if(bookCount.containsKey(book.getBookName())) {
					list.add(book.getBookName() + "(" + bookCount.get(book.getBookName()) + ")");
				}
			}
			showSelectDialog(list);
		} else {
			updateLayout();
		}

	}

	/**
	 * Adds the single verse named by book, chapter and verse; non-numeric chapter or verse text
	 * adds nothing.
	 */
	private void addSearchList(String bookTx, String chapterTx, String verseTx) {
		// An abbreviation known to SearchManager is replaced by the full book name; otherwise the
		// text is used as typed.
		String bookName = SearchManager.getBookFullName(bookTx);
		if(bookName != null) {
			bookTx = bookName;
		}

		if (MaResourceUtil.isInteger(chapterTx) == false) {
			return;
		}

		if (MaResourceUtil.isInteger(verseTx) == false) {
			return;
		}

		// Lowercased partial match, so one query can hit several books and add one verse from each
		// that has the chapter and verse.
		List<Book> bookList = BibleManager.getBookContain(bookTx.toLowerCase());

		for (int i = 0; i < bookList.size(); i++) {
			Book book = bookList.get(i);
			Chapter chapter = BibleManager.getChapter(book.getBookName(), chapterTx);
			Verse verse = BibleManager.getVerse(book.getBookName(), chapterTx, verseTx);

			if (book == null || chapter == null || verse == null) {
				continue;
			}

			SearchLog log = new SearchLog();
			log.setVerse(verse);
			mSearchList.add(log);
		}
	}

	/**
	 * Adds every verse of the given chapter in each book whose name contains bookTx, skipping
	 * books without that chapter.
	 */
	private void addSearchList(String bookTx, String chapterTx) {
		String bookName = SearchManager.getBookFullName(bookTx);
		if(bookName != null) {
			bookTx = bookName;
		}

		if (MaResourceUtil.isInteger(chapterTx) == false) {
			return;
		}

		List<Book> bookList = BibleManager.getBookContain(bookTx.toLowerCase());

		for (Book book : bookList) {
			Chapter chapter = BibleManager.getChapter(book.getBookName(), chapterTx);

			if (book == null || chapter == null) {
				continue;
			}

			List<Verse> verseList = BibleManager.getVerseList(book.getBookName(), chapter.getChapterNumber());

			for (Verse verse : verseList) {
				SearchLog log = new SearchLog();
				log.setVerse(verse);
				mSearchList.add(log);
			}
		}
	}

	/**
	 * Swaps between the guide and the list; the adapter is refreshed only when there is something
	 * to show.
	 */
	private void updateLayout() {
		if (mSearchList.size() == 0) {
			mRecyclerView.setVisibility(View.GONE);
			mGuideLayout.setVisibility(View.VISIBLE);
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
			mGuideLayout.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * No header or footer is used, so positions map straight onto mSearchList.
	 */
	private class SearchListAdapter extends HeaderRecyclerViewAdapter {

		public class SearchViewHolder extends RecyclerView.ViewHolder {
			public RippleView mTouchView;
			public TextView mBookTextView;
			public TextView mChapterNumberTextView;
			public TextView mVerseNumberTextView;
			public TextView mVerseTextView;

			public SearchViewHolder(View itemView) {
				super(itemView);

				mTouchView = (RippleView) itemView.findViewById(R.id.touchView);
				mBookTextView = (TextView) itemView.findViewById(R.id.bookTextView);
				mChapterNumberTextView = (TextView) itemView.findViewById(R.id.chapterNumberTextView);
				mVerseNumberTextView = (TextView) itemView.findViewById(R.id.verseNumberTextView);
				mVerseTextView = (TextView) itemView.findViewById(R.id.verseTextView);
			}
		}


		@Override
		public int getBasicItemType(int position) {
			return 0;
		}

		@Override
		public int getBasicItemCount() {
			return mSearchList.size();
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
		public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_item_search, parent, false);
			return new SearchViewHolder(v);
		}

		@Override
		public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
			return null;
		}

		@Override
		public void onBindHeaderView(RecyclerView.ViewHolder holder, int position) { }

		@Override
		public void onBindBasicItemView(RecyclerView.ViewHolder holder, int position) {
			// Font size is read from preferences on each bind, default 18, which is why a
			// CHANGE_FONT_LIST message only needs notifyDataSetChanged.
			int fontSize = MaPreference.getPreferences(getActivity(), MaPreference.KEY_FONT_SIZE, 18);

			SearchLog log = mSearchList.get(position);
			SearchViewHolder viewHolder = (SearchViewHolder) holder;
			viewHolder.mBookTextView.setTextSize(fontSize);
			viewHolder.mBookTextView.setText(log.getVerse().getBookName());
			viewHolder.mChapterNumberTextView.setTextSize(fontSize);
			viewHolder.mChapterNumberTextView.setText(log.getVerse().getChapterNumber());
			viewHolder.mVerseNumberTextView.setTextSize(fontSize);
			viewHolder.mVerseNumberTextView.setText(log.getVerse().getVerseNumber());
			viewHolder.mVerseTextView.setTextSize(fontSize);

			if (mSearchText == null || mSearchText.length() == 0) {
				viewHolder.mVerseTextView.setText(log.getVerse().getVerseText());
			} else {
				// Passes both the display text and the search form of the verse with the
				// lowercased query; a null result falls back to the unhighlighted text.
				SpannableString spannedText = MaResourceUtil.getBackgroundColorText(
						log.getVerse().getVerseText(),
						log.getVerse().getSearchVerseText(),
						mSearchText,
						ContextCompat.getColor(getContext(),R.color.color_80FFFF00));

				if(spannedText == null) {
					viewHolder.mVerseTextView.setText(log.getVerse().getVerseText());
				} else {
					viewHolder.mVerseTextView.setText(spannedText);
				}
			}

			// The verse location travels in the touch view's tag so the listener sends whichever
			// verse the recycled view is bound to now.
			SearchManager.SearchVerse searchVerse = new SearchManager.SearchVerse();
			searchVerse.bookName = log.getVerse().getBookName();
			searchVerse.chapterNumber = log.getVerse().getChapterNumber();
			searchVerse.verseNumber = log.getVerse().getVerseNumber();

			viewHolder.mTouchView.setTag(searchVerse);

			viewHolder.mTouchView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
				@Override
				public void onComplete(RippleView rippleView) {
					// Broadcast as SEARCH_ITEM_SELECTED to every handler registered with
					// MessageHandlerManager.
					MessageHandlerManager.sendBroadcastObject(
							MessageHandlerManager.SEARCH_ITEM_SELECTED,
							rippleView.getTag());
				}
			});
		}

		@Override
		public void onBindFooterView(RecyclerView.ViewHolder view, int position) { }
	}

	/**
	 * Only the first, top-ranked recognition result is used; it is put into the box and the search
	 * is toggled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1234: voice recognition request code
		if (isAdded() && requestCode == 1234) {
			if(resultCode == Activity.RESULT_OK) {
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				if (matches != null && matches.size() > 0) {
					String searchWrd = matches.get(0);
					mSearchBox.setSearchString(searchWrd);
					mSearchBox.toggleSearch();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a ListView dialog of "Name(count)" entries; picking one keeps only that book's rows
	 * in mSearchList.
	 */
	private void showSelectDialog(final ArrayList<String> list) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		ListView lv = new ListView(getActivity());
		LinearLayout ll = new LinearLayout(getActivity());

		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(lv);
		alert.setView(ll);

		SelectListAdapter adapter = new SelectListAdapter(getActivity(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(mDialogInterface != null) {
					mDialogInterface.dismiss();
					mDialogInterface = null;
				}

				String selectItem = list.get(position);

				if(selectItem == null || selectItem.length() == 0) {
					return;
				}

				// A name that itself contains "(" would split into more than two parts and the
				// pick is ignored.
				String[] selectArr = selectItem.split("\\(");

				if(selectArr.length != 2) {
					return;
				}

				String selectName = selectArr[0];
				ArrayList<SearchLog> selectList = new ArrayList<>();

				// The name compare ignores case and also drops reference matches from other books.
				for(SearchLog item : mSearchList) {
					if(selectName.equalsIgnoreCase(item.getVerse().getBookName())) {
						selectList.add(item);
					}
				}
				
				mSearchList.clear();
				for(SearchLog item : selectList) {
					mSearchList.add(item);
				}

				updateLayout();
			}
		});

		alert.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		// show() returns the dialog, kept so the item click can dismiss it.
		mDialogInterface = alert.show();
		// Scrolls the list to its first entry after the dialog opens.
		lv.setSelection(0);
	}

}
