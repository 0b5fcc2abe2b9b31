package com.zoho.livechat.android.utils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zoho.livechat.android.model.SortableEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Countries with their dialling codes, from libphonenumber's region table: each entry is the code
 * ("+91") as key and the country's display name as label, sorted by name.
 */
public class CountryCodeUtil {

    public static ArrayList<SortableEntry> getCountries() {
        ArrayList<SortableEntry> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            // Display names follow the device's default locale, so names and their order change
            // with it.
            countries.add(new SortableEntry(getDialCode(region).toString(), new Locale("", region).getDisplayCountry()));
        }
        Collections.sort(countries);
        return countries;
    }

    /**
     * Countries whose name contains the query (any case) or whose code starts with it.
     */
    public static ArrayList<SortableEntry> searchCountries(String query) {
        String lower = query.toLowerCase(Locale.ROOT);
        ArrayList<SortableEntry> found = new ArrayList<>();
        for (SortableEntry entry : getCountries()) {
            // Keys begin with "+", so a query typed without it ("91") is matched against the
            // digits after it; only the name test ignores case. A null query throws above.
            if (entry.getLabel().toLowerCase(Locale.ROOT).contains(lower) || entry.getKey().startsWith(query) || entry.getKey().substring(1).startsWith(query)) {
                found.add(entry);
            }
        }
        return found;
    }

    /**
     * The dialling code of an ISO country code in either case ("in" gives "+91"); empty for an
     * unknown one.
     */
    public static CharSequence getDialCode(String iso) {
        // libphonenumber gives 0 for a region it does not know, and null is treated the same, so
        // both yield "".
        int code = iso == null ? 0 : PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso.toUpperCase(Locale.ROOT));
        return code == 0 ? "" : "+" + code;
    }
}
