package at.selvarex.tuwien.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import at.selvarex.tuwien.activity.MainActivity;

public class Utils {

    /**
     * The MainActivity a view belongs to, unwrapping context wrappers; null when there is none.
     */
    public static MainActivity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof MainActivity) return (MainActivity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
