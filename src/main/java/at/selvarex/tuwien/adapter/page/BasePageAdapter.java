package at.selvarex.tuwien.adapter.page;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.selvarex.tuwien.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * Fragments and titles are kept in two parallel lists, so index i in items always belongs to index
 * i in titles. Only addPage and removeAllPages change them, and they always change both together.
 */
abstract class BasePageAdapter extends FragmentStatePagerAdapter {
    private ArrayList<BaseFragment> items = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    BasePageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public BaseFragment getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getPageTitle(int position) {
        return titles.get(position);
    }

    void addPage(BaseFragment fragment, String title) {
        items.add(fragment);
        titles.add(title);
    }

    /**
     * This only clears the lists. The caller has to call notifyDataSetChanged for the pager to see
     * the change.
     */
    void removeAllPages() {
        items.clear();
        titles.clear();
    }
}
