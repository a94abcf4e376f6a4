package syvomex.shangdao.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Caps an EditText at maxnum characters by removing the text just entered once the length goes
 * over.
 */
public class OwnTextWatcher implements TextWatcher {

	private int maxnum;
	private EditText edit;
	private boolean over = false;

	public OwnTextWatcher(int maxnum, Context mContext, EditText edit) {
		this.maxnum = maxnum;
		this.mContext = mContext;
		this.edit = edit;
	}

	private Context mContext;

	private int start;
	private int end;

	@Override
	public void afterTextChanged(Editable s) {
		System.out.println(s.length());

		boolean nOverMaxLength = (s.length() > maxnum) ? true : false;
		if (nOverMaxLength) {
			// Removes the newly inserted span: with a change at 3 and a 4-char paste, chars 3 to 7
			// are deleted. The whole paste is removed, not just the excess.
			s.delete(start, start + end);
			System.out.println("pre:" + start);
			System.out.println("end:" + end);
		}

	}

	// s:变化前文字
	// start：变化文字的起始位置
	// count: 这个被更改了的字符串的长度
	// after: 这次输入产生的字符数
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Records where the change starts and the inserted length before the edit.
		// afterTextChanged deletes that range.
		this.start = start;
		this.end = after;
	}

	// s:变化后文字
	// before:被替换的旧文字长度
	// count:新输入的字符数
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public int getMaxnum() {
		return maxnum;
	}

	public void setMaxnum(int maxnum) {
		this.maxnum = maxnum;
	}

}
