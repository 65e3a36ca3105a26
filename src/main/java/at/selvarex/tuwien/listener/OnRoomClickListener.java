/*
 * On click, shows a room dialog with a spinner while TissRoomProvider loads the details, then the
 * room's info, number and capacity. The dialog view is inflated and wired to the provider's
 * callbacks first, and the dialog is built afterwards. It is then kept in a field so that a failed
 * load can close it.
 */
package at.selvarex.tuwien.listener;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.room.Room;
import at.selvarex.tuwien.content.tiss.room.RoomLink;
import at.selvarex.tuwien.provider.TissRoomProvider;

public class OnRoomClickListener implements View.OnClickListener {
    private MainActivity activity;
    private final RoomLink roomLink;
    /**
     * Holds the most recently built dialog so that the provider's failure callback can dismiss it.
     */
    private AlertDialog alert;

    public OnRoomClickListener(MainActivity main, RoomLink roomLink) {
        this.activity = main;
        this.roomLink = roomLink;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, R.style.AppTheme_Dark_Dialog);
        alertDialog.setTitle(roomLink.title);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_room, null);

        // These views are final locals so that the anonymous provider's callbacks can update them.
        final ProgressBar roomLoader = (ProgressBar) view.findViewById(R.id.room_loading);
        final ViewGroup roomDescription = (ViewGroup) view.findViewById(R.id.room_description);
        final TextView roomInfo = (TextView) view.findViewById(R.id.room_info);
        final TextView roomNumber = (TextView) view.findViewById(R.id.room_number);
        final TextView roomCapacity = (TextView) view.findViewById(R.id.room_capacity);

        // A new provider for this room id is made on every click, bound to that click's views.
        TissRoomProvider roomProvider = new TissRoomProvider(activity, roomLink.id) {
            @Override
            protected void onLoad(Room room, boolean updated) {
                // The spinner is hidden and the details shown once room data arrives. updated
                // is ignored, so every load result updates the views.
                roomLoader.setVisibility(View.GONE);

                roomDescription.setVisibility(View.VISIBLE);
                roomInfo.setText(room.info);
                roomNumber.setText(room.number);
                roomCapacity.setText(room.capacity);
            }

            @Override
            protected void onContentFailed(boolean offline) {
                alert.dismiss();
            }
        };
        // Loading starts before the dialog exists, and its results update the views captured
        // above.
        roomProvider.load();

        alertDialog.setView(view);

        alertDialog.setPositiveButton(R.string.dialog_positive_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is assigned to alert only here, after loading has already been started.
        alert = alertDialog.create();
        alert.show();
    }
}
