/*
 * Shows the course sign-in status of one lecture and lets the user sign in or out. A provider
 * keyed by the lecture's id and semester loads a SignIn. Each load resets every state-dependent
 * view and then shows the participant count, waiting list and the sign-in and sign-out deadlines.
 * The signed-in state picks which button, toolbar icon and subtitle appear. Each button opens a
 * confirmation dialog. A confirmed choice sends the action with the provider's site and this
 * fragment as listener. Success or error then triggers a fresh update, which redraws the page from
 * the server's reply.
 */
package at.selvarex.tuwien.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.lecture.signIn.SignIn;
import at.selvarex.tuwien.provider.TissLectureSignInProvider;
import at.selvarex.tuwien.service.TypesUtils;
import at.selvarex.tuwien.service.serverinteraction.actions.ActionPresets;
import at.selvarex.tuwien.service.serverinteraction.actions.Actions;
import at.selvarex.tuwien.view.Elements;

@SuppressLint("ValidFragment")
public class TissLectureSignInFragment extends TissLectureRefreshFragment implements Actions.ActionListener {

    private static final String TAG = "TissLectureSignInFrag";
    /**
     * Holds the most recent loaded content; the button handlers read its sign-in and sign-out ids.
     */
    protected SignIn signIn;
    /**
     * Date pattern for the three deadlines, for example day.month.year, hour:minute.
     */
    private String DATE_DATE = "dd.MM.yyyy, HH:mm";
    private TissLectureSignInProvider tissLectureSignInProvider;
    private Lecture lecture;
    private MainActivity activity;
    private Toolbar toolbar;
    private ImageView toolbar_waitingListImage;
    private ImageView toolbar_singedInImage;
    private TextView participants;
    private TextView waitingList;
    private TextView beginSignIn;
    private TextView endSignIn;
    private TextView endSignOut;
    private Button signInButton;
    private Button signOutButton;

