package com.instabug.survey.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard utilities, includes show and hide methods.
 */
public class KeyboardUtils {
    /**
     * Hides keyboard.
     *
     * @param activity the activity from which to hide the keyboard
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            View currentFocusedView = activity.getCurrentFocus();
            // With nothing focused, a fresh unattached View is used; its null window token makes
            // the hide request a no-op rather than a crash.
            if (currentFocusedView == null) currentFocusedView = new View(activity);
            inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
        }
    }

    /**
     * Shows keyboard.
     *
     * @param activity the activity from which to show the keyboard
     */
    public static void showKeyboard(Activity activity, EditText editText) {
        // Unlike hideKeyboard, this has no null check, so a null activity throws.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
