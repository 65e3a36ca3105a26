/*
 * Toggles the stored developer preference after a quick series of taps on a view. A tap counts
 * only if it comes within one second of the previous tap, and a slower gap resets the count.
 */
package at.selvarex.tuwien.listener;

import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import at.selvarex.tuwien.R;

public class ImageViewDeveloperUnlockListener implements View.OnClickListener {
    private long lastClick = -1;
    private int count = 0;

    @Override
    public void onClick(View v) {
        if(lastClick != -1) {
            if ((System.currentTimeMillis() - lastClick) <= 1000) {
                count++;

                // Reached on the eighth tap of a run, because the first tap only sets lastClick
                // and each of the next seven adds one. The count then restarts for the next run.
                if (count == 7) {
                    count = 0;

                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(v.getContext());

                    // Each full run flips the flag, shows a toast for the new state and saves it
                    // asynchronously with apply.
                    if (!sharedPref.getBoolean("preference_developer", false)) {
                        Toast.makeText(v.getContext(), R.string.preference_developer_unlocked, Toast.LENGTH_SHORT).show();
                        sharedPref.edit().putBoolean("preference_developer", true).apply();
                    } else {
                        Toast.makeText(v.getContext(), R.string.preference_developer_remove, Toast.LENGTH_SHORT).show();
                        sharedPref.edit().putBoolean("preference_developer", false).apply();
                    }
                }
            } else
                count = 0;
        }

        // Set on every tap, including the first and those that reset the count, so each gap is
        // measured between consecutive taps.
        lastClick = System.currentTimeMillis();
    }
}
