/*
 * Reports whether a token has been stored under the zidToken preference, which WebViewHttpHelper
 * saves after the portal page loads.
 */
package at.selvarex.tuwien.service.serverinteraction;

import android.content.Context;

import at.selvarex.tuwien.service.SharedPreferencesHelper;

public class ZidInfo {
    private static final String TAG = "ZidTokenInfo";

    SharedPreferencesHelper sharedPreferencesHelper;

    public ZidInfo(Context context) {
        sharedPreferencesHelper = new SharedPreferencesHelper(context);
    }

    public boolean isTokenSet() {
        String token = sharedPreferencesHelper.getString("zidToken");
        // Only null counts as unset. Any string, even an empty one, counts as set.
        return token != null;
    }
}
