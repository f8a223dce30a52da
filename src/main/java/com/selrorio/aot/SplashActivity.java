/*
 * Starts AOTActivity at once, then finishes itself so Back does not return to this screen.
 */
package com.selrorio.aot;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Splash screen
 */
public class SplashActivity extends AppCompatActivity 
{
	private static final String TAG = "AOT Activity";

	@Override
	protected void onCreate(Bundle savedInstanceState) 	
	{ 
		super.onCreate(savedInstanceState); 
		  
		Intent intent = new Intent(this, AOTActivity.class); 
		startActivity(intent); 
		finish(); 
	}
}
