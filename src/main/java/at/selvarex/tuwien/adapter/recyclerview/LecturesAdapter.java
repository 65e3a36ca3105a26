/*
 * Binds a category's lectures into list rows: title, two formatted info lines and a stack of
 * status rows for sign-in, group, exam and completion. Each status row is built from a list of
 * typed entries, and tapping it opens the lecture on a specific tab. A plain tap opens the
 * lecture, and a long press opens a popup menu to reorder, move or remove the lecture through
 * server actions. When any of these actions succeeds or fails, the subclass's update() is called
 * so it can reload. The adapter reads and rewrites the category's own lecture list, so that list
 * is the single source for positions and counts.
 */
package at.selvarex.tuwien.adapter.recyclerview;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.favorites.Category;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.favorites.SignedInType;
import at.selvarex.tuwien.service.Utils;
import at.selvarex.tuwien.service.serverinteraction.actions.ActionPresets;
import at.selvarex.tuwien.service.serverinteraction.actions.Actions;
import at.selvarex.tuwien.view.Elements;
import at.selvarex.tuwien.view.IconizedMenu;

import java.util.ArrayList;
import java.util.List;

public abstract class LecturesAdapter extends RecyclerView.Adapter<LecturesAdapter.LecturesViewHolder>
{
    private static final String TAG = "LecturesAdapter";

    /**
     * Shared backing data: positions in the RecyclerView are indexes into category.lectures, and
     * setData rewrites that same list in place.
     */
    private Category category;
    /**
     * All categories the lecture can be moved to; their order must match the spinner built by
     * getCategoryTitleArray.
     */
    private List<Category> categories;

    LecturesAdapter(Category category, List<Category> categories)
    {
        this.category = category;
        this.categories = categories;
    }

