/*
 * Shows a full-screen splash image in a non-cancelable dialog when the activity is created. The
 * first download-progress report from the base class replaces it with a horizontal progress bar,
 * which later reports update. The dialog stays up until hideSplashScreen dismisses it on the main
 * thread. The class also gives the base activity its expansion-download client, games-services
 * implementation and Base64 public key. mSplashProgressDialog is shared by all of these steps, and
 * null means no dialog is showing or one could not be created.
 */
package com.selrorio.aot;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.selrorio.SelrorioActivity;
import com.selrorio.SelrorioDownloaderClient;
import com.selrorio.ExpansionDownloadClient;
import com.selrorio.GamesServicesImpl;
import com.selrorio.GooglePlayGamesServices;

public class AOTActivity extends SelrorioActivity 
{	
	/**
	 * The background step does nothing. Its only role is that onPostExecute runs on the main
	 * thread, where the dialog is dismissed.
	 */
	private class hideSplashTask extends AsyncTask<String, Void, String> {
	       protected String doInBackground(String... x) {		       
	       	return "";
	       }

	       protected void onPostExecute(String res) {
	    	   if(mSplashProgressDialog != null) {
	    		   mSplashProgressDialog.dismiss();
	    	   }
	       }
	 }
	
	static
	{
	 	// Runs once when the class is initialized, before any instance's onCreate; if the library
	 	// is missing, an UnsatisfiedLinkError is thrown here.
	 	System.loadLibrary("bass");
	}
	
    private static final String TAG = "AOT Activity";
    /**
     * Scale for the bar: a progress fraction from 0 to 1 maps to 0 to 100.
     */
    private final int mProgressMax = 100;
    private ProgressDialog mSplashProgressDialog = null;
    /**
     * Becomes true on the first progress report and also gates the final fill in DownloadComplete.
     */
    private boolean mDownloadStarted = false;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDownloadStarted=false;
        createSplashProgress();
    }
    
    private void createSplashProgress() {
        try {
        	ImageView splash = new ImageView(this);
        	splash.setImageResource(R.drawable.splash);
        	splash.setScaleType(ImageView.ScaleType.FIT_XY);
        	
        	// show comes before setContentView because a ProgressDialog installs its own layout
        	// when first shown, which would otherwise replace the image.
        	mSplashProgressDialog = new ProgressDialog(getContext());
        	mSplashProgressDialog.setCancelable(false);
        	mSplashProgressDialog.show(); 
        	mSplashProgressDialog.setContentView(splash);
        } catch(Exception e) {
        	// With no dialog, the later null checks turn progress updates and hiding into no-ops.
        	mSplashProgressDialog = null;
        }
    }
    
    @Override
    public void DownloadProgress (float progress) {
    	// The cast truncates, so 0.427 gives 42 and 0.999 gives 99; only DownloadComplete reaches
    	// 100.
    	int barProgress = (int)(progress * mProgressMax);
    	
		super.DownloadProgress(progress);  		

	    	if(mSplashProgressDialog != null) {
	    		// Only the first report swaps the splash for the bar; later reports just set
	    		// progress.
	    		if(!mDownloadStarted) {
	    			mDownloadStarted = true;
	        		// make new
	        		Log.d(TAG, "Download started");	        		
	            	try {
	            	    mSplashProgressDialog.dismiss();
	            		mSplashProgressDialog = new ProgressDialog(getContext());
	                	mSplashProgressDialog.setIndeterminate(false);
	                	mSplashProgressDialog.setCancelable(false);
	                	mSplashProgressDialog.setProgress(0);
	                	mSplashProgressDialog.setMax(mProgressMax);
	                	mSplashProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	                	mSplashProgressDialog.setMessage("Downloading data...");	                	
	                	mSplashProgressDialog.show(); 
	            	} catch(Exception e) {
	                	// Nulling here makes the check below skip this update, and the outer check
	                	// skips every later one.
	                	mSplashProgressDialog = null;
	                }
	    		}
	    		if(mSplashProgressDialog != null) {
	    			mSplashProgressDialog.setProgress(barProgress);
	    		}
	    	}
    }
    
    @Override
    public void DownloadComplete() {
    	// The bar is only filled once it exists; the splash dialog is left untouched.
    	if(mSplashProgressDialog != null && mDownloadStarted) {
    		mSplashProgressDialog.setProgress(mProgressMax);
    	}
    	
    	super.DownloadComplete();
    }
    
    public void hideSplashScreen() {    	
  	    	// AsyncTask must be started from the main thread; its onPostExecute then dismisses the
  	    	// dialog there.
  	    	new hideSplashTask().execute();
    }

	@Override
	protected ExpansionDownloadClient CreateExpansionDownloader() {
		// Returns null when mUseExpansionPak is false, so no expansion download client is created.
		return (mUseExpansionPak)? new SelrorioDownloaderClient(this) : null;
	}

	@Override
	protected GamesServicesImpl CreateGamesServicesImpl() {
		return new GooglePlayGamesServices();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getBase64PublicKey() {
		// Always returns the same fixed key constant.
		String pk = BASE64_PUBLIC_KEY_BZ;
		getPackageName();
				
		return pk;
	}		

	private static final String BASE64_PUBLIC_KEY_BZ = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmYnqftyfLAEKWW7P30ZCVQbQcy1Hdi7UT4a3/QjYKtU2FXcgZ0HEofZJF8Gv8I9epB3p0JVbQPZsJotsmof3Wz2CHBKU5DZ90oRSN37ArZTkuQGavKvnjS6TWs117m5flWUPVA+ogGOmNDNLoX2uW0TqmRKgaPWsECkINHqVeEmgygPOkIP9udrp0m5LhLZVwf+j1OwlJjKaD5RkB6Bc5Y1qp3fioNcPNa5MfiRjYAcTKb18zpSlIEWjxGVABts4J7CN6uNHwXle3eGt1g/ABKlZNbCzOJQnhXuwSZJqKpsgCsemzmSXXcoAFgB/GaM2iT4HXIcj3JFKk0sUfUoJ9QIDAQAB";
}
