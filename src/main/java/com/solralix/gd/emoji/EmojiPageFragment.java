/*
 * Shows one page of the emoji keyboard as a grid. It reads its codes from the "emos" argument in
 * onCreate. A tap on a code inserts "[e]code[/e]" at the cursor of the activity's comment_text
 * box. The code "9999" instead deletes backward, removing a whole tag when the cursor sits right
 * after one. After each edit the raw text is re-rendered through ParseMsgUtil.convetToHtml, and
 * the result is applied only when its length is at most 700.
 */
package com.solralix.gd.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solralix.gd.R;

import java.util.ArrayList;

public class EmojiPageFragment extends Fragment {
	private ArrayList<String> emos = new ArrayList<String>();

	public static EmojiPageFragment newInstance(Bundle b) {
		EmojiPageFragment f = new EmojiPageFragment();
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView gv = (GridView) inflater.inflate(R.layout.emoji_grid, null);
		// The list given here is the one loaded from the arguments in onCreate, which runs before
		// onCreateView.
		gv.setAdapter(new EmojiAdapter(getActivity(), emos));
		// The box is looked up in the host activity's layout, not in this fragment's view, so that
		// layout must contain comment_text.
		final EditText et = (EditText) getActivity().findViewById(
				R.id.comment_text);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long l) {
				String code = (String) adapterView.getItemAtPosition(pos);
				if (code.equalsIgnoreCase("9999")) {//按删除键编辑框删一个字符
					int index = et.getSelectionEnd();
					String content = et.getEditableText().toString();
					StringBuffer sb = new StringBuffer(content);
					// The search starts at index + 1 and goes backward, and the text counts as a
					// tag only when its "[/e]" ends exactly at the cursor: for "a[e]12[/e]" with
					// the cursor at 10, "[/e]" is found at 6 and 6 + 4 = 10, so "[e]" is found at
					// 1, characters 1 to 10 are removed, leaving "a" with the cursor at 1.
					int ende = sb.lastIndexOf("[/e]", index + 1);
					if (ende != -1 && ende + 4 == index) {//如果是表情
						int starte = sb.lastIndexOf("[e]", ende);
						sb.replace(starte, ende + 4, "");
						SpannableStringBuilder html = ParseMsgUtil.convetToHtml(sb.toString(), getActivity());
						et.setText(html, TextView.BufferType.SPANNABLE);
						et.setSelection(starte);
					} else {//删除普通字符
						// At cursor 0 there is nothing before it, so nothing is deleted.
						if (index > 0) {
							sb.deleteCharAt(index - 1);
							SpannableStringBuilder html = ParseMsgUtil.convetToHtml(sb.toString(), getActivity());
							// If the re-rendered text is longer than 700, the edit is dropped and
							// the box keeps its old text.
							if (html.length() <= 700) {
								et.setText(html, TextView.BufferType.SPANNABLE);
								et.setSelection(index - 1);
							}
						}
					}
				} else {//按表情，编辑框添加表情符

					int index = et.getSelectionEnd();
					Editable editable = et.getEditableText();
					String content = editable.toString();
				
					StringBuffer sb = new StringBuffer(content);
					sb.insert(index, "[e]" + code + "[/e]");
					SpannableStringBuilder html = ParseMsgUtil.convetToHtml(sb.toString(), getActivity());
					if (html.length() <= 700) {
						et.setText(html, TextView.BufferType.SPANNABLE);
						// The cursor moves past the inserted tag: code "12" gives "[e]12[/e]", 9
						// characters, so the cursor goes to index + 9.
						et.setSelection(index + ("[e]" + code + "[/e]").length());
					}
				}
			}
		});
		return gv;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The unchecked cast relies on the "emos" entry being an ArrayList, as
		// EmojiViewPagerAdapter puts it.
		emos = (ArrayList<String>) getArguments().getSerializable("emos");
	}
}
