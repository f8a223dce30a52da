package com.selrorio;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity callbacks that LifeCycle forwards to each registered client.
 */
public interface ILifeCycle
{
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
