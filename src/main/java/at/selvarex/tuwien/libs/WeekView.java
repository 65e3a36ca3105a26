package at.selvarex.tuwien.libs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The android-week-view library's WeekView under the name the layouts and the calendar use.
 */
public class WeekView extends com.alamkanak.weekview.WeekView {

    public WeekView(Context context) {
        super(context);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
