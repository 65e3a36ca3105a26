/*
 * Renders each lecture group as a collapsible card showing its title, participant counts, optional
 * sign-in dates, waiting list, mentor, an events table, and a sign-in or sign-out button chosen by
 * the group's signed-in state. The expanded or collapsed state lives on the Group object itself,
 * so it survives scrolling and rebinding, and every toggle is reported through the abstract
 * contentChanged. A button click opens a confirmation dialog, and confirming sends the request
 * through ActionPresets with this adapter as its listener. Both the success and error callbacks
 * end in the abstract refreshUI, so a subclass must supply both methods.
 */
package at.selvarex.tuwien.adapter.recyclerview;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.lecture.exams.Event;
import at.selvarex.tuwien.content.tiss.lecture.groups.Group;
import at.selvarex.tuwien.content.tiss.lecture.groups.Groups;
import at.selvarex.tuwien.fragment.TissFavoritesFragment;
import at.selvarex.tuwien.libs.ToggleAnimation;
import at.selvarex.tuwien.service.TypesUtils;
import at.selvarex.tuwien.service.serverinteraction.actions.ActionPresets;
import at.selvarex.tuwien.service.serverinteraction.actions.Actions;
import at.selvarex.tuwien.view.Elements;
import at.selvarex.tuwien.view.RoomView;

public abstract class TissLectureGroupsAdapter extends RecyclerView.Adapter<TissLectureGroupsAdapter.TissLectureGroupsViewHolder> implements Actions.ActionListener {

    private MainActivity activity;
    /**
     * Passed unchanged to every sign-in and sign-out request.
     */
    private String site;
    private Groups groups;
    /**
     * Patterns handed to TypesUtils.deparseDate. DATE_DATE is used for the sign-in and sign-out
     * deadlines, while DATE_DAY and DATE_TIME split an event's start into separate date and time
     * columns.
     */
    private String DATE_DATE = "dd.MM.yyyy, HH:mm";
    private String DATE_DAY = "dd.MM.yyyy";
    private String DATE_TIME = "HH:mm";


    /**
     * Keeps the Groups reference rather than a copy, so the toggle listener's changes to
     * group.visible write into the caller's objects.
     */
    protected TissLectureGroupsAdapter(Groups groups, MainActivity activity, String site) {
        this.groups = groups;
        this.activity = activity;
        this.site = site;
    }

