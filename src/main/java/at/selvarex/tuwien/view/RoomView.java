/*
 * A text view that shows room content in one of two forms: a plain String as text, or a RoomLink
 * styled as a clickable link that opens through OnRoomClickListener.
 */
package at.selvarex.tuwien.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.Log;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.room.RoomLink;
import at.selvarex.tuwien.listener.OnRoomClickListener;
import at.selvarex.tuwien.service.TypesUtils;

import java.io.Serializable;

/**
 * Text view showing a room, clickable if the room is a link.
 */
public class RoomView extends AppCompatTextView {

    public RoomView(Context context) {
        super(context);
    }

    public RoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The activity is used only in the RoomLink branch, for resources, the dp conversion and the
     * click listener. Any other content type is logged and leaves the view unchanged.
     */
    public void setContent(Serializable content, MainActivity activity) {
        if (content instanceof String) {
            this.setText((String) content);
        } else if (content instanceof RoomLink) {
            RoomLink link = (RoomLink) content;
            this.setText(link.title);
            this.setTextColor(activity.getResources().getColor(R.color.tiss_orange));
            this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_home_orange_16dp, 0, 0, 0); // left,top,right,bottom
            // 6 dp is converted to pixels for the current screen density.
            this.setCompoundDrawablePadding(TypesUtils.dpToPx(6.0F, activity));
            this.setOnClickListener(new OnRoomClickListener(activity, link));
        } else {
            Log.e("checkRoomView", "unknown class of content, should be 'String' or 'RoomLink'");
        }
    }
}
