/*
 * Drives the permission helper against a Robolectric activity. While a needed permission is
 * missing, a check returns false and the activity records a permission request. Once every
 * permission of its group is granted, the check returns true. The helper's toast text must match
 * the shared permission message.
 */
package com.sangcomz.fishbun.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.sangcomz.fishbun.Messages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void requestsMissingPermissionsAndPassesGrantedOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only CAMERA is listed among the package's requested permissions, yet the storage request
        // below still names both storage permissions.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .requestedPermissions = new String[]{Manifest.permission.CAMERA};
        PermissionHelper helper = new PermissionHelper(activity);

        assertFalse(helper.checkCameraPermission());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(29, request.requestCode);
        assertFalse(helper.checkStoragePermission());
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(28, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // Read is granted but write is not, so the storage check stays false: one missing
        // permission of the pair is enough.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertTrue(helper.checkCameraPermission());
        assertFalse(helper.checkStoragePermission());
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(helper.checkStoragePermission());

        helper.showToast();
        assertEquals(Messages.permissionMessage, ShadowToast.getTextOfLatestToast());
    }
}
