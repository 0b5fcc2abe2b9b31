/*
 * Checks the survey view helpers inside a Robolectric activity. PoweredByHelper shows or hides the
 * powered-by banner and colors its text by theme, TextSizeAdjuster picks text size and max lines
 * by screen size and text length, and KeyboardUtils shows and hides the soft keyboard.
 * White-labeling state is global, so the banner test sets it back to disabled at the end.
 */
package com.instabug.survey.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.instabug.library.Feature;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.core.InstabugCore;
import com.instabug.survey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SurveyViewHelpersTest {
    /**
     * JUnit creates a new test instance per method, so each test gets a freshly set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void poweredByBannerFollowsWhiteLabelingAndTheme() {
        View root = LayoutInflater.from(activity).inflate(R.layout.ibg_survey_powered_by, null);
        TextView text = root.findViewById(R.id.text_view_pb);
        // With white labeling disabled and the light theme, the banner is visible with the
        // powered-by string and the survey pbi color.
        InstabugCore.setFeatureState(Feature.WHITE_LABELING, Feature.State.DISABLED);
        InstabugCore.setTheme(InstabugColorTheme.InstabugColorThemeLight);
        PoweredByHelper.setupPoweredBy(activity, root);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(activity.getString(R.string.instabug_str_powered_by_instabug), text.getText().toString());
        assertEquals(activity.getColor(R.color.instabug_survey_pbi_color), text.getCurrentTextColor());

        InstabugCore.setTheme(InstabugColorTheme.InstabugColorThemeDark);
        // showPoweredBy alone recolors the text to white under the dark theme.
        PoweredByHelper.showPoweredBy(activity, root);
        assertEquals(Color.WHITE, text.getCurrentTextColor());

        InstabugCore.setFeatureState(Feature.WHITE_LABELING, Feature.State.ENABLED);
        // Enabling white labeling makes setupPoweredBy hide the banner with GONE.
        PoweredByHelper.setupPoweredBy(activity, root);
        assertEquals(View.GONE, root.getVisibility());
        InstabugCore.setFeatureState(Feature.WHITE_LABELING, Feature.State.DISABLED);
    }

    @Test
    public void textSizeShrinksForLongTextOnPhones() {
        TextView text = new TextView(activity);
        // Builds a 160-character string of 'a' by replacing the NUL chars of a fresh char array.
        text.setText(new String(new char[160]).replace('\0', 'a'));
        TextSizeAdjuster.adjustTextSize(text);
        // getTextSize is in pixels, so dividing by scaledDensity gives sp: this long text gets 15
        // sp and five lines on the default screen.
        assertEquals(15f, text.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(5, text.getMaxLines());
    }

    @Test
    @Config(qualifiers = "large")
    public void textSizeIsFixedOnTablets() {
        TextView text = new TextView(activity);
        text.setText("short");
        TextSizeAdjuster.adjustTextSize(text);
        assertEquals(18f, text.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(4, text.getMaxLines());
    }

    @Test
    public void keyboardShowsAndHides() {
        EditText input = new EditText(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(input);
        // The input is placed in the activity's content view and focused before the keyboard is
        // shown.
        activity.setContentView(layout);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyboardUtils.showKeyboard(activity, input);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        KeyboardUtils.hideKeyboard(activity);
        // Hiding is checked only after the main looper runs its pending tasks.
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
