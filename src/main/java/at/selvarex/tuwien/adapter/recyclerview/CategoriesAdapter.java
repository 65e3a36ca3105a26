/*
 * Shows each favorites category as a card whose toolbar carries the title, the ECTS sum, an edit
 * action and an optional semester switch, with the category's lectures in a nested list beneath.
 * Expanding or collapsing a card writes Category.visible and saves the whole Favorites through the
 * provider; title edits and semester switches go to the server through ActionPresets. Their
 * results, and those of each nested LecturesAdapter, come back only through the abstract update
 * and error hooks, so a subclass decides how to reload and then passes fresh data to setData.
 */
package at.selvarex.tuwien.adapter.recyclerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.favorites.Category;
import at.selvarex.tuwien.content.tiss.favorites.Favorites;
import at.selvarex.tuwien.libs.ToggleAnimation;
import at.selvarex.tuwien.provider.TissFavoritesProvider;
import at.selvarex.tuwien.service.Utils;
import at.selvarex.tuwien.service.serverinteraction.actions.ActionPresets;
import at.selvarex.tuwien.service.serverinteraction.actions.Actions;
import at.selvarex.tuwien.view.Elements;
import at.selvarex.tuwien.view.RequestFocusEditText;

import java.util.Calendar;

public abstract class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoriesViewHolder> {
    private static final String TAG = "CategoriesAdapter";
    /**
     * The one Favorites object that binding, the nested lecture adapters and the provider's save
     * all work on; setData swaps it for a new one.
     */
    private Favorites favorites;
    private TissFavoritesProvider tissFavoritesProvider;

    protected CategoriesAdapter(Favorites favorites, TissFavoritesProvider tissFavoritesProvider) {
        this.favorites = favorites;
        this.tissFavoritesProvider = tissFavoritesProvider;
        Log.d(TAG, "CategoriesAdapter created with " + favorites.categories.size() + "items");
    }