    public TissLectureSignInFragment(Lecture lecture, LectureFragment lectureFragment) {
        super(lectureFragment);
        this.lecture = lecture;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tiss_lecture_signin, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (MainActivity) getActivity();

        if (activity == null) {
            return;
        }

        final Resources res = activity.getResources();
        toolbar = view.findViewById(R.id.toolbar);
        toolbar_waitingListImage = view.findViewById(R.id.toolbar_waitingListImage);
        toolbar_singedInImage = view.findViewById(R.id.toolbar_singedInImage);
        participants = view.findViewById(R.id.toolbar_singedIn);
        waitingList = view.findViewById(R.id.waitingList);
        beginSignIn = view.findViewById(R.id.beginSignIn);
        endSignIn = view.findViewById(R.id.endSignIn);
        endSignOut = view.findViewById(R.id.endSignOut);
        signInButton = view.findViewById(R.id.signInButton);
        signOutButton = view.findViewById(R.id.signOutButton);

        // Everything that depends on the state is hidden until the first load decides what to
        // show.
        signInButton.setVisibility(View.GONE);
        signOutButton.setVisibility(View.GONE);
        toolbar_singedInImage.setVisibility(View.GONE);
        toolbar_waitingListImage.setVisibility(View.GONE);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a load has arrived, signIn is null and a tap does nothing.
                if (signIn != null) {
                    signIn(signIn.signInId);
                }
            }
        });

        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signIn != null) {
                    signOut(signIn.signOutId);
                }
            }
        });

        tissLectureSignInProvider = new TissLectureSignInProvider(activity, lecture.id, lecture.semester) {
            @Override
            protected void onLoad(SignIn content, boolean recent) {
                // This is stored before the isAdded check, so the button handlers see the newest
                // content even if this callback draws nothing.
                signIn = content;
                if (!isAdded()) {
                    return;
                }
                if (recent) {
                    lectureFragment.updatedRecentlyTissSignIn = true;
                }
                offlineView.isOffline(!lectureFragment.updatedRecentlyTissSignIn);
                // These views are hidden again on every load, because the state can change between
                // loads; the switch below then shows only what the new state needs.
                signInButton.setVisibility(View.GONE);
                signOutButton.setVisibility(View.GONE);
                toolbar_singedInImage.setVisibility(View.GONE);
                toolbar_waitingListImage.setVisibility(View.GONE);


                // The current count and the maximum are formatted into one toolbar string;
                // TypesUtils decides the text for the maximum.
                participants.setText(res.getString(R.string.exams_toolbar_signedin, String.valueOf(content.participants),
                        TypesUtils.getParticipantsText(activity, content.participantsMax)));

                waitingList.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_waiting_list) + ":</b> " +
                        content.waitingList));
                // A missing deadline hides its row instead of showing an empty value, and the same
                // rule holds for the two rows below.
                if (content.beginSignIn != null) {
                    beginSignIn.setVisibility(View.VISIBLE);
                    beginSignIn.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_begin_sign_in) + ":</b> " +
                            TypesUtils.deparseDate(content.beginSignIn, DATE_DATE)));
                } else {
                    beginSignIn.setVisibility(View.GONE);
                }

                if (content.endSignIn != null) {
                    endSignIn.setVisibility(View.VISIBLE);
                    endSignIn.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_end_sign_in) + ":</b> " +
                            TypesUtils.deparseDate(content.endSignIn, DATE_DATE)));
                } else {
                    endSignIn.setVisibility(View.GONE);
                }
                if (content.endSignOut != null) {
                    endSignOut.setVisibility(View.VISIBLE);
                    endSignOut.setText(Html.fromHtml("<b>" + res.getString(R.string.tiss_lecture_exam_end_sign_out) + ":</b> " +
                            TypesUtils.deparseDate(content.endSignOut, DATE_DATE)));
                } else {
                    endSignOut.setVisibility(View.GONE);
                }

                // Each state shows at most one button; any state not listed here leaves all
                // buttons hidden and keeps the previous subtitle.
                switch (content.signedInState) {
                    case SignIn.SIGNED_IN_STATE_SIGN_IN_AVAILABLE:
                        signInButton.setVisibility(View.VISIBLE);
                        toolbar.setSubtitle(Html.fromHtml("<b>" + getResources()
                                .getString(R.string.tiss_lecture_exam_sign_in_available) + "</b>"));
                        break;
                    case SignIn.SIGNED_IN_STATE_WAITING_LIST:
                        //On the waiting list
                        signOutButton.setVisibility(View.VISIBLE);
                        toolbar_waitingListImage.setVisibility(View.VISIBLE);
                        toolbar.setSubtitle(Html.fromHtml("<b>" + getResources()
                                .getString(R.string.tiss_lecture_exam_sign_in_on_waiting_list, content.waitingListPos) + "</b>"));
                        break;
                    case SignIn.SIGNED_IN_STATE_SIGNED_IN:
                        //Signed in
                        signOutButton.setVisibility(View.VISIBLE);
                        toolbar.setSubtitle(Html.fromHtml("<b>" + getResources()
                                .getString(R.string.tiss_lecture_exam_sign_in_signed_in) + "</b>"));
                        toolbar_singedInImage.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                // The spinner stops only after the provider sets finished, so an early result does
                // not end the refresh.
                if (finished) {
                    setRefreshing(false);
                }
            }

            @Override
            protected void onContentFailed(boolean offline) {
                setRefreshing(false);
            }
        };

        setRefreshing(true);
        tissLectureSignInProvider.load();
    }

    /**
     * The action runs only after the user confirms with the positive button; cancel does nothing.
     */
    private void signIn(final String signInId) {
        Elements.alertDialog(activity,
                R.string.tiss_lecture_sign_in_dialog_sign_in_title,
                R.string.tiss_lecture_sign_in_dialog_sign_in_text,
                null,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The provider's current site and the sign-in id are passed, and this
                        // fragment receives the success or error callback.
                        ActionPresets.lvaSignIn(activity, tissLectureSignInProvider.getSite(),
                                signInId, TissLectureSignInFragment.this);
                    }
                },
                R.string.dialog_positive_button_yes,
                R.string.dialog_negative_button_cancel
        ).show();
    }

    /**
     * Mirrors signIn, but uses the sign-out id and texts and sends the sign-out action.
     */
    private void signOut(final String signOutId) {
        Elements.alertDialog(activity,
                R.string.tiss_lecture_sign_in_dialog_sign_out_title,
                R.string.tiss_lecture_sign_in_dialog_sign_out_text,
                null,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActionPresets.lvaSignOut(activity, tissLectureSignInProvider.getSite(),
                                signOutId, TissLectureSignInFragment.this);
                    }
                },
                R.string.dialog_positive_button_yes,
                R.string.dialog_negative_button_cancel
        ).show();
    }

    @Override
    public void OnActionSuccess() {
        // A successful sign-in or sign-out marks the favorites list stale, so it reloads its
        // content.
        TissFavoritesFragment.shouldUpdateContent = true;
        updateUI();
    }

    @Override
    public void OnActionError(int error) {
        // A failed action also triggers a reload, so the page shows the state the server actually
        // holds.
        updateUI();
    }

    /**
     * Asks the provider for fresh data and shows the spinner; onLoad or onContentFailed hides it
     * again.
     */
    private void updateUI() {
        tissLectureSignInProvider.update();
        setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        // The base refresh updates the parent's tabs; the sign-in data is then updated too.
        super.onRefresh();
        tissLectureSignInProvider.update();
    }
}
