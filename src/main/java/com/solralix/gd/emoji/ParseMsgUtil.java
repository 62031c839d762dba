/*
 * Converts text between the "[e]code[/e]" tag form and real emoji characters, and renders both
 * forms with emoji images. A code is the hex of one code point, or of two joined by "_", and must
 * be a key of EmojiParser's drawable id map. convertToString turns known tags into their
 * characters and leaves unknown tags as they are. addEmojiSpans keeps the characters and only
 * overlays ImageSpans, so copying or sending the text still gives the original characters.
 */
package com.solralix.gd.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The input box holds emoji as "[e]code[/e]" tags; messages sent and received hold the emoji
 * characters themselves. Rendering keeps the text and lays an ImageSpan over each emoji.
 */
public class ParseMsgUtil {
	private static final Pattern TAG = Pattern.compile("\\[e\\]([0-9a-f_]+)\\[/e\\]");

	public static String convertToString(String text) {
		HashMap<String, Integer> ids = EmojiParser.getInstance(SolraLixDragonApp.app).ids;
		Matcher m = TAG.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String code = m.group(1);
			if (ids.containsKey(code)) {
				StringBuilder chars = new StringBuilder();
				// Each hex part becomes one code point, e.g. "1f1e8_1f1f3" appends 0x1F1E8 then
				// 0x1F1F3 as two surrogate pairs.
				for (String cp : code.split("_")) {
					chars.appendCodePoint(Integer.parseInt(cp, 16));
				}
				m.appendReplacement(sb, chars.toString());
			}
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Same result as convertToString; the app argument takes no part in it.
	 */
	public static String convertToMsg(String text, SolraLixDragonApp app) {
		return convertToString(text);
	}

	public static SpannableStringBuilder convetToHtml(String text, Context context) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
		addEmojiSpans(context, sb);
		return sb;
	}

	/**
	 * The labels are added before the title: the top label when top is 1, then the best label when
	 * best is 1, each white on its own background colour.
	 */
	public static SpannableStringBuilder convetToTitle(Context context, String title, int top, int best) {
		SpannableStringBuilder sb = new SpannableStringBuilder();
		if (top == 1) {
			label(sb, "顶", 0xffe0403a);
		}
		if (best == 1) {
			label(sb, "精华", 0xffff9900);
		}
		return sb.append(convetToHtml(title, context));
	}

	public static void setTextViewEmoji(String text, TextView view) {
		view.setText(convetToHtml(text, view.getContext()), TextView.BufferType.SPANNABLE);
	}

	private static void label(SpannableStringBuilder sb, String text, int color) {
		int start = sb.length();
		sb.append(text);
		sb.setSpan(new BackgroundColorSpan(color), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new ForegroundColorSpan(0xffffffff), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	private static String hex(int cp) {
		String h = Integer.toHexString(cp);
		// Pads to at least four hex digits so keys match the drawable names: 0x23 gives "0023",
		// 0xa gives "000a", while 0x1f600 stays "1f600".
		return "0000".substring(Math.min(4, h.length())) + h;
	}

	static void addEmojiSpans(Context context, Spannable s) {
		// Old ImageSpans are removed first, so running this after every edit does not stack spans
		// on the same text.
		for (ImageSpan old : s.getSpans(0, s.length(), ImageSpan.class)) {
			s.removeSpan(old);
		}
		HashMap<String, Integer> ids = EmojiParser.getInstance(context).ids;
		// Images are 20dp square in pixels, e.g. 40 px at density 2.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		String str = s.toString();
		Matcher m = TAG.matcher(str);
		// Each whole tag, brackets included, is covered by its image; a tag with an unknown code
		// gets no span.
		while (m.find()) {
			span(context, s, ids.get(m.group(1)), m.start(), m.end(), size);
		}
		for (int i = 0; i < str.length();) {
			int c = str.codePointAt(i), end = i + Character.charCount(c);
			Integer id = null;
			// A two-code-point key is tried before the single one, so a pair such as 0x1F1E8
			// followed by 0x1F1F3 takes the "1f1e8_1f1f3" image instead of the first character's
			// image.
			if (end < str.length()) {
				int c2 = str.codePointAt(end);
				id = ids.get(hex(c) + "_" + hex(c2));
				if (id != null) {
					end += Character.charCount(c2);
				}
			}
			if (id == null) {
				id = ids.get(hex(c));
			}
			span(context, s, id, i, end, size);
			// The scan moves by code points, never into the middle of a surrogate pair, and jumps
			// past both halves when a pair matched.
			i = end;
		}
	}

	/**
	 * A null id, meaning no such emoji, leaves that range as plain text.
	 */
	private static void span(Context context, Spannable s, Integer id, int start, int end, int size) {
		if (id != null) {
			Drawable d = context.getResources().getDrawable(id);
			d.setBounds(0, 0, size, size);
			s.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
