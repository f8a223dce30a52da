/*
 * Robolectric tests of the activity's runtime permission handling. Only missing permissions are
 * requested. A granted storage permission starts the expansion check, and a denied one shows a
 * rationale and asks again. The account permission leads to a Google account check, which keeps
 * prompting until an account of type com.google exists. Each test starts a fresh activity.
 */
package com.selrorio;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.selrorio.aot.AOTActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest
{
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;

	private AOTActivity mActivity;

	@Before
	public void start()
	{
		mActivity = Robolectric.buildActivity(AOTActivity.class).setup().get();
	}

	private String[] lastRequested()
	{
		return shadowOf(mActivity).getLastRequestedPermission().requestedPermissions;
	}

	private void addGoogleAccount()
	{
		shadowOf(AccountManager.get(mActivity)).addAccount(new Account("player@gmail.com", "com.google"));
	}

	@Test
	public void onlyTheMissingPermissionsAreRequested()
	{
		shadowOf(mActivity).grantPermissions(GET_ACCOUNTS);
		// Permissions are passed as one comma-separated string. With GET_ACCOUNTS already held,
		// only storage is requested, and false means that not all were granted.
		assertFalse(mActivity.requestPermissions(GET_ACCOUNTS + "," + WRITE_EXTERNAL_STORAGE));
		assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, lastRequested());

		shadowOf(mActivity).grantPermissions(WRITE_EXTERNAL_STORAGE);
		assertTrue(mActivity.requestPermissions(GET_ACCOUNTS + "," + WRITE_EXTERNAL_STORAGE));
	}

	@Test
	public void grantedStorageStartsTheExpansionCheck() throws Exception
	{
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.selrorio.aot");
		obbDir.mkdirs();
		new File(obbDir, "main.1.com.selrorio.aot.obb").createNewFile();
		// Cleared so that the assertion shows the OBB became ready because of the permission
		// result.
		mActivity.m_IsOBBReady = false;
		mActivity.onRequestPermissionsResult(100, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {GRANTED});
		assertTrue(mActivity.IsOBBReady());
	}

	@Test
	public void deniedStorageExplainsWhyAndAsksAgain()
	{
		// With a rationale due, a denial shows an explaining dialog, and its positive button
		// requests the permission again.
		shadowOf(mActivity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		mActivity.onRequestPermissionsResult(100, new String[] {WRITE_EXTERNAL_STORAGE}, new int[] {DENIED});
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rationale.isShowing());

		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, lastRequested());
	}

	@Test
	public void deniedAccountsForGoodLetTheGameGoOnWithoutAnAccount()
	{
		// Without the permission, checkAccount returns false and requests GET_ACCOUNTS; a denial
		// still completes the account check.
		assertFalse(mActivity.checkAccount());
		assertArrayEquals(new String[] {GET_ACCOUNTS}, lastRequested());
		mActivity.onRequestPermissionsResult(100, new String[] {GET_ACCOUNTS}, new int[] {DENIED});
		assertTrue(mActivity.checkAccountComplete());
	}

	@Test
	public void grantedAccountsFindTheGoogleAccount()
	{
		addGoogleAccount();
		shadowOf(mActivity).grantPermissions(GET_ACCOUNTS);
		mActivity.onRequestPermissionsResult(100, new String[] {GET_ACCOUNTS}, new int[] {GRANTED});
		assertTrue(mActivity.checkAccountComplete());
		assertTrue(mActivity.checkAccount());
	}

	@Test
	public void withoutAGoogleAccountOneIsAskedForUntilItExists()
	{
		shadowOf(mActivity).grantPermissions(GET_ACCOUNTS);
		// With the permission but no com.google account, the check is neither passed nor complete;
		// once such an account is added and the looper idles, it completes.
		assertFalse(mActivity.checkAccount());
		assertFalse(mActivity.checkAccountComplete());

		addGoogleAccount();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(mActivity.checkAccountComplete());
	}

	@Test
	public void aPromptLeftWithoutAGoogleAccountIsFollowedByOneMore()
	{
		shadowOf(mActivity).grantPermissions(GET_ACCOUNTS);
		mActivity.checkAccount();
		// An account of another type does not count, so the activity prompts again, giving two
		// recorded add-account prompts. addAccountOptionsList is a private field of the shadow,
		// read by reflection.
		shadowOf(AccountManager.get(mActivity)).addAccount(new Account("player", "com.example"));
		shadowOf(Looper.getMainLooper()).idle();
		List<?> prompts = ReflectionHelpers.getField(shadowOf(AccountManager.get(mActivity)), "addAccountOptionsList");
		assertEquals(2, prompts.size());
		assertFalse(mActivity.checkAccountComplete());
	}
}
