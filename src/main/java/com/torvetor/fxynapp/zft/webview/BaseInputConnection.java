/*
 * Wraps the input connection of a view and gates text commits, composing text, deletions and key
 * events on that view's keyboardAble flag. While the gate is closed, each gated call returns false
 * without reaching the wrapped connection.
 */
package com.torvetor.fxynapp.zft.webview;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * The input connection of a MeansWebview: hands everything on to the WebView's own connection
 * (to a plain one on the view when it has none) and takes no typing while the page has turned the
 * keyboard off (MPhone.SetKeyboardAble(false)).
 */
public class BaseInputConnection extends InputConnectionWrapper {

	private final View view;

	public BaseInputConnection(View view, boolean fullEditor, InputConnection target) {
		// The true argument makes the wrapper mutable, so its target can later be replaced with
		// setTarget.
		super(target != null ? target : new android.view.inputmethod.BaseInputConnection(view, fullEditor), true);
		this.view = view;
	}

	private boolean keyboardAble() {
		// A view that is not a MeansWebview is never gated. For a MeansWebview the field is read
		// on every call, so a change to it applies to the very next event.
		return !(view instanceof MeansWebview) || ((MeansWebview) view).keyboardAble;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		return keyboardAble() && super.commitText(text, newCursorPosition);
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		return keyboardAble() && super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		return keyboardAble() && super.deleteSurroundingText(beforeLength, afterLength);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		return keyboardAble() && super.sendKeyEvent(event);
	}
}
