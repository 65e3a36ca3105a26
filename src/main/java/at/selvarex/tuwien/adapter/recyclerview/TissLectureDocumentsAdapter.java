/*
 * Lists a lecture's documents, one row each with the title, the date and an optional description.
 * Tapping a row shows a snackbar and starts a documents download action for the adapter's site,
 * using the file's action id. setData swaps in a new Documents object and redraws the list.
 */
package at.selvarex.tuwien.adapter.recyclerview;

import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.content.tiss.lecture.documents.Documents;
import at.selvarex.tuwien.content.tiss.lecture.documents.File;
import at.selvarex.tuwien.service.serverinteraction.actions.ActionPresets;

public class TissLectureDocumentsAdapter extends RecyclerView.Adapter<TissLectureDocumentsAdapter.TissLectureDocumentsViewHolder>
{
    private static final String TAG = "TissLectureDocumentsAda";

    private Documents documents;

    private final MainActivity activity;
    /**
     * Passed unchanged to every download request as the page the file actions belong to.
     */
    private final String site;

    public TissLectureDocumentsAdapter(Documents documents, MainActivity activity, String site)
    {
        this.documents = documents;

        this.activity = activity;
        this.site = site;
    }

    @NonNull
    @Override
    public TissLectureDocumentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.element_tiss_lecture_document, parent, false);
        return new TissLectureDocumentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TissLectureDocumentsViewHolder holder, int position)
    {
        final File file = this.documents.files.get(position);

        holder.title.setText(file.title);
        holder.date.setText(file.date);
        // Both branches set visibility because holders are recycled; an empty description hides
        // the view so it takes no space. The description must not be null, since equals is called
        // on it.
        if(!file.description.equals("")) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(file.description);
        }
        else
            holder.description.setVisibility(View.GONE);

        holder.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startDownload(file);
            }
        });
    }

    private void startDownload(File file)
    {
        Log.i(TAG, "Download: " + file.title);
        Snackbar.make(this.activity.rootView, R.string.download_not_supported_yet, Snackbar.LENGTH_LONG).show();
        // The listener is null, so nothing here reacts when the download action succeeds or fails.
        ActionPresets.documentsDownload(this.activity, this.site, file.action, null);
    }

    @Override
    public int getItemCount()
    {
        return this.documents.files.size();
    }

    /**
     * Replaces the reference and triggers a full rebind; the activity and site stay the same.
     */
    public void setData(Documents documents)
    {
        this.documents = documents;
        notifyDataSetChanged();
    }

    class TissLectureDocumentsViewHolder extends RecyclerView.ViewHolder
    {
        private View view;
        private final TextView title;
        private final TextView date;
        private final TextView description;

        TissLectureDocumentsViewHolder(View v)
        {
            super(v);
            this.view = v;
            this.title = v.findViewById(R.id.text_title);
            this.date = v.findViewById(R.id.text_date);
            this.description = v.findViewById(R.id.text_description);
        }
    }
}
