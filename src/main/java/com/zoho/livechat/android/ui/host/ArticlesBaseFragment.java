/*
 * Base type for article fragments, each saying whether it shows a back button.
 */
package com.zoho.livechat.android.ui.host;

import androidx.fragment.app.Fragment;

public abstract class ArticlesBaseFragment extends Fragment {
    public abstract boolean showsBackButton();
}
