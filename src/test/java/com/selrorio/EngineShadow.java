/*
 * Robolectric shadow of SelrorioActivity that swaps its native key and character methods for
 * static recorders. Tests can then run without the engine library and read each call as a string
 * such as "down 4" or "char a".
 */
package com.selrorio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import shadows.ShadowNativeActivity;

/** Records what the Java layer tells the engine through SelrorioActivity's key and character natives. */
@Implements(SelrorioActivity.class)
public class EngineShadow extends ShadowNativeActivity
{
	/**
	 * Static and shared by every test that uses this shadow; nothing in this class clears it.
	 */
	static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void onNativeKeyDown(int keyCode) { calls.add("down " + keyCode); }

	@Implementation
	protected static void onNativeKeyUp(int keyCode) { calls.add("up " + keyCode); }

	/**
	 * Character.toChars gives a surrogate pair for a code point above U+FFFF, so the record holds
	 * the whole character.
	 */
	@Implementation
	protected static void UnicodeValueCPP(int uc) { calls.add("char " + new String(Character.toChars(uc))); }
}
