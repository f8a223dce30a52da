/*
 * Runs a native game library inside a NativeActivity and gives that native code a set of Java
 * services to call back into. onCreate loads the library named in the activity meta-data, then
 * builds the lifecycle relay, navigation bar control, social and games services, and last caches
 * the package meta-data whose flags turn the expansion file (OBB) and account checks on or off.
 * Lifecycle callbacks go both to native hooks and to the LifeCycle object. The OBB and account
 * checks run through runtime permission requests: requestPermissions asks the system, and
 * onRequestPermissionsResult passes each answer to a granted or denied handler that carries the
 * flow on. The static mSingleton and mTextEdit are shared with the nested keyboard helpers, which
 * run through mHandler.
 */
package com.selrorio;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

public class SelrorioActivity extends NativeActivity
{
	/**
	 * Set to the current instance at the start of onCreate and never cleared in this class;
	 * getContext returns it, so static helpers and native callers reach the activity through it.
	 */
	public static SelrorioActivity mSingleton = null;
	private LifeCycle mLifeCycle = null;
	private FacebookManager mFacebookManager = null;
	private HackDetector mHackDetector = null;
	private GamesServices mGamesServices=null;
	private NavigationBarControl mNavBar = null;
	/**
	 * The global layout listener added in onStart writes this flag and mKeyboardHeight; the height
	 * is written only when a keyboard is detected, so after it hides the last height stays.
	 */
	private boolean mIsKeyboardVisible = false;
	private int mKeyboardHeight = 0;
	private ViewTreeObserver.OnGlobalLayoutListener mKeyboardListener = null;

	/**
	 * Created on first use by getExpansionDownloader and cached here afterwards.
	 */
	private ExpansionDownloadClient mDownloaderClient = null;
	protected ObjectCallback mDownloadProgressCallback = null;
	protected VoidCallback mDownloadCompleteCallback = null;
	/**
	 * This flag and mCheckAccountExistence are read from meta-data in cacheValues; both stay false
	 * until then.
	 */
	protected boolean mUseExpansionPak = false;
	protected boolean mCheckAccountExistence = false;
	/**
	 * Starts true so that a build without expansion files reports ready; startObbDownload and
	 * trySideLoadExpansion overwrite it.
	 */
	protected boolean m_IsOBBReady = true;
	/**
	 * Retry counter for CantDownload: with the maximum of 3, the first three failure reports each
	 * retry, and the fourth goes on to the sideload search or the failure dialog.
	 */
	protected int mTryDownloadObbCount = 0;
	protected int mMaxTryDownloadObbCount = 3;
	/**
	 * Volatile so that a write made in a permission result or account-manager callback is seen by
	 * whichever thread polls checkAccountComplete.
	 */
	protected volatile boolean mIsCheckAccountComplete = false;
	/**
	 * Holds the last dialog shown, so that the dialog's own OK listener can hide it through this
	 * field.
	 */
	AlertDialog mAlertDialog = null;

	/**
	 * Compared in isTablet with the longer screen side; mMinTabletHeight is compared with the
	 * shorter side.
	 */
	private int mMinTabletWidth=1024;	//minimum screen width to be considered a tablet
	private int mMinTabletHeight=768;	//minimum screen height to be considered a tablet

	/**
	 * A 1x1 view created once by ShowTextInputTask to hold focus for the soft keyboard;
	 * CommandHandler hides it again.
	 */
	static protected View mTextEdit = null;
	static final int COMMAND_TEXTEDIT_HIDE = 1;
	/**
	 * Acts only on messages whose arg1 is COMMAND_TEXTEDIT_HIDE and passes any other message to
	 * the default Handler.
	 */
	protected static class CommandHandler extends Handler
	{
		public void handleMessage(Message msg)
		{
			// If no activity has been created yet, every message is dropped, including ones the
			// default handler would have taken.
			Context context = getContext();
			if (context != null)
			{
				if (msg.arg1 == COMMAND_TEXTEDIT_HIDE)
				{
					if (mTextEdit != null)
					{
						mTextEdit.setVisibility(View.GONE);

						InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
						// The window token of the edit view tells the input method which window's
						// keyboard to close.
						imm.hideSoftInputFromWindow(mTextEdit.getWindowToken(), 0);
					}
				}
				else
				{
					super.handleMessage(msg);
				}
			}
		}
	}

