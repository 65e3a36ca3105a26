/*
 * Feeds a grid of eight fixed menu tiles, each drawn from the shared grid item layout. The items
 * list holds ITEM_ constants in display order. For each position, getView takes the label and icon
 * from the constant stored there, while the tile colour comes from the position itself. getItemId
 * returns the constant, so callers can tell which entry was tapped.
 */
package at.selvarex.tuwien.adapter.gridview;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    /**
     * Ids 0 to 7 double as positions in the default order built by the constructor, so
     * ITEM_PREMIUM sits at position 4 unless items is changed.
     */
    public static final int ITEM_FAVORITES = 0;
    public static final int ITEM_GRADES = 1;
    public static final int ITEM_MESSAGES = 2;
    public static final int ITEM_CALENDAR = 3;
    public static final int ITEM_PREMIUM = 4;
    public static final int ITEM_SETTINGS = 5;
    public static final int ITEM_LOGOUT = 6;
    public static final int ITEM_EXIT = 7;
    /**
     * Public and mutable: any caller can reorder or drop entries, and getCount, getItem, getItemId
     * and getView all read it directly, so a change shows once the adapter is notified.
     */
    public ArrayList<Integer> items = new ArrayList<>();
    private MainActivity context;

    public MenuAdapter(MainActivity context) {
        this.context = context;
        this.items.add(ITEM_FAVORITES);
        this.items.add(ITEM_GRADES);
        this.items.add(ITEM_MESSAGES);
        this.items.add(ITEM_CALENDAR);
        this.items.add(ITEM_PREMIUM);
        this.items.add(ITEM_SETTINGS);
        this.items.add(ITEM_LOGOUT);
        this.items.add(ITEM_EXIT);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the ITEM_ constant, not the position, so it stays tied to the entry if items
        // is reordered; in the default order position 2 gives ITEM_MESSAGES, id 2.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Resources resources = context.getResources();
        int item = items.get(position);
        // Recycled views are reused as they are, so every tile's background, text and icon must be
        // set below to overwrite the previous tile's values.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.element_grid_item, null);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
        TextView textView = (TextView) convertView.findViewById(R.id.text);

        // Colour follows the position, not the item: positions 6 and 7 repeat menu1 and menu2, and
        // positions past 7 match no case and keep whatever background the view already had.
        switch (position) {
            case 0:
                 convertView.setBackgroundColor(resources.getColor(R.color.menu1));

                break;
            case 1:
                 convertView.setBackgroundColor(resources.getColor(R.color.menu2));
                break;
            case 2:
                 convertView.setBackgroundColor(resources.getColor(R.color.menu3));
                break;
            case 3:
                 convertView.setBackgroundColor(resources.getColor(R.color.menu4));
                break;
            case 4:
                 convertView.setBackgroundColor(resources.getColor(R.color.menu5));
                break;
            case 5:
                 convertView.setBackgroundColor(resources.getColor(R.color.menu6));
                break;
            case 6:
                 convertView.setBackgroundColor(resources.getColor(R.color.menu1));
                break;
            case 7:
                 convertView.setBackgroundColor(resources.getColor(R.color.menu2));
                break;
        }

        // Text and icon follow the ITEM_ constant, so a reordered list keeps each label with its
        // own icon while the colours stay in grid order.
        switch (item) {
            case ITEM_FAVORITES:
                textView.setText(resources.getString(R.string.menu_main_favorites));
                imageView.setImageResource(R.drawable.ic_school_white_24dp);
                break;
            case ITEM_GRADES:
                textView.setText(resources.getString(R.string.menu_main_grades));
                imageView.setImageResource(R.drawable.ic_assessment_white_24dp);
                break;
            case ITEM_MESSAGES:
                textView.setText(resources.getString(R.string.menu_main_messages));
                imageView.setImageResource(R.drawable.ic_forum_white_24dp);
                break;
            case ITEM_CALENDAR:
                textView.setText(resources.getString(R.string.menu_main_calendar));
                imageView.setImageResource(R.drawable.ic_today_white_24dp);
                break;
            case ITEM_PREMIUM:
                textView.setText(resources.getString(R.string.menu_main_premium));
                imageView.setImageResource(R.drawable.ic_favorite_white_24dp);
                break;
            case ITEM_SETTINGS:
                textView.setText(resources.getString(R.string.menu_main_settings));
                imageView.setImageResource(R.drawable.ic_settings_white_24dp);
                break;
            case ITEM_LOGOUT:
                textView.setText(resources.getString(R.string.menu_main_logout));
                imageView.setImageResource(R.drawable.ic_exit_to_app_white_24dp);
                break;
            case ITEM_EXIT:
                textView.setText(resources.getString(R.string.menu_main_exit));
                imageView.setImageResource(R.drawable.ic_power_settings_new_white_24dp);
                break;
        }

        return convertView;
    }
}
