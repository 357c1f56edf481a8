package com.Valvifen.Siren.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * An EditText that remembers the TextWatchers added to it, so a recycled list row can drop the
 * watchers of the row it showed before with clearTextChangedListeners.
 */
public class RFEditText extends EditText {

	private ArrayList<TextWatcher> mListeners;

	public RFEditText(Context context) {
		super(context);
	}

	public RFEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RFEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		if (mListeners == null) {
			mListeners = new ArrayList<TextWatcher>();
		}
		mListeners.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (mListeners != null) {
			mListeners.remove(watcher);
		}
		super.removeTextChangedListener(watcher);
	}

	public void clearTextChangedListeners() {
		if (mListeners != null) {
			for (TextWatcher watcher : mListeners) {
				super.removeTextChangedListener(watcher);
			}
			mListeners.clear();
		}
	}
}