	/**
	 * Posted through mHandler by showTextInput; it creates and attaches the edit view only the
	 * first time, then makes it visible, gives it focus and asks the input method to show.
	 */
	static class ShowTextInputTask implements Runnable
	{
		public void run()
		{
			if (mSingleton != null)
			{
				// At 1x1 pixel the view takes almost no screen space and can still take focus and
				// key input.
				ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(1, 1);
				if (mTextEdit == null)
				{
					Context cont = getContext();

					mTextEdit = new DummyEdit(cont);
					// The view is added to the content only once; later runs reuse the same view,
					// so it is never attached twice.
					mSingleton.addContentView(mTextEdit, params);
				}

				mTextEdit.setVisibility(View.VISIBLE);
				// The view must hold focus before showSoftInput, which opens the keyboard for that
				// view.
				mTextEdit.requestFocus();

				InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mTextEdit, 0);
			}
		}
	}

	/**
	 * Application meta-data; it stays null until cacheValues reads it.
	 */
	protected Bundle mBundle = null;
	protected int mVersionCode = 0;
	protected String mVersionName = "";

	/**
	 * Created while the activity instance is constructed, so it posts to the looper of the
	 * constructing thread, the main thread.
	 */
	Handler mHandler = new CommandHandler();
	private static final String TAG = "SelrorioActivity";

	/**
	 * The four store prefixes below are completed with the package name in rateApp.
	 */
	static final String MARKET_GOOGLE_URL = "market://details?id=";
	static final String WEB_GOOGLE_URL = "http://play.google.com/store/apps/details?id=";
	static final String MARKET_AMAZON_URL = "amzn://apps/android?p=";
	static final String WEB_AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";

	/**
	 * Name of the shared preferences file used by GetPreferenceBoolean and SetPreferenceBoolean.
	 */
	private static final String PREFS_NAME = "SelrorioPreferences";

	/**
	 * The order matters: mSingleton is set first so that getContext works inside the component
	 * constructors, and the library is loaded before NativeActivity starts native code in
	 * super.onCreate. cacheValues runs last, so the meta-data flags are still unset while
	 * LifeCycle and the components are created.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG, "onCreate");

		mSingleton = this;

		// Load the native library
		preloadLibrary();

		//Create the view
		super.onCreate(savedInstanceState);

		//setup the life cycle
		mLifeCycle = new LifeCycle();
		// Empty hook that lets a subclass register with mLifeCycle before the components are
		// created and before mLifeCycle.onCreate runs.
		LifeCycleCreated();

		//create elements
		createComponents();

		//call any OnCreate
		mLifeCycle.onCreate(savedInstanceState);

		//cache some values
		cacheValues();
	}

	/**
	 * GamesServices wraps whatever CreateGamesServicesImpl returns, so a subclass can swap the
	 * implementation; the FacebookManager is created only when its string resource exists.
	 */
	private void createComponents()
	{
		//nav bar
		mNavBar = new NavigationBarControl(this.getWindow().getDecorView());

		//facebook
		CheckForFacebook();

		//games services
		mGamesServices = new GamesServices(CreateGamesServicesImpl());
		mGamesServices.init(this);
	}

	/**
	 * cache the package meta-data and version info
	 */
	protected void cacheValues()
	{
		// If reading the meta-data throws, the method returns at once, leaving the version fields
		// and flags at their defaults; if only the package info fails, the version stays 0 with an
		// empty name but the flags are still read.
		String packageName = getPackageName();
		PackageInfo pInfo = null;

		//read the bundle meta-data
		try
		{
			ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			mBundle = ai.metaData;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "Failed to load meta-data: " + e.getMessage());
			return;
		}

		//get some basic info
		try
		{
			pInfo = getPackageManager().getPackageInfo(packageName, 0);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "Failed to get package info: " + e.getMessage());
		}

		if(pInfo != null)
		{
			mVersionCode = pInfo.versionCode;
			mVersionName = pInfo.versionName;
		}

		//get the bundle defines
		mUseExpansionPak = mBundle.getBoolean("useExpansionPak");
		mCheckAccountExistence = mBundle.getBoolean("checkAccountExistence");

		Log.d(TAG, "Package: " + packageName);
		Log.d(TAG, "Version name: " + mVersionName);
		Log.d(TAG, "Version code: " + mVersionCode);
		Log.d(TAG, "useExpansionPak: " + mUseExpansionPak);
	}

	/**
	 * Defaults to "main" and switches to the android.app.lib_name meta-data value when present,
	 * the same key NativeActivity reads. A missing activity entry is fatal and is rethrown as a
	 * RuntimeException.
	 */
	private void preloadLibrary()
	{
		String libname = "main";

		try
		{
			ActivityInfo ai =
					getPackageManager().getActivityInfo(
							getIntent().getComponent(), PackageManager.GET_META_DATA);
			if (ai.metaData != null)
			{
				String ln = ai.metaData.getString("android.app.lib_name");
				if (ln != null)
				{
					libname = ln;
				}
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			throw new RuntimeException("Error getting activity info", e);
		}

		Log.d(TAG, "Loading lib: " + libname);
		// System.loadLibrary maps the name to a platform file name, for example "main" to
		// libmain.so.
		System.loadLibrary(libname);
	}

	@SuppressLint("NewApi")
	@Override protected void onStart()
	{
		super.onStart();

		mLifeCycle.onStart();

		// Detecting on screen keyboard
		{
			// Detect if keyboard is showing
			final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
			// The height of the root view minus the height of the content view is treated as the
			// keyboard once it exceeds 100 pixels. For example, root 1920 and content 1100 give
			// 820, which is stored as the height with visible set; root 1920 and content 1860 give
			// 60, which only clears visible.
			mKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
					if (heightDiff > 100)
					{
						mKeyboardHeight = heightDiff;
						mIsKeyboardVisible = true;
					}
					else
					{
						mIsKeyboardVisible = false;
					}
				}
			};
			// Kept in mKeyboardListener so that onStop can remove this exact instance; each start
			// adds one listener and each stop removes it.
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);
		}

	}

	@Override protected void onRestart()
	{
		Log.d(TAG, "onRestart");
		super.onRestart();

		mLifeCycle.onRestart();
	}

	@Override protected void onResume()
	{
		Log.d(TAG, "onResume");
		// Native code hears of the resume before the platform does, while LifeCycle is told only
		// after super.onResume; onPause below notifies native code and LifeCycle before
		// super.onPause.
		OnResume();
		super.onResume();

		mLifeCycle.onResume();

		// The navigation bar is hidden again on every resume and window focus change, so it is
		// hidden once more whenever the activity returns to the front.
		mNavBar.HideNavigationBar();
	}

	@Override protected void onPause()
	{
		Log.d(TAG, "onPause");
		OnPause();
		mLifeCycle.onPause();
		super.onPause();
	}

	@Override protected void onStop()
	{
		Log.d(TAG, "onStop");
		// onStart adds the keyboard listener again.
		getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
		mLifeCycle.onStop();
		super.onStop();
	}

	@Override protected void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		mLifeCycle.onDestroy();
		super.onDestroy();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results go to native code first and then to LifeCycle listeners.
		ActivityResultCPP(requestCode, resultCode, data);
		mLifeCycle.onActivityResult(requestCode, resultCode, data);
	}

	protected void LifeCycleCreated()
	{

	}

	public LifeCycle GetLifeCycle()
	{
		return mLifeCycle;
	}

	public void hideSplashScreen()
	{

	}

	//Needed for overriding
	public String getBase64PublicKey()
	{
		return "";
	}

	/**
	 * Returns null until the first onCreate has run; the static keyboard helpers check for that
	 * before touching views.
	 */
	public static SelrorioActivity getContext()
	{
		return mSingleton;
	}

	@SuppressLint("NewApi")
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mNavBar.HideNavigationBar();
	}

	/**
	 * Factory that subclasses can override to give GamesServices a different implementation.
	 */
	protected GamesServicesImpl CreateGamesServicesImpl()
	{
		return new GamesServicesImpl();
	}

	public GamesServices GetGamesServices()
	{
		return mGamesServices;
	}

	//Hack Detection
	public boolean IsHackDetected()
	{
		// The scan runs only on the first call; later calls return the cached verdict without
		// scanning again.
		if(mHackDetector == null)
		{
			mHackDetector = new HackDetector();
			mHackDetector.testForUnwantedSoftware(this);

		}

		return mHackDetector.isHackDetected();
	}

	//checking Google Play account existence and signing in
	public boolean checkAccount()
	{
		boolean result = true;

		if (mCheckAccountExistence)
		{
			Log.v(TAG, "Check if any google account exists");
			// requestPermissions returns true only when the permission is already granted;
			// otherwise it starts the system dialog, and the answer arrives later through
			// onRequestPermissionsResult.
			if(this.requestPermissions(Manifest.permission.GET_ACCOUNTS))
			{
				result = checkAccountSignIn();
			}
			else
			{
				Log.d(TAG, "Trying to request permission GET_ACCOUNTS");
				result = false;
			}
		}
		else
		{
			Log.v(TAG, "Skip checking if any google account exists");
			mIsCheckAccountComplete=true;
		}

		return result;
	}

	public boolean checkAccountComplete()
	{
		return mIsCheckAccountComplete;
	}

	@SuppressLint("NewApi")
	private boolean checkAccountSignIn()
	{
		boolean result = true;

		try
		{
			AccountManager accMgr = AccountManager.get(getContext());
			Account[] accounts = accMgr.getAccountsByType("com.google");
			if (accounts.length > 0)
			{
				mIsCheckAccountComplete = true;
			}
			else
			{
				Log.v(TAG, "No google accounts found");
				requestCreatingAccount();
				result = false;
			}
		}
		catch(Exception e)
		{
			Log.v(TAG, "Missing a GET_ACCOUNTS permission");
			e.printStackTrace();
		}

		return result;
	}

	private void requestCreatingAccount()
	{
		AccountManager acm = AccountManager.get(getApplicationContext());
		// The callback keeps prompting for a new account until at least one google account exists:
		// checkAccountSignIn prompts once more while there is none. There is no retry limit.
		acm.addAccount("com.google", null, null, null, this, new AccountManagerCallback<Bundle>()
		{
			public void run(AccountManagerFuture<Bundle> future)
			{
				if (checkAccountSignIn())
				{
					mIsCheckAccountComplete = true;
				}
			}
		}, null);
	}

	protected void showRequestGetAccountsRationale()
	{
		Log.d(TAG, "showRequestGetAccountsRationale");

		// The OK button asks for the permission again, so a further denial comes back through
		// onGetAccountsPermissionDenied.
		showRequestPermissionRationale("Permission required", "This permission is required to check for valid google account existence.",
				new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dlg, int which)
					{
						if (mAlertDialog != null)
						{
							mAlertDialog.hide();
						}
						requestPermissions(Manifest.permission.GET_ACCOUNTS);
					}
				});
	}

	private void onGetAccountsPermissionGranted()
	{
		Log.d(TAG, "onGetAccountsPermissionGranted");
		// The return value is not needed here: success is published through
		// mIsCheckAccountComplete, and a missing account starts the creation prompt.
		checkAccountSignIn();
	}

	@SuppressLint("NewApi")
	private void onGetAccountsPermissionDenied()
	{
		Log.d(TAG, "onGetAccountsPermissionDenied");

		// The platform returns true when the user denied the request but may still be asked;
		// otherwise the check is marked complete so the game can carry on without an account.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS))
		{
			showRequestGetAccountsRationale();
		}
		else
		{
			mIsCheckAccountComplete=true;
		}
	}


	private boolean checkWriteExternalStoragePermission()
	{
		// The permission is requested only when external storage is mounted; without it the
		// download step runs at once.
		boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		Log.d(TAG, "Has SD card: "+hasSDCard);

		boolean result=true;

		if(hasSDCard==true)
		{
			if(this.requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE) == false)
			{
				Log.d(TAG, "Trying to request permissions");
				result = false;
			}
			else
			{
				result = startObbDownload();
			}
		}
		else
		{
			result = startObbDownload();
		}

		return result;
	}

	protected void showRequestWriteExternalStorageRationale()
	{
		Log.d(TAG, "showRequestWriteExternalStorageRationale");

		showRequestPermissionRationale("Permission required", "This game requires permission to access our data files which are located in your \"external storage\"!\nWithout it the game cannot run.", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dlg, int which)
			{
				if(mAlertDialog != null)
				{
					mAlertDialog.hide();
				}
				requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		});
	}

	private void onWriteExternalStoragePermissionGranted()
	{
		// The result is dropped here; readiness reaches callers through m_IsOBBReady and
		// IsOBBReady.
		startObbDownload();
	}

	@SuppressLint("NewApi")
	private void onWriteExternalStoragePermissionDenied()
	{
		Log.d(TAG, "onWriteExternalStoragePermissionDenied");

		// Without a rationale to show, the data files can't be reached and the app exits.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			showRequestWriteExternalStorageRationale();
		}
		else
		{
			exitApp();
		}
	}

	public void exitApp()
	{
		Log.d(TAG, "extiApp");
		ExitApp();
		// Native code is told first through ExitApp; System.exit then ends the whole process, so
		// nothing after this line runs.
		System.exit(1);
	}

	protected ExpansionDownloadClient getExpansionDownloader()
	{
		// Created once, on first use. The base version returns null.
		return mDownloaderClient != null ? mDownloaderClient : (mDownloaderClient = CreateExpansionDownloader()); //load expansion downloader
	}

	/**
	 * Base factory returns null, which startObbDownload treats as having no downloader and reports
	 * the OBB as ready.
	 */
	protected ExpansionDownloadClient CreateExpansionDownloader()
	{
		return null;
	}

	public void setDownloadProgressCallback(ObjectCallback obj)
	{
		mDownloadProgressCallback = obj;
	}

	public void setDownloadCompleteCallback(VoidCallback obj)
	{
		mDownloadCompleteCallback = obj;
	}

	/**
	 * checks the expansion file state; if it returns
	 * false things should be stopped (or waited) until
	 * it returns true.
	 *
	 * @return does it make it OK to continue?
	 */
	public boolean CheckOBB()
	{
		// Chain: CheckOBB, then checkWriteExternalStoragePermission, then startObbDownload; false
		// means a permission answer or a download is still pending.
		boolean result = true;
		Log.d(TAG, "CheckOBB");

		if(mUseExpansionPak)
		{
			result = checkWriteExternalStoragePermission();
		}
		else
		{
			Log.d(TAG, "This build doesn't use expansion");
			result = true;
		}

		return result;
	}

	public boolean startObbDownload()
	{
		boolean result = true;

		// With forceSideloadedExpansion set, a sideloaded file found on disk wins, and
		// trySideLoadExpansion has already fired DownloadComplete. Otherwise the result of the
		// downloader's startIfRequired becomes the ready state.
		if (mBundle.getBoolean("forceSideloadedExpansion")&& trySideLoadExpansion()){
			return true;
		}
		else
		{
			// getExpansionDownloader caches its result, so both calls here use the same client.
			if(getExpansionDownloader() == null)
			{
				m_IsOBBReady = true;
				result = m_IsOBBReady;
			}
			else
			{
				m_IsOBBReady = getExpansionDownloader().startIfRequired();
				result = m_IsOBBReady;
			}
		}

		return result;
	}

	private boolean searchForSideloadedObb(String path)
	{
		boolean result = false;

		File dir = new File(path);
		Log.d(TAG, "Searching for alternative obb in " + Environment.getExternalStorageDirectory() + "/Android/obb/"
				+ getPackageName());
		// A name passes when it starts with "main." or "temp.main" and ends with ".obb"; for
		// example "main.12.com.selrorio.obb" passes and "patch.12.com.selrorio.obb" does not.
		// listFiles returns null for a missing or unreadable directory, which gives false.
		File[] files = dir.listFiles(new FilenameFilter()
		{
			@Override public boolean accept(File dir, String name)
			{
				Log.d(TAG, "File : " + name);
				return (name.startsWith("main.") || name.startsWith("temp.main")) && name.endsWith(".obb");
			}
		});
		if (files != null)
		{
			for (File obb : files)
			{
				Log.d(TAG, "Found main*.obb : " + obb);
			}

			if (files.length > 0)
			{
				result = true;
			}
		}

		return result;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void cantDownloadUnlicensed()
	{
		if (!trySideLoadExpansion())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCancelable(false)
			        .setTitle("Download failed")
			        .setMessage("Cannot download expansion file because of failed license check.")
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			        {
				        @Override public void onClick(DialogInterface dlg, int which)
				        {
					        if (mAlertDialog != null)
					        {
						        mAlertDialog.hide();
					        }
					        exitApp();
				        }
			        });
			mAlertDialog = builder.create();
			mAlertDialog.show();
		}
	}

	private boolean trySideLoadExpansion()
	{
		boolean result = true;

		// Needs allowSideloadedExpansion in the meta-data and then searches the external obb
		// directory and, only if that finds nothing, the same relative path under the app's files
		// directory. On success the OBB is marked ready and DownloadComplete fires.
		if (mBundle != null && mBundle.getBoolean("allowSideloadedExpansion")
		        && (searchForSideloadedObb(
		        Environment.getExternalStorageDirectory() + "/Android/obb/" + getPackageName())
		        || searchForSideloadedObb(getContext().getFilesDir() + "/Android/obb/" + getPackageName())))
		{
			m_IsOBBReady = true;
			DownloadComplete();
		}
		else
		{
			result = false;
		}

		return result;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void CantDownload()
	{
		if(mTryDownloadObbCount < mMaxTryDownloadObbCount)
		{
			mTryDownloadObbCount++;

			try
			{
				Thread.sleep(2000);
			}

			catch(Exception e)
			{
				e.printStackTrace();
			}

			//re-try the download
			Log.d(TAG, "Retry expansion downloading");
			startObbDownload();
		}
		else
		{
			if (!trySideLoadExpansion())
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCancelable(false)
				        .setTitle("Download failed").setMessage(
						        "Cannot download expansion, please check your internet connection and try again.")
				        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				        {
					        @Override public void onClick(DialogInterface dlg, int which)
					        {
						        if (mAlertDialog != null)
						        {
							        mAlertDialog.hide();
						        }
						        exitApp();
					        }
				        });
				mAlertDialog = builder.create();
				mAlertDialog.show();
			}
						
		}
	}
	
	/**
	 * The value is passed to the progress callback unchanged; with no callback set it is dropped.
	 */
	public void DownloadProgress(float progress)
	{
		if(mDownloadProgressCallback != null)
		{
			mDownloadProgressCallback.Call(progress);
		}
	}

	/**
	 * With no callback set, only the navigation bar is hidden.
	 */
	public void DownloadComplete()
	{
		if(mDownloadCompleteCallback != null)
		{
			mDownloadCompleteCallback.Call();
			Log.v(TAG, "Download complete");
		}

		mNavBar.HideNavigationBar();
	}

	public boolean IsOBBReady()
	{
		return m_IsOBBReady;
	}



	public FacebookManager GetFacebookManager()
	{
		return mFacebookManager;
	}

	private void CheckForFacebook()
	{
		Resources res = getResources();
		// getIdentifier returns 0 when the resource is missing, so the manager exists only when
		// the package defines facebook_app_id.
		int id = res.getIdentifier("facebook_app_id", "string", getPackageName());

		if(id != 0)
		{
			mFacebookManager = new FacebookManager(this);
		}
	}

	/**
	 * Hook for subclasses; trackPurchase below is one as well.
	 */
	public void trackEvent(String eventName, String parameters, String service)
	{
		//no-op by default
	}

	public void trackPurchase(String sig, String purchaseData, String priceString, String curString, String productID)
	{
		//no-op by default
	}

	public int GetKeyboardHeight()
	{
		return mKeyboardHeight;
	}

	public boolean IsKeyboardVisible()
	{
		return mIsKeyboardVisible;
	}

	public boolean showTextInput()
	{
		// Handler.post returns true when the task was placed in the queue, not when the keyboard
		// has actually appeared.
		return mHandler.post(new ShowTextInputTask());
	}

	public boolean HideKeyboard()
	{
		// The hide goes through a message so the view work runs on the handler's thread;
		// CommandHandler reads only arg1, and the method returns true whatever sendMessage gives.
		Message msg = mHandler.obtainMessage();
		msg.arg1 = COMMAND_TEXTEDIT_HIDE;
		msg.obj = 0;
		mHandler.sendMessage(msg);
		return true;
	}

	public void SendEmail(String To, String Subject, String Body)
	{
		Intent MailIntent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type limits the chooser to email apps; if no activity can take it,
		// the failure is only logged.
		MailIntent.setType("message/rfc822");
		MailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{To});
		MailIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
		MailIntent.putExtra(Intent.EXTRA_TEXT, Body);

		try
		{
			startActivity(Intent.createChooser(MailIntent, "Send mail"));
		}
		catch (ActivityNotFoundException ex)
		{
			Log.e(TAG, "Error sending email");
		}
	}

	public void OpenURL(String Url)
	{
		Intent UrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
		try
		{
			startActivity(UrlIntent);
		}
		catch (ActivityNotFoundException e)
		{
			// Browser not available
			Log.e(TAG, "Error opening browser");
		}
	}

	public void GoToHomeScreen()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// FLAG_ACTIVITY_NEW_TASK launches the home screen in its own task, leaving this app
		// running in the background.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void ScanFile(String Path, String Mime)
	{
		// Asks the media scanner to index one file; with no completion listener the call returns
		// before the scan is done.
		MediaScannerConnection.scanFile(this, new String[]{Path}, new String[]{Mime}, null);
	}

	public boolean GetPreferenceBoolean(String PrefName, boolean DefaultVal)
	{
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		boolean Val = settings.getBoolean(PrefName, DefaultVal);

		Log.d(TAG, "Get preference: " + PrefName + " = " + Val);

		return Val;
	}

	public void SetPreferenceBoolean(String PrefName, boolean Val)
	{
		// Store preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PrefName, Val);

		Log.d(TAG, "Set preference: " + PrefName + " = " + Val);

		// Commit the preferences
		editor.commit();
	}

	//Request permissions set
	private static final int PERMISSIONS_REQUEST=100;
	/**
	 * Takes a comma-separated list and requests only those not yet granted. For example, "A,B"
	 * with A already granted requests just B and returns false; the method returns true only when
	 * every listed permission is already granted.
	 */
	public boolean requestPermissions(String permissions)
	{
		boolean result = false;

		// Splits on commas only, with no trimming, so spaces around a comma stay part of the
		// permission name.
		String[] permissionsArray = permissions.split("[,]");

		Log.v(TAG, "Check permissions");
		ArrayList<String> notGrantedPermissions = new ArrayList<String>();

		for(String permission:permissionsArray)
		{
			if(ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
			{
				notGrantedPermissions.add(permission);
				Log.v(TAG, "Permission not granted yet: "+permission);
			}
		}

		if(notGrantedPermissions.size()>0)
		{
			Log.v(TAG, "Requesting permissions");
			String[] permissionArray = new String[notGrantedPermissions.size()];
			notGrantedPermissions.toArray(permissionArray);
			ActivityCompat.requestPermissions(this, permissionArray, PERMISSIONS_REQUEST);
		}
		else
		{
			Log.v(TAG, "All the permissions were already granted");
			result = true;
		}

		return result;
	}

	@Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		Log.v(TAG, "onRequestPermissionsResult");

		switch(requestCode)
		{
			case PERMISSIONS_REQUEST:
				// Each permission in the answer is handled on its own, so a request for two
				// permissions can trigger both a granted and a denied handler.
				for(int i=0;i<permissions.length;++i)
				{
					String permission = permissions[i];
					int grantResult = grantResults[i];

					if(grantResult == PackageManager.PERMISSION_GRANTED)
					{
						Log.v(TAG, "Permissions granted: "+permission);
						permissionGranted(permission);
					}
					else
					{
						Log.v(TAG, "Permissions denied: "+permission);
						permissionDenied(permission);
					}
				}
				break;
			default:
				break;
		}

	}

	private void permissionGranted(String permission)
	{
		if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			onWriteExternalStoragePermissionGranted();
		}
		else if(permission.equals(Manifest.permission.GET_ACCOUNTS))
		{
			onGetAccountsPermissionGranted();
		}

		// Subclass hook, called for every granted permission after any specific handler;
		// onPermissionsDenied plays the same part for denials.
		onPermissionsGranted(permission);
	}

	private void permissionDenied(String permission)
	{
		if(permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			onWriteExternalStoragePermissionDenied();
		}
		else if(permission.equals(Manifest.permission.GET_ACCOUNTS))
		{
			onGetAccountsPermissionDenied();
		}

		onPermissionsDenied(permission);
	}

	protected void showRequestPermissionRationale(String title, String message, DialogInterface.OnClickListener listener)
	{
		Log.v(TAG, "showRequestPermissionRationale");
		// Not cancelable, so only the OK button closes it; it is stored in mAlertDialog so that
		// the listener can hide it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, listener);
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	public void onPermissionsGranted(String permission)
	{
		//chance to hook up into this event if needed
	}

	public void onPermissionsDenied(String permission)
	{
		//chance to hook up into this event if needed
	}

	//Rate the app in market
    public void rateApp()
    {
		String market = "google";

		try
		{
			if(mBundle != null)
			{
				String marketValue = mBundle.getString("market");
				if(marketValue != null)
				{
					market = marketValue;
				}
			}
		}
		catch(Throwable e)
		{
			Log.d(TAG, e.getMessage());
		}

		boolean isGoogle = market.equals("google");

		Log.d(TAG, "Rate app on " + market + " market");

		String marketUrl = "";
		String webUrl = "";

		if(isGoogle)
		{
			marketUrl = MARKET_GOOGLE_URL;
			webUrl = WEB_GOOGLE_URL;
		}
		else
		{
			marketUrl = MARKET_AMAZON_URL;
			webUrl = WEB_AMAZON_URL;
		}

		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + this.getPackageName())));
		}
		catch (ActivityNotFoundException anfe)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl + this.getPackageName())));
		}
		catch (Exception e)
		{
			Log.e(TAG, "Cannot start an Intent for app rating: " + e.getMessage());
		}
    }

	//notifications
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public boolean scheduleNotification(String title, String content, String iconResName, int notificationId, int delayInSeconds)
	{
		// getIdentifier returns 0 for an unknown drawable name, and that id is passed on as the
		// small icon.
		final int iconId = getResourceId(iconResName, "drawable", getPackageName());

		Log.d(TAG, "Shedule notification: " + title + " " + content + " " + delayInSeconds);

		PendingIntent pendingIntent;

		try
		{
			// The notification is built now and travels in the broadcast extras; when the alarm
			// fires, NotificationPublisher receives the id and the notification.
			Notification notification = getNotification(title, content, iconId);

			Intent notificationIntent = new Intent(this, NotificationPublisher.class);
			notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
			notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
			// The notificationId is the request code, so each id has its own PendingIntent and
			// alarm. Scheduling an id again swaps in the newest extras (FLAG_UPDATE_CURRENT), and
			// set() replaces that id's earlier alarm.
			pendingIntent = PendingIntent.getBroadcast(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error schedule notification: " + e.getMessage());
			return false;
		}

		boolean result = false;

		try
		{
			// For example, 3600 gives 3600000 ms past the current elapsed time.
			long futureInMillis = SystemClock.elapsedRealtime() + delayInSeconds * 1000L;
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);

			Log.v(TAG, "Created a notification");

			result = true;
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error schedule notification: " + e.getMessage());
		}

		return result;
	}

	public Notification getNotification(String title, String content, int iconId)
	{
		Notification.Builder builder = new Notification.Builder(this);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setSmallIcon(iconId);
		return builder.build();
	}

	@SuppressLint("NewApi")
	public void cancelNotification(int notificationId)
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// This only removes a notification already posted with the id; an alarm still pending for
		// that id is not cancelled here.
		notificationManager.cancel(notificationId);

		Log.v(TAG, "Cleared notification with id " + notificationId);
	}

	@SuppressLint("NewApi")
	public void cancelAllNotifications()
	{
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		Log.v(TAG, "Cancelled all notifications");
	}

	public int getResourceId(String pVariableName, String pResourcename, String pPackageName)
	{
		// -1 is returned only if getIdentifier throws; a name that isn't found gives 0.
		int id = -1;
		try
		{
			id = getResources().getIdentifier(pVariableName, pResourcename, pPackageName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return id;
	}
	
	public void setMinTabletWidth(int width)
	{
		mMinTabletWidth=width;
	}
	
	public void setMinTabletHeight(int height)
	{
		mMinTabletHeight=height;
	}
	
    public boolean isTablet()
    {
    	try
    	{
	        // Compute screen size
	        Display display = this.getWindowManager().getDefaultDisplay();
	        int screenWidth  = 0;
	        int screenHeight = 0;

			Point size = new Point();

			// getRealSize includes system decoration such as the navigation bar, so the full panel
			// size is compared.
			display.getRealSize(size);

			screenWidth = size.x;
			screenHeight = size.y;

	        int swapVar=0;
			// The sides are swapped so that width is always the longer one; for example a portrait
			// 800x1280 becomes 1280x800, which passes the default 1024x768 thresholds.
			if(screenWidth<screenHeight)
			{
		        swapVar=screenWidth;
		        screenWidth=screenHeight;
		        screenHeight=swapVar;
			}

	        boolean isResHighEnough = screenWidth >=  mMinTabletWidth && screenHeight >= mMinTabletHeight;

			Log.d(TAG, "Minimal tablet size is \"large\"");

	        // Possible values are:
	        //   Configuration.SCREENLAYOUT_SIZE_XLARGE
	        //   Configuration.SCREENLAYOUT_SIZE_LARGE
	        //   Configuration.SCREENLAYOUT_SIZE_NORMAL
	        //   Configuration.SCREENLAYOUT_SIZE_SMALL  
	        int deviceSize = getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	        
	        String deviceSizeStr = "undefined"; 
	        
	        if(deviceSize==Configuration.SCREENLAYOUT_SIZE_SMALL)
	        	deviceSizeStr="small";
	        else if(deviceSize==Configuration.SCREENLAYOUT_SIZE_NORMAL)
	        	deviceSizeStr="normal";
	        else if(deviceSize==Configuration.SCREENLAYOUT_SIZE_LARGE)
	        	deviceSizeStr="large";
	        else if(deviceSize==Configuration.SCREENLAYOUT_SIZE_XLARGE)
	        	deviceSizeStr="xlarge";
	        
	        Log.d(TAG, "Device size: "+deviceSizeStr);

	        
	        // The size constants rise from SMALL to XLARGE, so >= LARGE accepts LARGE and XLARGE,
	        // while an undefined size of 0 fails; both this and the resolution test must hold, and
	        // any exception gives false.
	        boolean isLargeOrHigher = (deviceSize >= Configuration.SCREENLAYOUT_SIZE_LARGE);

	        Log.d(TAG, "Width: "+screenWidth+", Height: "+screenHeight);

	        Log.d(TAG, "Considered tablet:" + ((isLargeOrHigher && isResHighEnough)));
	        
	        return (isLargeOrHigher && isResHighEnough);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
	    return false;
    }

	@SuppressLint("NewApi")
	public String[] listAssets(String path, boolean searchForFiles)
	{
		// An empty path lists the asset root. An entry whose own listing is non-empty counts as a
		// folder, so an empty folder counts as a file. For example, path "data" holding "a.png"
		// and a non-empty "maps" returns {"a.png"} when searchForFiles is true and {"maps"} when
		// it is false. An IOException returns null, and a path that lists nothing returns an empty
		// array.
		ArrayList<String> assetList = new ArrayList<String>();
		String[] result = null;

		try
		{
			String[] fileList = getAssets().list(path);
			if (fileList.length > 0)
			{
				// This is a folder
				for (String file : fileList)
				{
					String[] fileList2 = getAssets().list(path.isEmpty() ? file : path + "/" + file);
					if (fileList2.length > 0)
					{
						if (searchForFiles == false)
						{
							assetList.add(file);
						}
					}
					else
					{
						if(searchForFiles)
						{
							assetList.add(file);
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			return result;
		}

		result = new String[assetList.size()];
		assetList.toArray(result);

		return result;
	}

	/**
	 * These natives are bound to the library loaded in preloadLibrary, so they can be called only
	 * after onCreate has loaded it.
	 */
	public static native void onNativeKeyDown(int keyCode);
	public static native void onNativeKeyUp(int keyCode);
	public static native void UnicodeValueCPP(int uc);
	public static native void OnPause();
	public static native void OnResume();
	public static native void ExitApp();
	public static native void ActivityResultCPP(int requestCode, int resultCode, Intent data);
}