    @NonNull
    @Override
    public TissLectureGroupsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because RecyclerView attaches the card itself.
        return new TissLectureGroupsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.element_card_tiss_lecture_group, parent, false));
    }

    /**
     * Event rows are inflated with a null parent, which is why the lint warning is suppressed
     * here.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onBindViewHolder(@NonNull final TissLectureGroupsViewHolder viewHolder, int position) {
        // The position indexes groups.groups directly, and getItemCount reads the same list, so
        // the two must stay in step.
        final Group group = groups.groups.get(position);
        final Resources resources = activity.getResources();
        /////////////////////////////
        // Icons & Buttons initialize
        /////////////////////////////
        viewHolder.signInButton.setVisibility(View.GONE);
        viewHolder.signOutButton.setVisibility(View.GONE);
        viewHolder.toolbar_singedInImage.setVisibility(View.GONE);
        viewHolder.toolbar_waitingListImage.setVisibility(View.GONE);
        ///////////////////
        // Card Initialize
        ///////////////////
        viewHolder.toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group.visible) {
                    ToggleAnimation.collapse(viewHolder.content);
                    group.visible = false;
                } else {
                    ToggleAnimation.expand(viewHolder.content);
                    group.visible = true;
                }
                contentChanged(groups);
            }
        });
        // Restores the stored state on every bind, because the recycled holder may have been left
        // in the opposite state by another group.
        if (!group.visible) {
            ToggleAnimation.invisible(viewHolder.content);
        } else {
            ToggleAnimation.visible(viewHolder.content);
        }
        /////////////////
        // Set Data
        ////////////////
        viewHolder.toolbar.setTitle(group.title);
        // The participant count is printed as a number, while the maximum is formatted by
        // TypesUtils.getParticipantsText.
        viewHolder.toolbar_signedIn.setText(resources.getString(R.string.exams_toolbar_signedin,
                String.valueOf(group.participants),
                TypesUtils.getParticipantsText(activity, group.participantsMax)));
        // A waiting list of -1 means the group has none, so the row is hidden. Every optional row
        // sets its visibility in both branches, because a recycled holder keeps whatever
        // visibility it had last.
        if (group.waitingList == -1) {
            viewHolder.waitingList.setVisibility(View.GONE);
        } else {
            viewHolder.waitingList.setVisibility(View.VISIBLE);
            // Builds a bold label followed by the raw value, rendered as HTML.
            viewHolder.waitingList.setText(Html.fromHtml("<b>" + resources.getString(R.string.tiss_lecture_exam_waiting_list) + ":</b> "
                    + group.waitingList));
        }
        // Each date row is shown only when its date is non-null.
        if (group.beginSignIn == null) {
            viewHolder.beginSignIn.setVisibility(View.GONE);
        } else {
            viewHolder.beginSignIn.setVisibility(View.VISIBLE);
            viewHolder.beginSignIn.setText(Html.fromHtml("<b>" + resources.getString(R.string.tiss_lecture_exam_begin_sign_in) + ":</b> "
                    + TypesUtils.deparseDate(group.beginSignIn, DATE_DATE)));
        }

        if (group.endSignIn == null) {
            viewHolder.endSignIn.setVisibility(View.GONE);
        } else {
            viewHolder.endSignIn.setVisibility(View.VISIBLE);
            viewHolder.endSignIn.setText(Html.fromHtml("<b>" + resources.getString(R.string.tiss_lecture_exam_end_sign_in) + ":</b> "
                    + TypesUtils.deparseDate(group.endSignIn, DATE_DATE)));
        }
        if (group.endSignOut == null) {
            viewHolder.endSignOut.setVisibility(View.GONE);
        } else {
            viewHolder.endSignOut.setVisibility(View.VISIBLE);
            viewHolder.endSignOut.setText(Html.fromHtml("<b>" + resources.getString(R.string.tiss_lecture_exam_end_sign_out) + ":</b> "
                    + TypesUtils.deparseDate(group.endSignOut, DATE_DATE)));
        }
        if (group.mentor == null) {
            viewHolder.mentor.setVisibility(View.GONE);
        } else {
            viewHolder.mentor.setVisibility(View.VISIBLE);
            viewHolder.mentor.setText(Html.fromHtml("<b>" + resources.getString(R.string.tiss_lecture_exam_mentors) + ":</b> "
                    + group.mentor));
        }
        // Clear rows left over from a recycled card
        viewHolder.events.removeAllViews();
        // The header row is added only when events exist, so a group with no events leaves the
        // table empty. For example, two events produce three rows: the header plus one per event.
        if (group.events.size() > 0) {
            TableRow tableRowHeader = (TableRow) LayoutInflater.from(activity).inflate(R.layout.table_row_tiss_lecture_exam_event, null);
            ((TextView) tableRowHeader.findViewById(R.id.date)).setText(resources.getString(R.string.tiss_lecture_exam_event_table_row_header_date));
            ((TextView) tableRowHeader.findViewById(R.id.begin)).setText(resources.getString(R.string.tiss_lecture_exam_event_table_row_header_begin));
            ((TextView) tableRowHeader.findViewById(R.id.end)).setText(resources.getString(R.string.tiss_lecture_exam_event_table_row_header_end));
            ((RoomView) tableRowHeader.findViewById(R.id.room)).setContent(resources.getString(R.string.tiss_lecture_exam_event_table_row_header_room), activity);
            ((TextView) tableRowHeader.findViewById(R.id.comment)).setText(resources.getString(R.string.tiss_lecture_exam_event_table_row_header_comment));
            viewHolder.events.addView(tableRowHeader);
            for (Event event : group.events) {
                // The date and begin columns both come from event.start, formatted with the day
                // pattern and the time pattern respectively.
                TableRow tableRow = (TableRow) LayoutInflater.from(activity).inflate(R.layout.table_row_tiss_lecture_exam_event, null);
                ((TextView) tableRow.findViewById(R.id.date)).setText(TypesUtils.deparseDate(event.start, DATE_DAY));
                ((TextView) tableRow.findViewById(R.id.begin)).setText(TypesUtils.deparseDate(event.start, DATE_TIME));
                ((TextView) tableRow.findViewById(R.id.end)).setText(TypesUtils.deparseDate(event.end, DATE_TIME));
                ((RoomView) tableRow.findViewById(R.id.room)).setContent(event.room, activity);
                ((TextView) tableRow.findViewById(R.id.comment)).setText(event.comment);
                viewHolder.events.addView(tableRow);
            }
        }
        switch (group.signedInState) {
            // Unknown states clear the subtitle so a recycled card does not keep the previous
            // group's text. No buttons or icons appear for them, because of the reset above.
            default:
                viewHolder.toolbar.setSubtitle("");
                break;
            // sign-in available
            case Group.SIGNED_IN_STATE_SIGN_IN_AVAILABLE:
                viewHolder.signInButton.setVisibility(View.VISIBLE);
                viewHolder.toolbar.setSubtitle(Html.fromHtml("<b>" + activity.getResources().getString(R.string.tiss_lecture_exam_sign_in_available) + "</b>"));
                break;
            // signed in
            case Group.SIGNED_IN_STATE_SIGNED_IN:
                // Being signed in or on the waiting list both offer only the sign-out button, and
                // the two differ only in icon and subtitle.
                viewHolder.signOutButton.setVisibility(View.VISIBLE);
                viewHolder.toolbar_singedInImage.setVisibility(View.VISIBLE);
                viewHolder.toolbar.setSubtitle(Html.fromHtml("<b>" + activity.getResources().getString(R.string.tiss_lecture_exam_sign_in_signed_in) + "</b>"));
                break;
            // on the waiting list
            case Group.SIGNED_IN_STATE_WAITING_LIST:
                viewHolder.signOutButton.setVisibility(View.VISIBLE);
                viewHolder.toolbar_waitingListImage.setVisibility(View.VISIBLE);
                // The subtitle string receives waitingListPos as a format argument.
                viewHolder.toolbar.setSubtitle(Html.fromHtml("<b>" + activity.getResources().getString(R.string.tiss_lecture_exam_sign_in_on_waiting_list, group.waitingListPos) + "</b>"));
                break;
        }
        // Listeners are reassigned on every bind so they capture this group's ids, not those of
        // the group the holder showed previously.
        viewHolder.signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(group.signInId);
            }
        });
        viewHolder.signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut(group.signOutId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.groups.size();
    }

    /**
     * Replaces the whole Groups object, and notifyDataSetChanged rebinds every visible card from
     * it.
     */
    public void setData(Groups groups) {
        this.groups = groups;
        this.notifyDataSetChanged();
    }

    /**
     * The request is sent only from the dialog's positive-button callback, with this adapter
     * passed as the result listener.
     */
    private void signIn(final String signInId) {
        Elements.alertDialog(activity
                , R.string.tiss_lecture_group_dialog_sign_in_title,
                R.string.tiss_lecture_group_dialog_sign_in_text,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // TissLectureGroupsAdapter.this is needed because a bare "this" would
                        // refer to the anonymous dialog listener.
                        ActionPresets.groupSignIn(activity, site, signInId, TissLectureGroupsAdapter.this);
                    }
                },
                R.string.dialog_positive_button_yes, R.string.dialog_negative_button_cancel
        ).show();
    }

    /**
     * Mirrors signIn, but uses the group's separate sign-out id and the sign-out preset.
     */
    private void signOut(final String signOutId) {
        Elements.alertDialog(activity
                , R.string.tiss_lecture_group_dialog_sign_out_title,
                R.string.tiss_lecture_group_dialog_sign_out_text,
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActionPresets.groupSignOut(activity, site, signOutId, TissLectureGroupsAdapter.this);
                    }
                },
                R.string.dialog_positive_button_yes, R.string.dialog_negative_button_cancel
        ).show();
    }

    @Override
    public void OnActionSuccess() {
        TissFavoritesFragment.shouldUpdateContent = true;
        refreshUI();
    }

    @Override
    public void OnActionError(int errorType) {
        refreshUI();
    }

    /**
     * Called after each expand or collapse, with the Groups object whose group.visible values were
     * just changed.
     */
    public abstract void contentChanged(Groups groups);

    public abstract void refreshUI();

    /**
     * Looks up each child view once per inflated card, so onBindViewHolder only sets data.
     */
    class TissLectureGroupsViewHolder extends RecyclerView.ViewHolder {
        private Toolbar toolbar;
        private LinearLayout content;
        private TextView waitingList;
        private TextView mentor;
        private TableLayout events;
        private TextView beginSignIn;
        private TextView endSignIn;
        private TextView endSignOut;
        private AppCompatButton signInButton;
        private AppCompatButton signOutButton;
        private ImageView toolbar_singedInImage;
        private ImageView toolbar_waitingListImage;
        private TextView toolbar_signedIn;

        TissLectureGroupsViewHolder(View v) {
            super(v);
            toolbar = v.findViewById(R.id.toolbar);
            content = v.findViewById(R.id.content);
            waitingList = v.findViewById(R.id.waitingList);
            mentor = v.findViewById(R.id.mentor);
            events = v.findViewById(R.id.events);
            beginSignIn = v.findViewById(R.id.beginSignIn);
            endSignIn = v.findViewById(R.id.endSignIn);
            endSignOut = v.findViewById(R.id.endSignOut);
            mentor = v.findViewById(R.id.mentor);
            signInButton = v.findViewById(R.id.signInButton);
            signOutButton = v.findViewById(R.id.signOutButton);
            toolbar_singedInImage = v.findViewById(R.id.toolbar_singedInImage);
            toolbar_waitingListImage = v.findViewById(R.id.toolbar_waitingListImage);
            toolbar_signedIn = v.findViewById(R.id.toolbar_singedIn);
        }
    }
}
