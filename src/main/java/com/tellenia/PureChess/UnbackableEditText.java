/*
 * A text field that consumes the Back key in onKeyPreIme, before the input method sees it; other
 * keys pass through unchanged.
 */
package com.tellenia.PureChess;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

class UnbackableEditText extends EditText {

	public UnbackableEditText(Context context) {
		super(context);
	}
	
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
