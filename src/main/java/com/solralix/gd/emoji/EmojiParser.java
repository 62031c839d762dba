package com.solralix.gd.emoji;

import android.content.Context;

import com.solralix.gd.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Emoji codes are the names of the emoji_<code> drawables: hex code points joined by "_".
 * Private-use (SoftBank) codes are only rendered, not offered in the picker; 9999 is the delete key.
 */
public class EmojiParser {
	private static EmojiParser instance;
	/**
	 * Package-private so that ParseMsgUtil can read the code-to-drawable map.
	 */
	final HashMap<String, Integer> ids = new HashMap<String, Integer>();
	private final HashMap<String, ArrayList<String>> emoMap = new HashMap<String, ArrayList<String>>();

	private EmojiParser() {
		ArrayList<String> codes = new ArrayList<String>();
		// Scans R.drawable by reflection once; the singleton keeps the result.
		for (Field f : R.drawable.class.getFields()) {
			String n = f.getName();
			// Names hold one or two code points, such as emoji_1f600 or emoji_0023_20e3.
			// emoji_9999 is the delete key and is not a code.
			if (n.matches("emoji_[0-9a-f]{1,6}(_[0-9a-f]{1,6})?") && !n.equals("emoji_9999")) {
				String code = n.substring(6);
				try {
					ids.put(code, f.getInt(null));
				} catch (IllegalAccessException e) {
					continue;
				}
				// Codes starting with 'e' are the private-use ones: kept for rendering but left
				// out of the picker.
				if (code.charAt(0) != 'e') {
					codes.add(code);
				}
			}
		}
		// The sort is by string, not by number, so "a9" sorts after "2600".
		Collections.sort(codes);
		emoMap.put("emoji", codes);
	}

	/**
	 * The context is not used.
	 */
	public static synchronized EmojiParser getInstance(Context context) {
		if (instance == null) {
			instance = new EmojiParser();
		}
		return instance;
	}

	public HashMap<String, ArrayList<String>> getEmoMap() {
		return emoMap;
	}
}
