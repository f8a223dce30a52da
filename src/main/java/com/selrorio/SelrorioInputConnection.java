/*
 * Turns input-method events into native key and character calls on SelrorioActivity, while
 * BaseInputConnection still keeps its own editable text. Composing text is tracked in a static
 * field shared by all instances and reset by each new one. setComposingText sends only the change
 * in length, as deletions or new code points. commitText deletes the whole composing text natively
 * before it sends the committed code points.
 */
package com.selrorio;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class SelrorioInputConnection extends BaseInputConnection
{
	private static final String TAG = "SelrorioInputConnection";
	
	private static String mCurrentComposingText = "";
	
	public SelrorioInputConnection(View targetView, boolean fullEditor)
	{
		super(targetView, fullEditor);
		mCurrentComposingText = "";
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event)
	{
		boolean retval = true;
		int keyCode = event.getKeyCode();
		// Key down and key up go only to native code and return true without reaching the base
		// class; a printable or space key is also committed as text, so native code gets both the
		// key code and the character.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (Character.isSpaceChar((char) event.getUnicodeChar()) || event.isPrintingKey())
			{
				commitText(Character.toString((char) event.getUnicodeChar()), 1);
			} 

			SelrorioActivity.onNativeKeyDown(keyCode);
		}
		else if (event.getAction() == KeyEvent.ACTION_UP)
		{
			SelrorioActivity.onNativeKeyUp(keyCode);
		}
		else
		{
			retval = super.sendKeyEvent(event);
		}

		return retval;
	}

	@Override
	public boolean finishComposingText()
	{
		return super.finishComposingText();
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength)
	{
		// Only a single character deleted before the cursor maps to a native DEL press and
		// release; larger deletions reach only the base class.
		if (beforeLength == 1 && afterLength == 0)
		{
			SelrorioActivity.onNativeKeyDown(KeyEvent.KEYCODE_DEL);
			SelrorioActivity.onNativeKeyUp(KeyEvent.KEYCODE_DEL);
		}

		return super.deleteSurroundingText(beforeLength, afterLength);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition)
	{
		// First erase the composing text natively, one DEL per code point.
		if (mCurrentComposingText != null)
		{
			// One DEL is sent per code point, not per char, so a surrogate pair counts once;
			// composing "ni" and then committing one Chinese character sends two DELs and one code
			// point.
			for (int i = 0; i < mCurrentComposingText.length(); i += Character.charCount(mCurrentComposingText.codePointAt(i)))
			{
				SelrorioActivity.onNativeKeyDown(KeyEvent.KEYCODE_DEL);
				SelrorioActivity.onNativeKeyUp(KeyEvent.KEYCODE_DEL);
			}
		}

		mCurrentComposingText = "";

		String chars = text.toString();
		if (chars != null)
		{
			for (int i = 0; i < chars.length(); i += Character.charCount(chars.codePointAt(i)))
			{
				SelrorioActivity.UnicodeValueCPP(chars.codePointAt(i));
			}
		}

		return super.commitText(text, newCursorPosition);
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition)
	{
		String chars = text.toString();

		if (mCurrentComposingText != null && chars != null)
		{
			// Only lengths are compared: going from "abc" to "a" sends two DELs, and going from
			// "a" to "abc" sends the code points of "bc".
			if (mCurrentComposingText.length() > chars.length())
			{
				for (int i = chars.length(); i < mCurrentComposingText.length(); i += Character.charCount(mCurrentComposingText.codePointAt(i)))
				{
					SelrorioActivity.onNativeKeyDown(KeyEvent.KEYCODE_DEL);
					SelrorioActivity.onNativeKeyUp(KeyEvent.KEYCODE_DEL);
				}
			}
		}

		if (chars != null && mCurrentComposingText != null)
		{
			if (mCurrentComposingText.length() < chars.length())
			{
				for (int i = mCurrentComposingText.length(); i < chars.length(); i += Character.charCount(chars.codePointAt(i)))
				{
					SelrorioActivity.UnicodeValueCPP(chars.codePointAt(i));
				}
			}
		}

		mCurrentComposingText = chars;
		
		// The cursor position passed on is always 1, whatever the caller supplied.
		return super.setComposingText(text, 1);
	}
}
