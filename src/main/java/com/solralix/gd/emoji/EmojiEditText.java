/*
 * Edit box that redraws emoji images after every edit by laying ImageSpans over the text, through
 * ParseMsgUtil.addEmojiSpans. Only the constructor used for layout inflation is defined.
 */
package com.solralix.gd.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiEditText extends EditText {

	public EmojiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after each change. It replaces the spans but leaves the characters as
				// typed, so the text the user sees and sends is unchanged.
				ParseMsgUtil.addEmojiSpans(getContext(), s);
			}
		});
	}
}
