/*
 * Renders one lecture's description as a vertical stack of views built from typed elements,
 * fetched for the lecture's id and semester. onViewCreated builds a
 * TissLectureDescriptionProvider, shows the spinner and calls load. Each onLoad call hands the
 * data to applyData, which clears the container and rebuilds it: headings and paragraphs become
 * text views, lists become one bulleted HTML text and tables become a sideways-scrollable
 * TableLayout. A pull to refresh asks the provider to update, and the result comes back through
 * the same onLoad. The offline notice follows a flag kept on the LectureFragment passed in, not on
 * this class.
 */
package at.selvarex.tuwien.fragment;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.lecture.description.Description;
import at.selvarex.tuwien.content.tiss.lecture.description.Element;
import at.selvarex.tuwien.content.tiss.lecture.description.Table;
import at.selvarex.tuwien.content.tiss.lecture.description.h2;
import at.selvarex.tuwien.content.tiss.lecture.description.p;
import at.selvarex.tuwien.content.tiss.lecture.description.ul;
import at.selvarex.tuwien.provider.TissLectureDescriptionProvider;
import at.selvarex.tuwien.service.TypesUtils;
import at.selvarex.tuwien.view.RoomView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lint's check for fragments built through a constructor with arguments is silenced, since this
 * one needs a lecture and a LectureFragment.
 */
@SuppressLint("ValidFragment")
public class TissLectureDescriptionFragment extends TissLectureRefreshFragment {
    private MainActivity activity;

    /**
     * Holds every generated view; applyData empties it first so repeated loads do not stack
     * duplicates.
     */
    private LinearLayout container;

    private final Lecture lecture;
    private TissLectureDescriptionProvider tissLectureDescriptionProvider;

    public TissLectureDescriptionFragment(Lecture lecture, LectureFragment lectureFragment) {
        super(lectureFragment);

        this.lecture = lecture;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tiss_lecture_description, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a field because applyData needs it as the context for the table views it
        // creates.
        activity = (MainActivity) getActivity();

        container = (LinearLayout) view.findViewById(R.id.container);

        tissLectureDescriptionProvider = new TissLectureDescriptionProvider(activity, lecture.id, lecture.semester) {
            @Override
            protected void onLoad(Description description, boolean updated) {
                // Callbacks that arrive after the fragment is detached are dropped, since
                // applyData uses getResources, which would throw then.
                if (isAdded()) {
                    // The flag on lectureFragment is only ever set to true here, so once one load
                    // reports fresh data the offline notice stays hidden.
                    if (updated)
                        lectureFragment.updatedRecentlyTissDescription = true;
                    offlineView.isOffline(!lectureFragment.updatedRecentlyTissDescription);

                    applyData(description);

                    if (super.finished)
                        setRefreshing(false);
                }
            }

            @Override
            protected void onContentFailed(boolean offline) {
                if (isAdded())
                    setRefreshing(false);
            }
        };

        // The spinner covers the first load until onLoad with finished set, or onContentFailed,
        // clears it.
        setRefreshing(true);
        tissLectureDescriptionProvider.load();
    }

    private void applyData(Description description) {
        //Remove all views
        if (container.getChildCount() > 0)
            container.removeAllViews();

        //Add Views
        for (Element element : description.elements) {
            // Null entries and untyped elements are skipped; a type matching none of the cases
            // below adds nothing.
            if (element == null || element.type == null)
                continue;

            // Each case casts the element by its type string, so an element typed "h2" must be an
            // h2 object or the cast throws ClassCastException.
            switch (element.type) {
                case "h2":
                    TextView tvElement_h2 = (TextView) getLayoutInflater().inflate(R.layout.element_description_h2, null);
                    tvElement_h2.setText(((h2) element).text);
                    container.addView(tvElement_h2);
                    break;
                case "p":
                    TextView tvElement_p = (TextView) getLayoutInflater().inflate(R.layout.element_description_p, null);
                    tvElement_p.setText(((p) element).text);
                    container.addView(tvElement_p);
                    break;
                case "ul":
                    // Lists reuse the paragraph layout and differ only in the bulleted HTML text.
                    TextView tvElement_ul = (TextView) getLayoutInflater().inflate(R.layout.element_description_p, null);
                    // breakTag is empty for the first item, so <br/> appears only between items.
                    // Example: ["a", "b"] becomes "&#8226; a<br/>&#8226; b".
                    String breakTag = "";
                    StringBuilder text = new StringBuilder();
                    ul elementUl = (ul) element;
                    for (String line : elementUl.list) {
                        text.append(breakTag).append("&#8226; ").append(line);
                        breakTag = "<br/>";
                    }

                    // Link lists are only coloured; no click handling is attached here.
                    if (elementUl.link)
                        tvElement_ul.setTextColor(getResources().getColor(R.color.tiss_orange));
                    tvElement_ul.setText(Html.fromHtml(text.toString()));
                    container.addView(tvElement_ul);

                    break;
                case "table":
                    // Wrapping the table lets columns wider than the screen scroll sideways.
                    HorizontalScrollView hsv = new HorizontalScrollView(activity);

                    TableLayout tableLayout = (TableLayout) getLayoutInflater().inflate(R.layout.element_description_table, null);

                    Table table = (Table) element;
                    // Each row gets 12 dp of padding above and below, and each cell's value is
                    // handed to RoomView.setContent.
                    for (int row = 0; row < table.data.size(); row++) {
                        ArrayList<Serializable> rowData = table.data.get(row);
                        TableRow tableRow = new TableRow(activity);
                        tableRow.setPadding(0, TypesUtils.dpToPx(12, activity), 0, TypesUtils.dpToPx(12, activity));
                        for (int col = 0; col < rowData.size(); col++) {
                            RoomView colData = new RoomView(activity);
                            colData.setContent(rowData.get(col), activity);
                            // Every column but the last gets 48 dp of right padding as the gap to
                            // its neighbour; with three columns, cells 0 and 1 are padded and cell
                            // 2 is not.
                            if (col < rowData.size() - 1)
                                colData.setPadding(0, 0, TypesUtils.dpToPx(48, activity), 0);
                            // Only the first row is set bold, which sets it apart from the rows
                            // below.
                            if (row == 0)
                                colData.setTypeface(null, Typeface.BOLD);
                            tableRow.addView(colData);
                        }
                        tableLayout.addView(tableRow);
                    }

                    hsv.addView(tableLayout);
                    container.addView(hsv);

                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // Asks the provider for fresh data before the parent class's own refresh handling runs;
        // the result arrives in onLoad.
        tissLectureDescriptionProvider.update();
        super.onRefresh();
    }
}
