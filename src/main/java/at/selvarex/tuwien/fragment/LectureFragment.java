/*
 * Shows one lecture as tabbed pages, with a semester picker and a link to its website. The
 * fragment gets the Lecture either directly or by looking up its id in the favorites, shows a
 * progress dialog, and then lets a tabs provider load the tabs for the lecture's semester. Each
 * onLoad from the provider stores the tabs, rebuilds the options menu and passes the tabs to the
 * page adapter, while a failure closes the dialog and goes back. Choosing another semester
 * replaces the adapter and asks the provider for that semester.
 */
package at.selvarex.tuwien.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.page.TissLecturePageAdapter;
import at.selvarex.tuwien.content.tiss.favorites.Category;
import at.selvarex.tuwien.content.tiss.favorites.Favorites;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.lecture.Tabs;
import at.selvarex.tuwien.provider.TissFavoritesProvider;
import at.selvarex.tuwien.provider.TissLectureTabsProvider;

public class LectureFragment extends Fragment {

    private ViewPager tissViewPager;
    private TissLecturePageAdapter tissPageAdapter;
    /**
     * Created in loadLecture, so it is null until a lecture is known. The external-link action
     * reads its site.
     */
    public TissLectureTabsProvider tissLectureTabsProvider;

    private String lectureId;
    private Lecture lecture;
    private MainActivity activity;
    private Tabs tabs;
    private View root;
    /**
     * Tab code to open once the tabs arrive, where -1 means no tab was requested.
     */
    private int goToTab=-1;
    private ProgressDialog progressDialog;

    private Toolbar toolbar;

    /**
     * The lecture or its id has to be set before the view is created, and onViewCreated prefers
     * the lecture when both are set.
     */
    public void setLectureId(String lectureId){
        this.lectureId=lectureId;
    }

    public void setLecture(Lecture lecture){
        this.lecture=lecture;
    }

    public void setTab(int goToTab){
        this.goToTab=goToTab;
    }

    public boolean updatedRecentlyTissDescription=false;
    public boolean updatedRecentlyTissDocuments=false;
    public boolean updatedRecentlyTissGroups =false;
    public boolean updatedRecentlyTissSignIn =false;
    public boolean updatedRecentlyTissExams =false;
    public boolean updatedRecentlyTissNews =false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tiss_lecture, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, Bundle savedInstanceState) {
        // The host must be a MainActivity, or this cast throws.
        activity = (MainActivity) getActivity();
        this.root=root;

        toolbar=root.findViewById(R.id.toolbar);

        activity.setSupportActionBar(toolbar);
        ActionBar actionBar=activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle("");
        }

        progressDialog=new ProgressDialog(activity,R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage(getResources().getText(R.string.process_dialog_text));
        // The dialog stays open until a provider callback cancels it.
        progressDialog.show();

        if (lecture!= null){
            loadLecture();
        }else if (lectureId != null){
            // Look the lecture up among the favorites by its id
            TissFavoritesProvider tissFavoritesProvider=new TissFavoritesProvider(activity) {
                @Override
                protected void onLoad(Favorites favorites, boolean update) {
                    // The scan doesn't stop at a match, so if an id appears in several categories,
                    // the last one found is used.
                    for (Category category:favorites.categories){
                        for (Lecture lectureTmp:category.lectures){
                            if (lectureId.equals(lectureTmp.id)){
                                lecture=lectureTmp;
                            }
                        }
                    }
                    // If no favorite matches, the dialog is closed and the fragment leaves through
                    // a back press.
                    if (lecture != null){
                        loadLecture();
                    }else{
                        progressDialog.cancel();
                        activity.onBackPressed();
                    }
                }

                @Override
                protected void onContentFailed(boolean offline) {
                    progressDialog.cancel();
                    activity.onBackPressed();
                }
            };
            tissFavoritesProvider.load();
        }
    }

    private void loadLecture(){
        Log.i("LectureFragment","Load semester: "+ lecture.semester);
        toolbar.setTitle(lecture.title);
        tissLectureTabsProvider=new TissLectureTabsProvider(activity, lecture.id, lecture.semester) {
            @Override
            protected void onContentFailed(boolean offline) {
                progressDialog.cancel();
                activity.onBackPressed();
            }

            @Override
            protected void onLoad(Tabs mTabs, boolean update) {
                // tabs has to be set before setToolbar, because the rebuilt menu reads
                // tabs.currentSemester.
                tabs=mTabs;
                setToolbar();
                tissPageAdapter.setData(mTabs);
                // The first matching position wins, since goToTab becomes -1 after it. Later
                // reloads, such as a refresh, then keep the current page.
                if (goToTab !=-1) {
                    for (int i=0;i<mTabs.tabs.size();i++){
                        if (mTabs.tabs.get(i)== goToTab) {
                            tissViewPager.setCurrentItem(i);
                            goToTab =-1;
                        }
                    }
                }
                progressDialog.cancel();
            }
        };

        // The pager, adapter and tab strip are set up before load is called, so tissPageAdapter
        // exists by the time onLoad hands it data.
        tissViewPager=root.findViewById(R.id.lecture_pager_tiss);
        tissPageAdapter=new TissLecturePageAdapter(activity.getSupportFragmentManager(),activity,lecture,this);
        tissViewPager.setAdapter(tissPageAdapter);

        TabLayout tabLayout= root.findViewById(R.id.lecture_tabs);
        tabLayout.setupWithViewPager(tissViewPager);

        tissLectureTabsProvider.load();
    }

    private void setToolbar(){
        // The options menu is switched on only here, after tabs is set, so onCreateOptionsMenu
        // does not run while tabs is still null.
        setHasOptionsMenu(true);
        // Rebuilt on every load, so the semester action shows the semester just loaded.
        activity.invalidateOptionsMenu();
    }

    /**
     * Lists tabs.availableSemester in a popup anchored at the given view. A choice changes
     * lecture.semester on the shared Lecture object, sets
     * TissFavoritesFragment.shouldUpdateContent, shows the dialog and passes the new semester to
     * the provider. The dialog then waits for the provider's onLoad or onContentFailed to cancel
     * it.
     */
    private void selectSemester(View view){
        PopupMenu popupMenu=new PopupMenu(activity,view);
        for (String s:tabs.availableSemester){
            popupMenu.getMenu().add(s);
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu item titles are the semester strings themselves, so the title serves as
                // the semester.
                String semester=(String)item.getTitle();
                lecture.semester=semester;
                TissFavoritesFragment.shouldUpdateContent=true;

                progressDialog.show();
                // A new adapter, so the pager drops the previous semester's pages instead of keeping them.
                tissPageAdapter=new TissLecturePageAdapter(activity.getSupportFragmentManager(),activity,lecture,LectureFragment.this);
                tissViewPager.setAdapter(tissPageAdapter);
                tissLectureTabsProvider.setNewData(lecture.id,lecture.semester);
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lecture_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Titles the semester action with the semester that was just loaded.
        menu.findItem(R.id.action_semester).setTitle(tabs.currentSemester);

        menu.findItem(R.id.action_external).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (activity != null){
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    // Opens the provider's site for this lecture in whichever app handles
                    // ACTION_VIEW.
                    intent.setData(Uri.parse(tissLectureTabsProvider.getSite()));
                    activity.startActivity(intent);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_semester:{
                // Anchors the popup at the semester action's view in the activity's toolbar.
                selectSemester(activity.findViewById(R.id.action_semester));
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
