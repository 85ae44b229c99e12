package com.garlalio.rotationcontrolapp;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's privacy policy, as plain text from a string resource.
 */
public class COM_GARLALIO_PolicyAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_garlalio_activity_policy);
    }
}
