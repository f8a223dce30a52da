/*
 * Robolectric tests of text entry: typed and composed text must reach the engine as character and
 * key events, which EngineShadow records as strings in order, and the keyboard height must be what
 * the content view loses to it.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.selrorio.aot.AOTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineShadow.class)
public class TextInputTest
{
	private static final String DEL_DOWN = "down " + KeyEvent.KEYCODE_DEL;
	private static final String DEL_UP = "up " + KeyEvent.KEYCODE_DEL;
	/**
	 * A surrogate pair, one code point outside the basic plane; the test expects it to be sent as
	 * a single char event.
	 */
	private static final String SMILE = "\uD83D\uDE00";

	@Test
	public void typedTextReachesTheEngineAndTheKeyboardHides()
	{
		AOTActivity activity = Robolectric.buildActivity(AOTActivity.class).setup().get();
		// mTextEdit is static, so it is cleared to make sure the view checked below is the one
		// showTextInput creates.
		SelrorioActivity.mTextEdit = null;
		assertTrue(activity.showTextInput());
		shadowOf(Looper.getMainLooper()).idle();

		View edit = SelrorioActivity.mTextEdit;
		assertTrue(edit instanceof DummyEdit);
		assertTrue(edit.isFocused());
		assertTrue(edit.onCheckIsTextEditor());
		InputConnection connection = edit.onCreateInputConnection(new EditorInfo());
		assertTrue(connection instanceof SelrorioInputConnection);

		EngineShadow.calls.clear();
		// Expected trace: "ab" types a and b; shrinking to "a" sends one DEL for b; committing
		// "ax" deletes the composing a and types a and x; deleteSurroundingText(1, 0) sends one
		// DEL; Enter passes through as down and up.
		connection.setComposingText("ab", 1);
		connection.setComposingText("a", 1);
		connection.commitText("ax", 1);
		connection.deleteSurroundingText(1, 0);
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(Arrays.asList("char a", "char b", DEL_DOWN, DEL_UP, DEL_DOWN, DEL_UP, "char a", "char x",
				DEL_DOWN, DEL_UP, "down " + KeyEvent.KEYCODE_ENTER, "up " + KeyEvent.KEYCODE_ENTER), EngineShadow.calls);

		EngineShadow.calls.clear();
		// The emoji takes one DEL, not one per UTF-16 char; growing the composition from "a" types
		// only the new emoji; committing deletes both composed characters and retypes them.
		connection.setComposingText("a" + SMILE, 1);
		connection.setComposingText("a", 1);
		connection.setComposingText("a" + SMILE, 1);
		connection.commitText("a" + SMILE, 1);
		assertEquals(Arrays.asList("char a", "char " + SMILE, DEL_DOWN, DEL_UP, "char " + SMILE,
				DEL_DOWN, DEL_UP, DEL_DOWN, DEL_UP, "char a", "char " + SMILE), EngineShadow.calls);

		activity.HideKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, edit.getVisibility());
	}

	@Test
	public void keyboardHeightIsWhatTheContentLosesToIt()
	{
		AOTActivity activity = Robolectric.buildActivity(AOTActivity.class).setup().get();
		View content = activity.findViewById(android.R.id.content);
		int fullHeight = content.getRootView().getHeight();

		// Shrinking the content 300 px below the root view's height and firing a global layout
		// must register a 300 px keyboard; restoring the full height marks it hidden but keeps the
		// last height.
		content.layout(0, 0, content.getWidth(), fullHeight - 300);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertTrue(activity.IsKeyboardVisible());
		assertEquals(300, activity.GetKeyboardHeight());

		content.layout(0, 0, content.getWidth(), fullHeight);
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertFalse(activity.IsKeyboardVisible());
		assertEquals(300, activity.GetKeyboardHeight());
	}
}
