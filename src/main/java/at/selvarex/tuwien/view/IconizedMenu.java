/*
 * Pairs a MenuBuilder filled from a menu resource with a ListPopupWindow anchored to a view.
 * inflate fills the menu; show builds an adapter over the menu's visible items and opens the
 * popup; a click dismisses it and passes the item to the listener. The adapter reads the menu each
 * time it is asked, so changes made through getMenu before show take effect.
 */
package at.selvarex.tuwien.view;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Popup menu that shows each item's icon beside its title. Disabled items are greyed and can't be
 * clicked.
 */
public class IconizedMenu {

    private final Context context;
    private final MenuBuilder menu;
    private final ListPopupWindow popup;
    private PopupMenu.OnMenuItemClickListener listener;

    public IconizedMenu(Context context, View anchor) {
        this.context = context;
        menu = new MenuBuilder(context);
        popup = new ListPopupWindow(context);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                // Positions map back to menu.getVisibleItems(), the same list the adapter reads,
                // so the item matches the clicked row while visibility stays unchanged.
                if (listener != null) listener.onMenuItemClick(menu.getVisibleItems().get(position));
            }
        });
    }

    public void setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    public void inflate(int menuRes) {
        new SupportMenuInflater(context).inflate(menuRes, menu);
    }

    public Menu getMenu() {
        return menu;
    }

    public void setGravity(int gravity) {
        popup.setDropDownGravity(gravity);
    }

    public void setAnimationStyle(int animationStyle) {
        popup.setAnimationStyle(animationStyle);
    }

    public void show() {
        popup.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return menu.getVisibleItems().size();
            }

            @Override
            public MenuItem getItem(int position) {
                return menu.getVisibleItems().get(position);
            }

            @Override
            public long getItemId(int position) {
                return getItem(position).getItemId();
            }

            @Override
            public boolean isEnabled(int position) {
                // False here makes the list ignore clicks on disabled rows, so the listener never
                // receives them.
                return getItem(position).isEnabled();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                MenuItem item = getItem(position);
                // Recycled rows are reused as they are, since title, icon and enabled state are
                // all set again below.
                TextView view = (TextView) (convertView != null ? convertView
                        : View.inflate(context, android.R.layout.simple_list_item_1, null));
                view.setText(item.getTitle());
                view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                // The gap between icon and text equals the row's left padding.
                view.setCompoundDrawablePadding(view.getPaddingLeft());
                view.setEnabled(item.isEnabled());
                return view;
            }
        });
        // The popup is half the screen width, whatever the lengths of the titles.
        popup.setContentWidth(context.getResources().getDisplayMetrics().widthPixels / 2);
        popup.show();
    }
}