    @NonNull
    @Override
    public CategoriesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_card_category, parent, false);
        return new CategoriesViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoriesViewHolder viewHolder, int position) {
        // Without a MainActivity behind the list the bind stops early, so a recycled card keeps
        // the content of its previous category.
        final MainActivity activity = Utils.getActivity(viewHolder.lecturesList);
        if (activity == null) {
            return;
        }
        final Category category = favorites.categories.get(position);
        // Stored on the holder so the edit action, wired once in the holder's constructor, acts on
        // the category currently bound.
        viewHolder.category = category;

        viewHolder.ects.setText(activity.getResources().getString(R.string.category_toolbar_ects, String.valueOf(category.getSumEcts())));
        viewHolder.toolbar.setTitle(category.title);
        // The click flips the stored flag and saves at once, so the expanded state survives a
        // reload of the data.
        viewHolder.toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (category.visible) {
                    ToggleAnimation.collapse(viewHolder.lecturesList);
                    category.visible = false;
                } else {
                    ToggleAnimation.expand(viewHolder.lecturesList);
                    category.visible = true;
                }
                tissFavoritesProvider.save(favorites);
            }
        });

        if (category.semesterChangeId == null) {
            viewHolder.switchItem.setVisible(false);
        } else {
            viewHolder.switchItem.setVisible(true);
            // Until the end of April the winter semester of the previous year is the current one
            String current, next;
            // Two-digit year, e.g. 2024 gives 24. Calendar.MONTH counts from 0, so the first
            // branch covers January to April: in March 2024 current is the winter label plus 23
            // and next the summer label plus 24; in June 2024 they are summer 24 and winter 24.
            int currentYear = Calendar.getInstance().get(Calendar.YEAR) % 100;
            if (Calendar.getInstance().get(Calendar.MONTH) <= Calendar.APRIL) {
                current = activity.getResources().getString(R.string.semester_ws) + (currentYear - 1);
                next = activity.getResources().getString(R.string.semester_ss) + currentYear;
            } else {
                current = activity.getResources().getString(R.string.semester_ss) + currentYear;
                next = activity.getResources().getString(R.string.semester_ws) + currentYear;
            }

            // The menu title names the semester the category is set to, the next one when
            // nextSemester is set.
            if (category.nextSemester) {
                viewHolder.switchItem.setTitle(next);
            } else {
                viewHolder.switchItem.setTitle(current);
            }
            // The listener is removed before setChecked so that restoring the stored state on a
            // recycled card does not fire a semester switch request.
            viewHolder.switchSemester.setOnCheckedChangeListener(null);
            viewHolder.switchSemester.setChecked(category.nextSemester);
            viewHolder.switchSemester.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    // Kept so the error path can reattach this same listener after resetting the
                    // switch.
                    final CompoundButton.OnCheckedChangeListener switchListener = this;
                    ActionPresets.favoritesSwitchSemester(activity, category.semesterChangeId, isChecked, new Actions.ActionListener() {
                        @Override
                        public void OnActionSuccess() {
                            // The switch keeps its new state; update hands reloading to the
                            // subclass.
                            update();
                        }

                        @Override
                        public void OnActionError(int error) {
                            // On failure the switch is set back to the state it had before the
                            // click, with the listener detached so that no second switch is sent.
                            buttonView.setOnCheckedChangeListener(null);
                            buttonView.setChecked(!isChecked);
                            buttonView.setOnCheckedChangeListener(switchListener);
                            update();
                        }
                    });
                }
            });
        }

        // Binding applies the saved state with visible or invisible, while the toolbar click uses
        // expand and collapse.
        if (!category.visible) {
            ToggleAnimation.invisible(viewHolder.lecturesList);
        } else {
            ToggleAnimation.visible(viewHolder.lecturesList);
        }

        // Each bind gives the nested list a new layout manager and LecturesAdapter; its size is
        // not fixed because it changes with the lectures shown.
        viewHolder.lecturesList.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The nested adapter gets all categories besides its own and forwards its update and error
        // calls to this adapter's hooks, so the subclass handles both levels in one place.
        LecturesAdapter lecturesAdapter = new LecturesAdapter(category, favorites.categories) {
            @Override
            protected void update() {
                CategoriesAdapter.this.update();
            }

            @Override
            protected void error() {
                CategoriesAdapter.this.error();
            }
        };

        viewHolder.lecturesList.setItemAnimator(new DefaultItemAnimator());
        viewHolder.lecturesList.setLayoutManager(layoutManager);
        viewHolder.lecturesList.setAdapter(lecturesAdapter);
    }

    @Override
    public int getItemCount() {
        return favorites.categories.size();
    }

    /**
     * Replaces the reference and rebinds every card, which also rebuilds each card's nested
     * adapter.
     */
    public void setData(Favorites favorites) {
        this.favorites = favorites;
        notifyDataSetChanged();
        Log.d(TAG, "setNewData: " + this.favorites.categories.size() + " items");
    }

    public Favorites getData() {
        return favorites;
    }

    /**
     * Hooks for the subclass: update is called after each finished action, successful or not, and
     * error only when a nested lecture adapter reports one.
     */
    protected abstract void error();

    protected abstract void update();

    public class CategoriesViewHolder extends RecyclerView.ViewHolder implements Actions.ActionListener {
        Toolbar toolbar;
        RecyclerView lecturesList;
        TextView ects;
        private Category category;
        private Switch switchSemester;
        private MenuItem switchItem;

        CategoriesViewHolder(View v) {
            super(v);
            toolbar = v.findViewById(R.id.toolbar);
            lecturesList = v.findViewById(R.id.lecturesList);
            ects = toolbar.findViewById(R.id.ects);

            // The menu is inflated once per holder, not per bind, so the switch view found below
            // is reused for each category shown; binding only resets its listener, state and
            // title.
            toolbar.inflateMenu(R.menu.categories_toolbar);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.action_edit) {
                        editTitle(v.getContext());
                    }
                    return true;
                }
            });
            switchItem = toolbar.getMenu().findItem(R.id.action_semester);
            switchSemester = switchItem.getActionView().findViewById(R.id.switchSemester);
        }

        @SuppressLint("InflateParams")
        void editTitle(final Context context) {
            final View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null);
            final RequestFocusEditText editText = view.findViewById(R.id.editText);
            editText.setText(category.title);
            // The positive button and a text submit both call submitEditTitle; the submit path
            // also cancels the dialog itself.
            final AlertDialog dialog = Elements.alertDialog(context, R.string.category_dialog_edit_title, -1, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    submitEditTitle(editText);
                }
            }, R.string.dialog_positive_button_ok, R.string.dialog_negative_button_cancel);
            editText.setOnTextSubmitListener(new RequestFocusEditText.onTextSubmitListener() {
                @Override
                public void submitted() {
                    submitEditTitle(editText);
                    dialog.cancel();
                }
            });
            dialog.setView(view);
            dialog.show();
            editText.requestFocus();
        }

        private void submitEditTitle(EditText editText) {
            final String title = editText.getText().toString();
            // The text is sent as typed, with no trimming, under the id of the category bound
            // last; the holder itself receives the result.
            ActionPresets.favoritesEditTitle(Utils.getActivity(editText), category.id, title, this);
        }

        @Override
        public void OnActionSuccess() {
            update();
        }

        @Override
        public void OnActionError(int error) {
            update();
        }
    }
}
