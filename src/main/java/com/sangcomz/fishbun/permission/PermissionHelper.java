/*
 * Checks at runtime whether the camera or external-storage permissions are granted and, when they
 * are not, starts the system permission request on the held context, which must then be an
 * Activity. Each check returns true when the caller can go on and false when a request was just
 * launched, so the caller has to wait for the activity's permission result before retrying;
 * showToast shows a short fixed message for the denied case.
 */
package com.sangcomz.fishbun.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sangcomz.fishbun.Messages;
import com.sangcomz.fishbun.define.Define;

public class PermissionHelper {

    /**
     * Used both for the package lookup and for the permission calls, and the requesting paths cast
     * it to Activity.
     */
    private Context context;

    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns true without asking when the app's manifest does not list CAMERA or when the package
     * lookup fails, because Android only lets an app request a permission it has declared.
     */
    public boolean checkCameraPermission() {
        try {
            // GET_PERMISSIONS is what fills requestedPermissions; without it the array is null and
            // the loop is skipped.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = info.requestedPermissions;
            if (permissions != null && permissions.length > 0) {
                for (String permission : permissions) {
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        new Define();
                        int permissionCamera  = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CAMERA)) {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.CAMERA},
                                        29);

                            } else {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.CAMERA},
                                        29);
                            }
                            // False means a request was started and its answer arrives later with
                            // request code 29.
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Unlike the camera check, this one does not consult the manifest and compares both grants
     * directly.
     */
    public boolean checkStoragePermission() {
        new Define();
        final int permissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        final int permissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // If either permission is missing, both are requested, so a user who granted only one is
        // asked again for the pair.
        if (permissionRead != PackageManager.PERMISSION_GRANTED || permissionWrite != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        28);
            } else {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        28);
            }
            return false;
        } else {
            return true;
        }
    }

    public void showToast() {
        Toast.makeText(context, Messages.permissionMessage, Toast.LENGTH_SHORT).show();
    }
}
