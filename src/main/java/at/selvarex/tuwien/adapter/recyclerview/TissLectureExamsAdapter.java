/*
 * Shows a list of exams as expandable cards in a RecyclerView, with details, a table of exam
 * events and sign-in or sign-out buttons on each card. Binding reads each Exam from the shared
 * Exams object and writes the expanded state back into it, so that state outlives view recycling.
 * A toolbar tap toggles the card and reports the change through contentChanged. A button tap opens
 * a confirmation dialog, then starts an ActionPresets request with this adapter as listener, and
 * either outcome ends in refreshUI.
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
import at.selvarex.tuwien.content.tiss.lecture.exams.Exam;
import at.selvarex.tuwien.content.tiss.lecture.exams.Exams;
import at.selvarex.tuwien.content.tiss.lecture.groups.Group;
import at.selvarex.tuwien.fragment.TissFavoritesFragment;
import at.selvarex.tuwien.libs.ToggleAnimation;
import at.selvarex.tuwien.service.TypesUtils;
import at.selvarex.tuwien.service.serverinteraction.actions.ActionPresets;
import at.selvarex.tuwien.service.serverinteraction.actions.Actions;
import at.selvarex.tuwien.view.Elements;
import at.selvarex.tuwien.view.RoomView;

/**
 * Subclasses must supply contentChanged and refreshUI. The adapter is also the ActionListener for
 * the sign-in and sign-out requests it starts itself.
 */
public abstract class TissLectureExamsAdapter extends RecyclerView.Adapter<TissLectureExamsAdapter.TissLectureExamsViewHolder> implements Actions.ActionListener {


    /**
     * Patterns passed to TypesUtils.deparseDate: the title shows only the exam day, and sign-in
     * deadlines use day plus time.
     */
    private String DATE_TITLE_FORMAT = "dd.MM.yyyy";
    private String DATE_DATE = "dd.MM.yyyy, HH:mm";
    /**
     * DATE_DAY and DATE_TIME split one event start into its date column and its begin column, and
     * DATE_TIME alone formats the end.
     */
    private String DATE_DAY = "dd.MM.yyyy";
    private String DATE_TIME = "HH:mm";
    

    /**
     * The list is read by adapter position and swapped out by setData.
     */
    private Exams exams;
    private MainActivity activity;
    /**
     * Passed unchanged to ActionPresets with every sign-in or sign-out request.
     */
    private String site;



    protected TissLectureExamsAdapter(Exams exams, MainActivity activity, String site) {
        this.exams = exams;
        this.activity = activity;
        this.site = site;
    }


