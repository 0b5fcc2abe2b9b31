package com.zoho.livechat.android.ui.activities;

import static org.junit.Assert.assertEquals;

import com.zoho.livechat.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SalesIQActivityTest {

    @Test
    public void startsWithTheAppTitle() {
        SalesIQActivity activity = Robolectric.buildActivity(SalesIQActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
    }
}
