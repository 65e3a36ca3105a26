/*
 * Shows the user's calendar in a week view, with a swipe-refresh spinner and toolbar actions for
 * refresh and today. When the view is created, a token provider loads a calendar token, and its
 * onLoad starts a calendar provider with that token and passes on whether this is an update. The
 * calendar provider stores the events in the static calendarEvents and notifies the week view,
 * which then asks for each month through getEvents and toWeekViewEvent. Both static fields outlive
 * any one fragment instance, so a new instance sees the events and the update flag left by an
 * earlier one.
 */
package at.selvarex.tuwien.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import at.selvarex.tuwien.content.tiss.calendar.CalendarEvents;
import at.selvarex.tuwien.content.tiss.calendar.CalendarToken;
import at.selvarex.tuwien.content.tiss.calendar.Event;
import at.selvarex.tuwien.libs.WeekView;
import at.selvarex.tuwien.listener.OnEventClickListener;
import at.selvarex.tuwien.provider.TissCalendarProvider;
import at.selvarex.tuwien.provider.TissCalendarTokenProvider;
import at.selvarex.tuwien.view.OfflineView;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekViewEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Kept so onRefresh can run the token-then-calendar chain again with update, and null until
     * onViewCreated has run.
     */
    private TissCalendarTokenProvider tissCalendarTokenProvider;
    /**
     * Set once any update succeeds and never cleared in this class, so later loads in the same
     * process keep the offline view hidden.
     */
    public static boolean updatedRecentlyCalendar;
    public static CalendarEvents calendarEvents;
    private SwipeRefreshLayout refreshLayout;
    private WeekView weekView;
    private OfflineView offlineView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a view that has already been built instead of inflating a new one.
        if (getView() != null)
            return getView();
        return inflater.inflate(R.layout.fragment_tiss_calendar, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final MainActivity activity = (MainActivity) getActivity();
        if (activity == null)
            return;

        offlineView = (OfflineView) view.findViewById(R.id.offline_view);

        weekView = (WeekView) view.findViewById(R.id.weekView);
        // Scrolls the first view to 7 o'clock.
        weekView.goToHour(7);
        // WeekView asks for events one month at a time, and each list is built from calendarEvents
        // when the call is made, so new data shows only after notifyDatasetChanged.
        weekView.setMonthChangeListener(new MonthLoader.MonthChangeListener() {
            @Override
            public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
                return getEvents(newYear,newMonth);
            }
        });

        weekView.setOnEventClickListener(new OnEventClickListener(activity));

        activity.setSupportActionBar((Toolbar)view.findViewById(R.id.toolbar));

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Lets onCreateOptionsMenu add the refresh and today actions.
        setHasOptionsMenu(true);

        tissCalendarTokenProvider=new TissCalendarTokenProvider(activity) {
            @Override
            protected void onLoad(CalendarToken calendarToken, boolean update) {
                TissCalendarProvider tissProvider=new TissCalendarProvider(activity,calendarToken.token) {
                    @Override
                    protected void onLoad(CalendarEvents calendarEvents, boolean update) {
                        // The fragment may no longer be attached when the result arrives, so the
                        // view work is skipped in that case.
                        if (!isAdded())
                            return;
                        if (update)
                            updatedRecentlyCalendar =true;
                        // Shows the offline view until some update has succeeded.
                        offlineView.isOffline(!updatedRecentlyCalendar);
                        CalendarFragment.calendarEvents=calendarEvents;
                        weekView.notifyDatasetChanged();

                        // The spinner stops only when finished is true, so an onLoad without it
                        // leaves the refresh running.
                        if (finished) {
                            refreshAnimationComplete();
                        }
                    }

                    @Override
                    protected void onContentFailed(boolean offline) {
                        if (!isAdded())
                            return;
                        refreshAnimationComplete();
                    }
                };
                // The token step's update flag is passed on, so a refresh fetches events through
                // update instead of load.
                if (update)
                    tissProvider.update();
                else
                    tissProvider.load();
            }

            @Override
            protected void onContentFailed(boolean offline) {
                if (!isAdded())
                    return;
                refreshAnimationComplete();
            }
        };

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.primary_dark);
        // Swipe is disabled outside a refresh, so refreshing comes from the toolbar action.
        // refreshAnimationStart enables the layout only while the spinner shows.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this);
        refreshAnimationStart();

        // Starts the chain. The spinner started above stops in a failure callback or once the
        // events report finished.
        tissCalendarTokenProvider.load();

    }


    /**
     * Returns only the events whose start falls in the given month. For example, an event starting
     * in March has Calendar.MONTH 2, so it is returned for month 3. If nothing is loaded yet or
     * there is no activity, the list is empty.
     */
    private List<WeekViewEvent> getEvents(int year, int month) {
        Log.i("Calendar","Load new monthly events");
        List<WeekViewEvent> events = new ArrayList<>();
        if (calendarEvents==null || getActivity()==null)
            return events;
        for (Event event:calendarEvents.events){
            // WeekView counts months from 1, Calendar from 0.
            if (event.start.get(Calendar.MONTH)+1==month && event.start.get(Calendar.YEAR)==year){
                events.add(toWeekViewEvent(event,getActivity()));
            }
        }
        return events;
    }

    private WeekViewEvent toWeekViewEvent(Event event, Context context) {
        Resources resources=context.getResources();
        WeekViewEvent weekViewEvent=new WeekViewEvent();
        // The id is the event's index in calendarEvents.events, so it holds only while that list
        // is unchanged. indexOf gives the first equal entry.
        weekViewEvent.setId(calendarEvents.events.indexOf(event));
        weekViewEvent.setName(event.summary);
        weekViewEvent.setStartTime(event.start);
        weekViewEvent.setEndTime(event.end);
        weekViewEvent.setLocation(event.location);
        // Colour by event category: 1 course, 2 exam, 3 group, 4 holiday
        switch (event.category){
            case 1:
                weekViewEvent.setColor(resources.getColor(R.color.event_course_dark));
                break;
            case 2:
                weekViewEvent.setColor(resources.getColor(R.color.event_exam_dark));
                break;
            case 3:
                weekViewEvent.setColor(resources.getColor(R.color.event_group_dark));
                break;
            case 4:
                weekViewEvent.setColor(resources.getColor(R.color.event_holiday_dark));
                weekViewEvent.setAllDay(true);
                break;
        }
        // A category outside 1 to 4 keeps WeekViewEvent's default colour, and only holidays are
        // marked all-day.
        return weekViewEvent;
    }

    private void goToToday(){
        weekView.goToToday();
    }

    /**
     * The layout must be enabled for the spinner to show, and refreshAnimationComplete disables it
     * again.
     */
    void refreshAnimationStart(){
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
    }

    void refreshAnimationComplete(){
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        refreshAnimationStart();
        if (tissCalendarTokenProvider != null) {
            tissCalendarTokenProvider.update();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.calendar_toolbar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh takes the same path as onRefresh, and today scrolls the week view to the current
        // date.
        switch (item.getItemId()){
            case R.id.action_refresh:{
                onRefresh();
                return true;
            }
            case R.id.action_today:{
                goToToday();
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

}
