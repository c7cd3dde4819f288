// Stand-in for persistentsearch's SearchBox: a search field (child 0) with a Clear button
// (child 1) and, once voice recognition is enabled, a Mic button (child 2). The logo text is the
// field's hint. A tap on the field opens the box (onSearchOpened); typing reports
// onSearchTermChanged; the keyboard's search action runs a search: onSearch(text), then the box
// closes (onSearchClosed, if it was open). Clear empties the field and reports onSearchCleared.
// toggleSearch opens a closed box and runs a search with the text it holds, or closes an open one.
// Mic closes the box and starts speech recognition from the fragment with request code 1234; the
// fragment hands the result back through setSearchString and toggleSearch.
package com.quinny898.library.persistentsearch;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchBox extends LinearLayout {
    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);
    }

    private static final int VOICE_RECOGNITION_CODE = 1234;

    private final EditText mSearchEdit;
    private SearchListener mListener;
    private boolean mOpen;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        mSearchEdit = new EditText(context);
        mSearchEdit.setSingleLine(true);
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        mSearchEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && !mOpen) {
                    open();
                }
                return false;
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    mListener.onSearchTermChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(mSearchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button clear = new Button(context);
        clear.setText("Clear");
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchEdit.setText("");
                if (mListener != null) {
                    mListener.onSearchCleared();
                }
            }
        });
        addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLogoText(String text) {
        mSearchEdit.setHint(text);
    }

    public void setLogoTextColor(int color) {
        mSearchEdit.setHintTextColor(color);
    }

    public void setSearchListener(SearchListener listener) {
        mListener = listener;
    }

    public void setSearchString(String text) {
        mSearchEdit.setText(text);
        mSearchEdit.setSelection(mSearchEdit.length());
    }

    /** Adds the Mic button; it asks for speech input with the fragment as the result's receiver. */
    public void enableVoiceRecognition(final Fragment fragment) {
        Button mic = new Button(getContext());
        mic.setText("Mic");
        mic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                fragment.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
            }
        });
        addView(mic, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void toggleSearch() {
        if (mOpen) {
            close();
        } else {
            open();
            search();
        }
    }

    private void open() {
        mOpen = true;
        if (mListener != null) {
            mListener.onSearchOpened();
        }
    }

    private void search() {
        if (mListener != null) {
            mListener.onSearch(mSearchEdit.getText().toString());
        }
        close();
    }

    private void close() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        }
        if (mOpen) {
            mOpen = false;
            if (mListener != null) {
                mListener.onSearchClosed();
            }
        }
    }
}
