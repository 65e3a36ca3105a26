/*
 * Shows a list of grades, one row each with the type-prefixed title, the date as day.month.year,
 * the ECTS credits and the grade. A sentinel grade value is shown as a "participation successful"
 * label instead of a number. Rows whose grade has been replaced by a newer one are shown with all
 * their text views disabled. setData swaps in a new Grades object and redraws every row.
 */
package at.selvarex.tuwien.adapter.recyclerview;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.grades.Grade;
import at.selvarex.tuwien.content.tiss.grades.Grades;
import at.selvarex.tuwien.parser.TissGradesParser;
import at.selvarex.tuwien.service.TypesUtils;

public class TissGradesAdapter extends RecyclerView.Adapter<TissGradesAdapter.TissGradesViewHolder>
{
    private static final String TAG = "TissGradesAdapter";
    private static final String DATE_FORMAT_DATE = "dd.MM.yyyy";

    private Grades grades;
    /**
     * Used only to resolve string resources while binding.
     */
    private final MainActivity context;

    public TissGradesAdapter(Grades grades, MainActivity context)
    {
        this.grades = grades;
        this.context = context;
    }

    @NonNull
    @Override
    public TissGradesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.element_tiss_grade, parent, false);
        return new TissGradesViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull TissGradesViewHolder holder, int position)
    {
        Resources resources = this.context.getResources();
        Grade grade = this.grades.grades.get(position);

        holder.title.setText("("+grade.type+") " + grade.title);
        holder.date.setText(TypesUtils.deparseDate(grade.date, DATE_FORMAT_DATE));
        holder.ects.setText(resources.getString(R.string.tiss_grades_ects, String.valueOf(grade.ects)));

        // The sentinel from TissGradesParser marks a pass without a numeric grade; any other value
        // is printed as its number.
        if(grade.grade != TissGradesParser.GRADE_PARTICIPITATION_SUCESS)
            holder.grade.setText(String.valueOf(grade.grade));
        else
            holder.grade.setText(resources.getString(R.string.tiss_grades_participation_sucess));

        // Enabled is set on every bind, in both directions, because recycled holders would
        // otherwise keep the previous row's state.
        holder.title.setEnabled(!grade.newGradeExists);
        holder.date.setEnabled(!grade.newGradeExists);
        holder.ects.setEnabled(!grade.newGradeExists);
        holder.grade.setEnabled(!grade.newGradeExists);
    }

    @Override
    public int getItemCount()
    {
        return grades.grades.size();
    }

    /**
     * Replaces the reference rather than copying, so later changes to the passed object show up on
     * the next bind.
     */
    public void setData(Grades grades)
    {
        this.grades = grades;
        notifyDataSetChanged();
    }

    class TissGradesViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView title;
        private final TextView date;
        private final TextView ects;
        private final TextView grade;

        TissGradesViewHolder(View v)
        {
            super(v);
            this.title = v.findViewById(R.id.title);
            this.date = v.findViewById(R.id.date);
            this.ects = v.findViewById(R.id.ects);
            this.grade = v.findViewById(R.id.grade);
        }
    }
}
