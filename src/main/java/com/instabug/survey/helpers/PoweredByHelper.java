/*
 * Controls the powered-by banner inside a root view. setupPoweredBy reads the white-labeling
 * feature state and hands off to hidePoweredBy or showPoweredBy. Both look the banner up by its
 * container id each time, so a layout without that container is left untouched. showPoweredBy also
 * fills in the logo and text and tints them to the current color theme.
 */
package com.instabug.survey.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.instabug.library.Feature;
import com.instabug.library.InstabugColorTheme;
import com.instabug.library.core.InstabugCore;
import com.instabug.library.util.AttrResolver;
import com.instabug.library.util.LocaleUtils;
import com.instabug.survey.R;

public class PoweredByHelper {

    /**
     * Shows/Hides banner of powered by instabug according to configuration.
     *
     * @param context Context
     * @param rootView Root view of the invoking that should contain the banner
     */
    public static void setupPoweredBy(Activity context, View rootView) {
        // Layouts that do not include the banner container end here, before any feature check.
        if (rootView.findViewById(R.id.instabug_pbi_container) == null)
            return;

        // White labeling enabled removes the banner; any other state shows it.
        if (InstabugCore.getFeatureState(Feature.WHITE_LABELING) == Feature.State.ENABLED) {
            hidePoweredBy(rootView);

        } else {
            showPoweredBy(context, rootView);
        }
    }


    /**
     * This method shows the powered by instabug view
     */
    public static void showPoweredBy(Context context, View rootView) {
        //making the view visible if it was already hidden

        if (rootView == null || rootView.findViewById(R.id.instabug_pbi_container) == null)
            return;

        // Visibility is restored first, so a banner hidden earlier by hidePoweredBy appears again;
        // the background follows the theme background color.
        rootView.findViewById(R.id.instabug_pbi_container).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.instabug_pbi_container).setBackgroundColor(AttrResolver.getBackgroundColor(context));

        TextView tvPoweredBy = rootView.findViewById(R.id.text_view_pb);
        ImageView ivPoweredBy = rootView.findViewById(R.id.image_instabug_logo);
        // Without both the text and the logo view, the container stays visible but its content is
        // not filled in.
        if (ivPoweredBy == null || tvPoweredBy == null)
            return;

        ivPoweredBy.setImageResource(R.drawable.ibg_core_ic_instabug_logo);
        // The text is looked up for the locale returned by InstabugCore.getLocale rather than read
        // directly from the context resources.
        String poweredByText = LocaleUtils.getLocaleStringResource(InstabugCore.getLocale(context), R.string.instabug_str_powered_by_instabug, context);
        tvPoweredBy.setText(poweredByText);

        // The dark theme tints the logo and text white; every other theme uses the survey banner
        // color resource.
        if (InstabugCore.getTheme() == InstabugColorTheme.InstabugColorThemeDark) {
            ivPoweredBy.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            tvPoweredBy.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } else {
            ivPoweredBy.setColorFilter(ContextCompat.getColor(context, R.color.instabug_survey_pbi_color), PorterDuff.Mode.SRC_ATOP);
            tvPoweredBy.setTextColor(ContextCompat.getColor(context, R.color.instabug_survey_pbi_color));
        }
    }

    /**
     * This method hides the powered by instabug view
     */
    public static void hidePoweredBy(View rootView) {
        View poweredByLayout = rootView == null ? null : rootView.findViewById(R.id.instabug_pbi_container);
        if (poweredByLayout != null) {
            // GONE rather than INVISIBLE, so the hidden banner takes no layout space.
            poweredByLayout.setVisibility(View.GONE);
        }
    }
}