    @NonNull
    @Override
    public TissLectureExamsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is given so layout params resolve, but attachToRoot is false because
        // RecyclerView attaches the item view itself.
        return new TissLectureExamsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.element_card_tiss_lecture_exam, parent, false));
    }

    @SuppressLint("InflateParams")
    @Override
    public void onBindViewHolder(@NonNull final TissLectureExamsViewHolder holder, int position) {
        // Final so the click listeners below capture this exam. Rebinding the holder replaces
        // those listeners.
        final Exam exam = exams.exams.get(position);
        final Resources res = activity.getResources();

        // Holders are recycled, so a card that last showed a signed-in exam would keep its
        // sign-out button and icons. Everything starts hidden, and only the switch below shows the
        // parts that fit.
        holder.signInButton.setVisibility(View.GONE);
        holder.signOutButton.setVisibility(View.GONE);
        holder.toolbar_singedInImage.setVisibility(View.GONE);
        holder.toolbar_waitingListImage.setVisibility(View.GONE);

        // The expanded flag is kept on the Exam rather than the view, then the whole Exams is
        // passed to contentChanged after each toggle.
        holder.toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exam.visible) {
                    ToggleAnimation.collapse(holder.content);
                    exam.visible = false;
                } else {
                    ToggleAnimation.expand(holder.content);
                    exam.visible = true;
                }

                contentChanged(exams);
            }
        });

        // On bind the stored state is applied without animation, so a recycled card opens or
        // closes to match its exam at once.
        if (!exam.visible) {
            ToggleAnimation.invisible(holder.content);
        } else {
            ToggleAnimation.visible(holder.content);
        }

        holder.toolbar.setTitle(exam.title);
        holder.toolbar.setSubtitle(TypesUtils.deparseDate(exam.date, DATE_TITLE_FORMAT));
        // -1 marks a missing participant count, and the toolbar line is then hidden instead of
        // showing -1.
        if (exam.participants == -1) {
            holder.toolbar_signedIn.setVisibility(View.GONE);
        } else {
            holder.toolbar_signedIn.setVisibility(View.VISIBLE);
            holder.toolbar_signedIn.setText(res.getString(R.string.exams_toolbar_signedin, String.valueOf(exam.participants), TypesUtils.getParticipantsText(activity, exam.participantsMax)));
        }
        holder.semester.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_semester) + ":</b> " + exam.semester));
        holder.mode.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_mode) + ":</b> " + exam.mode));
        // -1 likewise hides the waiting list row.
        if (exam.waitingList == -1) {
            holder.waitingList.setVisibility(View.GONE);
        } else {
            holder.waitingList.setVisibility(View.VISIBLE);
            holder.waitingList.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_waiting_list) + ":</b> " + exam.waitingList));
        }

        holder.beginSignIn.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_begin_sign_in) + ":</b> " + TypesUtils.deparseDate(exam.beginSignIn, DATE_DATE)));
        holder.endSignIn.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_end_sign_in) + ":</b> " + TypesUtils.deparseDate(exam.endSignIn, DATE_DATE)));
        holder.endSignOut.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_end_sign_out) + ":</b> " + TypesUtils.deparseDate(exam.endSignOut, DATE_DATE)));
        holder.examiner.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_examiner) + ":</b> " + exam.examiner));

        // init event table
        holder.events.removeAllViews();

        // The header uses the same row layout as the data rows, so its columns line up with them.
        // It is inflated without a parent, which is why InflateParams is suppressed.
        TableRow row = (TableRow) LayoutInflater.from(activity).inflate(R.layout.table_row_tiss_lecture_exam_event, null);

        ((TextView) row.findViewById(R.id.date)).setText(res.getString(R.string.tiss_lecture_exam_event_table_row_header_date));
        ((TextView) row.findViewById(R.id.begin)).setText(res.getString(R.string.tiss_lecture_exam_event_table_row_header_begin));
        ((TextView) row.findViewById(R.id.end)).setText(res.getString(R.string.tiss_lecture_exam_event_table_row_header_end));
        ((RoomView) row.findViewById(R.id.room)).setContent(res.getString(R.string.tiss_lecture_exam_event_table_row_header_room), activity);
        ((TextView) row.findViewById(R.id.comment)).setText(res.getString(R.string.tiss_lecture_exam_event_table_row_header_comment));

        holder.events.addView(row);

        // One row per event. An exam with no events shows only the header row.
        for (Event event : exam.events) {
            row = (TableRow) LayoutInflater.from(activity).inflate(R.layout.table_row_tiss_lecture_exam_event, null);

            ((TextView) row.findViewById(R.id.date)).setText(TypesUtils.deparseDate(event.start, DATE_DAY));
            ((TextView) row.findViewById(R.id.begin)).setText(TypesUtils.deparseDate(event.start, DATE_TIME));
            ((TextView) row.findViewById(R.id.end)).setText(TypesUtils.deparseDate(event.end, DATE_TIME));
            ((RoomView) row.findViewById(R.id.room)).setContent(event.room, activity);
            ((TextView) row.findViewById(R.id.comment)).setText(event.comment);

            holder.events.addView(row);
        }

        // 2: sign in available, 3: on waiting list, 4: signed in
        switch (exam.signedInState) {
            // The subtitle still holds the date set above, so this gives, for example, "<date>,
            // <b>signed in</b>". Setting the subtitle again on every bind keeps the suffix from
            // piling up on recycled cards.
            case Group.SIGNED_IN_STATE_SIGNED_IN:
                holder.signOutButton.setVisibility(View.VISIBLE);
                holder.toolbar_singedInImage.setVisibility(View.VISIBLE);
                holder.toolbar.setSubtitle(Html.fromHtml(holder.toolbar.getSubtitle() + ", " + "<b>" + activity.getResources().getString(R.string.tiss_lecture_exam_sign_in_signed_in) + "</b>"));
                break;
            // A waiting-list entry also gets the sign-out button, and its subtitle includes
            // exam.waitingListPos.
            case Group.SIGNED_IN_STATE_WAITING_LIST:
                holder.signOutButton.setVisibility(View.VISIBLE);
                holder.toolbar_waitingListImage.setVisibility(View.VISIBLE);
                holder.toolbar.setSubtitle(Html.fromHtml(holder.toolbar.getSubtitle() + ", " + "<b>" + activity.getResources().getString(R.string.tiss_lecture_exam_sign_in_on_waiting_list, exam.waitingListPos) + "</b>"));
                break;
            case Group.SIGNED_IN_STATE_SIGN_IN_AVAILABLE:
                holder.signInButton.setVisibility(View.VISIBLE);
                holder.toolbar.setSubtitle(Html.fromHtml(holder.toolbar.getSubtitle() + ", " + "<b>" + activity.getResources().getString(R.string.tiss_lecture_exam_sign_in_available) + "</b>"));
                break;
            // Any other state leaves both buttons and both icons hidden.
            default:
                break;
        }

        // The listeners are set on every bind, but only a button made visible above can be tapped.
        // The ids are read from the captured exam when the tap happens.
        holder.signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn(exam.signInId);
            }
        });

        holder.signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut(exam.signOutId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return exams.exams.size();
    }

    /**
     * notifyDataSetChanged rebinds every card, because there is no per-item diff.
     */
    public void setData(Exams exams) {
        this.exams = exams;
        notifyDataSetChanged();
    }

    /**
     * Nothing is sent until the positive button of the dialog is pressed. Passing the adapter as
     * listener routes the result to OnActionSuccess or OnActionError.
     */
    private void signIn(final String signInId) {
        Elements.alertDialog(activity, R.string.tiss_lecture_exam_dialog_sign_in_title, R.string.tiss_lecture_exam_dialog_sign_in_text, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActionPresets.examSignIn(activity, site, signInId, TissLectureExamsAdapter.this);
                    }
                }, R.string.dialog_positive_button_yes, R.string.dialog_negative_button_cancel).show();
    }

    /**
     * Same confirmation flow as signIn, using signOutId and the sign-out request.
     */
    private void signOut(final String signOutId) {
        Elements.alertDialog(activity, R.string.tiss_lecture_exam_dialog_sign_out_title, R.string.tiss_lecture_exam_dialog_sign_out_text, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActionPresets.examSignOut(activity, site, signOutId, TissLectureExamsAdapter.this);
                    }
                }, R.string.dialog_positive_button_yes, R.string.dialog_negative_button_cancel).show();
    }

    /**
     * The static flag tells the favorites fragment to reload its content, then the subclass
     * refreshes this view.
     */
    @Override
    public void OnActionSuccess() {
        TissFavoritesFragment.shouldUpdateContent = true;
        refreshUI();
    }

    /**
     * The error code is ignored, and the subclass refreshes after a failure just as after a
     * success.
     */
    @Override
    public void OnActionError(int errCode) {
        refreshUI();
    }

    /**
     * contentChanged runs after each expand or collapse, and refreshUI runs after each sign-in or
     * sign-out outcome.
     */
    public abstract void contentChanged(Exams exams);
    public abstract void refreshUI();


    /**
     * Looks up every card view once at creation, so binding only sets values on them.
     */
    class TissLectureExamsViewHolder extends RecyclerView.ViewHolder {
        private Toolbar toolbar;
        private LinearLayout content;
        private TextView semester;
        private TextView mode;
        private TextView waitingList;
        private TextView beginSignIn;
        private TextView endSignIn;
        private TextView endSignOut;
        private TextView examiner;
        private TableLayout events;
        private AppCompatButton signInButton;
        private AppCompatButton signOutButton;
        private ImageView toolbar_singedInImage;
        private ImageView toolbar_waitingListImage;
        /**
         * Shows the participant count in the toolbar, and is hidden when the count is -1.
         */
        private TextView toolbar_signedIn;

        TissLectureExamsViewHolder(View itemView) {
            super(itemView);

            toolbar = itemView.findViewById(R.id.toolbar);
            content = itemView.findViewById(R.id.content);
            semester = itemView.findViewById(R.id.semester);
            mode = itemView.findViewById(R.id.mode);
            waitingList = itemView.findViewById(R.id.waitingList);
            beginSignIn = itemView.findViewById(R.id.beginSignIn);
            endSignIn = itemView.findViewById(R.id.endSignIn);
            endSignOut = itemView.findViewById(R.id.endSignOut);
            examiner = itemView.findViewById(R.id.examiner);
            events = itemView.findViewById(R.id.events);
            signInButton = itemView.findViewById(R.id.signInButton);
            signOutButton = itemView.findViewById(R.id.signOutButton);
            toolbar_singedInImage = itemView.findViewById(R.id.toolbar_singedInImage);
            toolbar_waitingListImage = itemView.findViewById(R.id.toolbar_waitingListImage);
            toolbar_signedIn = itemView.findViewById(R.id.toolbar_singedIn);
        }
    }
}