    @NonNull
    @Override
    public LecturesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
       View view = inflater.inflate(R.layout.element_lecture, parent, false);
       LecturesViewHolder viewHolder = new LecturesViewHolder(view);
       return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LecturesViewHolder holder, int position)
    {
        // Binding is skipped entirely when no MainActivity can be resolved from the row view,
        // leaving the recycled holder's old content in place.
        MainActivity activity = Utils.getActivity(holder.view);
        if(activity == null)
            return;

        Lecture lecture = this.category.lectures.get(position);

        holder.title.setText(lecture.title);
        holder.info.setText(activity.getResources().getString(R.string.lecture_info1, lecture.lvaNumber, lecture.type, lecture.semester));
        holder.info2.setText(activity.getResources().getString(R.string.lecture_info2, String.valueOf(lecture.hours), String.valueOf(lecture.ects)));

        // Holders are recycled, so status rows from a previously bound lecture must be cleared
        // first or they would pile up.
        if(holder.infos.getChildCount() > 0)
            holder.infos.removeAllViews();
        // Rows are appended in this fixed order; the trailing number is the lecture tab opened
        // when the row is tapped (sign-in 3, group 4, exam 5).
        addInfo(lecture, holder.infos, R.string.category_info_sign_in, lecture.signedIn, 3);
        addInfo(lecture, holder.infos, R.string.category_info_group, lecture.group, 4);
        addInfo(lecture, holder.infos, R.string.category_info_exam, lecture.exam, 5);
        // The completion row comes from a boolean, not a list, so it goes through the overload
        // that wraps it in a single entry.
        addInfo(lecture, holder.infos, R.string.category_info_passed, lecture.completed);

        holder.getView().setOnClickListener(new OnLectureClickListener(lecture));
        holder.getView().setOnLongClickListener(new OnLectureLongClickListener(lecture));
    }

    /**
     * Builds one titled status row and appends it to linearLayout, adding one icon or text per
     * entry. Nothing is added when infos is empty, when no activity is found, or when any entry
     * has type 1. Tapping the finished row calls goToLecture with the given tab.
     */
    private void addInfo(Lecture lecture, LinearLayout linearLayout, int titleString, List<SignedInType> infos, final int tab) {
        if (infos.isEmpty())
            return;
        final MainActivity activity = Utils.getActivity(linearLayout);
        if (activity == null)
            return;

        LinearLayout infoElement = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.element_lecture_info, linearLayout, false);
        LinearLayout infoImages = (LinearLayout) infoElement.findViewById(R.id.info_images);
        TextView infoTitle = (TextView) infoElement.findViewById(R.id.info_title);

        infoTitle.setText(titleString);

        for (SignedInType info : infos) {
            // Both an image view and a text view are inflated for every entry, but only the one
            // that matches the entry's type is attached.
            ImageView infoEntryImage = (ImageView) activity.getLayoutInflater().inflate(R.layout.element_lecture_info_img, infoImages, false);
            TextView infoEntryText = (TextView) activity.getLayoutInflater().inflate(R.layout.element_lecture_info_textimg, infoImages, false);

            // Types 2, 3, 6 and 7 add an icon; 4 adds the infinity symbol; 5 shows the entry's
            // numeric value as text; unknown types add nothing.
            switch (info.type) {
                case 1:
                    // Type 1 hides the whole info row
                    return;
                case 2:
                    infoEntryImage.setImageResource(R.drawable.tiss_check);
                    infoImages.addView(infoEntryImage);
                    break;
                case 3:
                    infoEntryImage.setImageResource(R.drawable.tiss_arrow);
                    infoImages.addView(infoEntryImage);
                    break;
                case 4:
                    infoEntryText.setText(R.string.symbol_infinite);
                    infoImages.addView(infoEntryText);
                    break;
                case 5:
                    infoEntryText.setText(String.valueOf(info.value));
                    infoImages.addView(infoEntryText);
                    break;
                case 6:
                    infoEntryImage.setImageResource(R.drawable.tiss_hourglass);
                    infoImages.addView(infoEntryImage);
                    break;
                case 7:
                    infoEntryImage.setImageResource(R.drawable.tiss_compelted);
                    infoImages.addView(infoEntryImage);
                    break;
                default:
                    break;
            }
        }
        infoElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goToLecture(lecture, tab);
            }
        });
        linearLayout.addView(infoElement);
    }

    /**
     * Shows the completion row only when completed is true, using a single type 7 entry, whose
     * value -1 is never displayed. It passes tab -1, so tapping the row calls goToLecture with -1.
     */
    private void addInfo(Lecture lecture, LinearLayout linearLayout, int titleString, boolean completed) {
        if (completed) {
            List<SignedInType> info = new ArrayList<>();
            info.add(new SignedInType(7, -1));
            addInfo(lecture, linearLayout, titleString, info, -1);
        }
    }

    @Override
    public int getItemCount()
    {
        return this.category.lectures.size();
    }

    /**
     * Copies the given lectures into the category's existing list rather than swapping the list,
     * so the holders and listeners keep the same list. The argument must be a different list
     * object, because clear() runs before addAll.
     */
    public void setData(List<Lecture> lectures)
    {
        this.category.lectures.clear();
        this.category.lectures.addAll(lectures);
        this.notifyDataSetChanged();
        Log.d(TAG, "setNewData: " + lectures.size() + " items");
    }

    /**
     * Titles are written in the same order as categories, so a spinner position can be used
     * directly as an index back into categories.
     */
    private String[] getCategoryTitleArray()
    {
        int index = 0;
        String[] categories = new String[this.categories.size()];
        for(Category category : this.categories)
            categories[index++] = category.title;
        return categories;
    }

    /**
     * Subclass hook for reporting a failure; no code here calls it.
     */
    protected abstract void error();

    /**
     * Subclass hook that reloads the data; it is called after every move or remove action, whether
     * that action succeeded or failed.
     */
    protected abstract void update();

    public class LecturesViewHolder extends RecyclerView.ViewHolder
    {
        private TextView title;
        private TextView info;
        private TextView info2;
        private LinearLayout infos;
        private View view;

        LecturesViewHolder(View itemView)
        {
            super(itemView);
            this.view = itemView;
            this.title = (TextView) itemView.findViewById(R.id.layout_lecture_title);
            this.info = (TextView) itemView.findViewById(R.id.layout_lecture_info);
            this.info2 = (TextView) itemView.findViewById(R.id.layout_lecture_info_2);
            this.infos = (LinearLayout) itemView.findViewById(R.id.layout_lecture_infos);
        }

        public View getView()
        {
            return view;
        }
    }

    /**
     * Opens the lecture's default view; activity resolution can fail, in which case the tap does
     * nothing.
     */
    public class OnLectureClickListener implements View.OnClickListener
    {
        Lecture lecture;

        OnLectureClickListener(Lecture lecture)
        {
            this.lecture = lecture;
        }

        @Override
        public void onClick(View v)
        {
            MainActivity activity = Utils.getActivity(v);
            if(activity != null)
                activity.goToLecture(lecture);
        }
    }

    /**
     * Shows the reorder and remove menu for one lecture and also receives the outcome of the
     * server action it starts.
     */
    public class OnLectureLongClickListener implements View.OnLongClickListener, Actions.ActionListener
    {
        Lecture lecture;

        /**
         * Recreated on every menu selection; only the move and remove choices actually show it.
         */
        private AlertDialog alertDialog;

        OnLectureLongClickListener(Lecture lecture)
        {
            this.lecture = lecture;
        }

        @Override
        public boolean onLongClick(final View v)
        {
            // The position is looked up by equality at press time rather than taken from binding,
            // so it reflects the list after any setData. With three lectures, index 0 disables
            // "move up" and index 2 disables "move down"; with one lecture, both are disabled.
            final int currentPosition = LecturesAdapter.this.category.lectures.indexOf(lecture);

            final IconizedMenu popupMenu = new IconizedMenu(v.getContext(), v);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    final MainActivity activity = Utils.getActivity(v);
                    alertDialog = Elements.alertDialog(v.getContext(), -1, -1, null, null, R.string.dialog_positive_button_yes, R.string.dialog_negative_button_cancel);

                    switch (item.getItemId())
                    {
                        // Up and down take effect immediately, without a confirmation dialog,
                        // using the lecture's server-side button ids.
                        case R.id.move_up:
                            ActionPresets.favoritesMoveUp(activity, lecture.buttonMoveUpId, OnLectureLongClickListener.this);
                            break;
                        case R.id.move_down:
                            ActionPresets.favoritesMoveDown(activity, lecture.buttonMoveDownId, OnLectureLongClickListener.this);
                            break;
                        case R.id.move:
                            View view = LayoutInflater.from(v.getContext()).inflate(R.layout.dialog_dropdown, null);
                            final AppCompatSpinner spinner = (AppCompatSpinner) view.findViewById(R.id.spinner);
                            // Spinner positions map one-to-one onto categories, which the OK
                            // handler relies on.
                            spinner.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_dropdown_item_1line, getCategoryTitleArray()));

                            alertDialog.setTitle(v.getContext().getString(R.string.lecture_dialog_move_title));
                            alertDialog.setMessage(v.getContext().getString(R.string.lecture_dialog_move_text));
                            alertDialog.setView(view);

                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, v.getContext().getString(R.string.dialog_positive_button_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    if (activity != null) {
                                        // The selected spinner index is used directly as an index
                                        // into categories, and the chosen category's id is sent as
                                        // a string.
                                        Category moveCategory = categories.get(spinner.getSelectedItemPosition());
                                        ActionPresets.favoritesMove(activity, lecture.buttonMoveId, String.valueOf(moveCategory.id), OnLectureLongClickListener.this);
                                    }
                                }
                            });

                            alertDialog.show();
                            break;
                        case R.id.remove:
                            alertDialog.setTitle(v.getContext().getString(R.string.lecture_dialog_remove_title));
                            alertDialog.setMessage(v.getContext().getString(R.string.lecture_dialog_remove_text));

                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, v.getContext().getString(R.string.dialog_positive_button_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Runs only after the user confirms; the result arrives
                                    // through OnActionSuccess or OnActionError.
                                    ActionPresets.favoritesDelete(activity, lecture.buttonDeleteId, OnLectureLongClickListener.this);
                                }
                            });
                            alertDialog.show();
                            break;
                        default:
                            Log.e(TAG, "Undefined menu item!");
                            // Every handled item also returns false; only an unknown id is logged.
                            return false;
                    }
                    return false;
                }
            });
            popupMenu.inflate(R.menu.lecture_long_click);

            if(currentPosition == 0)
                popupMenu.getMenu().findItem(R.id.move_up).setEnabled(false);

            if(currentPosition == LecturesAdapter.this.category.lectures.size() - 1)
                popupMenu.getMenu().findItem(R.id.move_down).setEnabled(false);

            // A lecture without a delete id cannot be removed, so the entry is greyed out instead
            // of hidden.
            if(lecture.buttonDeleteId == null)
                popupMenu.getMenu().findItem(R.id.remove).setEnabled(false);

            popupMenu.setGravity(Gravity.END);
            popupMenu.setAnimationStyle(R.style.PopupAnimation);
            popupMenu.show();

            // Consumes the long press so that the plain click listener does not also fire.
            return true;
        }

        @Override
        public void OnActionSuccess() {
            Log.i(TAG, "OnActionSuccess");
            update();
        }

        @Override
        public void OnActionError(int code) {
            Log.i(TAG, "OnActionError");
            update();
        }
    }
}
