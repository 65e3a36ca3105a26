/*
 * Shows the main menu as a grid whose cells come from MenuAdapter and turns each tap into a call
 * on MainActivity, such as opening grades, the calendar or settings. The tapped position is mapped
 * through the adapter's item list to a menu constant, so the meaning of a cell follows that list,
 * not a fixed position. Logout asks for confirmation first, and exit defers to the activity's back
 * handling. The column count is set once the adapter is attached and again on every configuration
 * change.
 */
package at.selvarex.tuwien.fragment;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.gridview.MenuAdapter;

public class MenuFragment extends Fragment {
    private MainActivity activity;
    private GridView gridview;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }

        gridview = (GridView) view.findViewById(R.id.grid_view);
        final MenuAdapter adapter = new MenuAdapter(activity);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the item constant at the tapped position; a value with no matching case
                // does nothing.
                switch (adapter.items.get(position).intValue()) {
                    case MenuAdapter.ITEM_FAVORITES:
                        activity.goToTissFavorites();
                        break;
                    case MenuAdapter.ITEM_GRADES:
                        activity.goToTissGrades();
                        break;
                    case MenuAdapter.ITEM_MESSAGES:
                        activity.goToTissMessages();
                        break;
                    case MenuAdapter.ITEM_CALENDAR:
                        activity.goToCalendar();
                        break;
                    case MenuAdapter.ITEM_PREMIUM:
                        activity.goToPremium();
                        break;
                    case MenuAdapter.ITEM_SETTINGS:
                        activity.goToSettings();
                        break;
                    case MenuAdapter.ITEM_LOGOUT:
                        logout();
                        break;
                    case MenuAdapter.ITEM_EXIT:
                        exit();
                        break;
                }
            }
        });

        setNumCols();
    }

    /**
     * Ask for confirmation and log out the user
     */
    private void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog cannot be cancelled, so only Cancel or Yes close it.
        builder.setCancelable(false);
        builder.setTitle(R.string.menu_main_logout_dialog_title);
        builder.setNegativeButton(R.string.dialog_negative_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_positive_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The dialog is dismissed before MainActivity.logout runs.
                activity.logout();
            }
        });
        builder.show();
    }

    /**
     * Exit the app
     */
    private void exit() {
        // Goes through onBackPressed instead of finishing the activity, so the outcome depends on
        // MainActivity's back handling.
        activity.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setNumCols();
    }

    /**
     * Portrait gives 2 columns; landscape, any other orientation or a detached fragment gives 4.
     * gridview must already be set, which onViewCreated does before its first call.
     */
    private void setNumCols() {
        if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridview.setNumColumns(2);
        } else {
            gridview.setNumColumns(4);
        }
    }
}
