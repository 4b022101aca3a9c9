package com.gallavel.anime.widget.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class CountryCodeUtil {

    /**
     * Upper-case ISO code, e.g. "US": SIM country, then network country, then the locale. May be
     * empty when none is known.
     */
    public static String getUserCountry(Context context) {
        String country = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (country == null || country.isEmpty()) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }
}
