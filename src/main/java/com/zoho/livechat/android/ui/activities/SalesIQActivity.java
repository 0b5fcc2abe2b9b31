package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.instabug.library.Instabug;

import com.zoho.livechat.android.R;

/**
 * The launcher: the home screen whose fragments set the action bar title through
 * {@link #showsFragmentTitle()} and {@link #resetTitle()}.
 */
public class SalesIQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instabug.build(this, getString(R.string.instabug_app_token));
        setContentView(R.layout.salesiq_activity);
        resetTitle();
    }

    /** Whether a fragment shown on the home screen may put its own title in the action bar. */
    public boolean showsFragmentTitle() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    /** Puts the app's own title back in the action bar. */
    public void resetTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }
    }
}
