/*
 * Lists one lecture's documents in a RecyclerView fed by a TissLectureDocumentsProvider for the
 * lecture's id and semester. onViewCreated sets up the list, builds the provider and then the
 * adapter, which takes the provider's getSite() value, shows the spinner and calls load. onLoad
 * pushes the documents into the adapter and sets a flag on the LectureFragment that hides the
 * offline notice; onContentFailed only stops the spinner. A pull to refresh calls update, and the
 * result returns through the same callbacks.
 */
package at.selvarex.tuwien.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.adapter.recyclerview.TissLectureDocumentsAdapter;
import at.selvarex.tuwien.content.tiss.favorites.Lecture;
import at.selvarex.tuwien.content.tiss.lecture.documents.Documents;
import at.selvarex.tuwien.provider.TissLectureDocumentsProvider;

/**
 * Lint's check for fragments built through a constructor with arguments is silenced, since this
 * one takes a lecture and a LectureFragment.
 */
@SuppressLint("ValidFragment")
public class TissLectureDocumentsFragment extends TissLectureRefreshFragment {
    private RecyclerView recyclerView;

    private final Lecture lecture;
    private TissLectureDocumentsProvider tissLectureDocumentsProvider;

    public TissLectureDocumentsFragment(Lecture lecture, LectureFragment lectureFragment) {
        super(lectureFragment);

        this.lecture = lecture;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tiss_lecture_documents, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();

        //RecyclerView
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(false);
        // Dividers here use the image variant of the list divider drawable.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_image));
        recyclerView.addItemDecoration(itemDecoration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Built before the adapter because the adapter takes its getSite() value; recyclerView is
        // read inside onLoad only after load has run.
        tissLectureDocumentsProvider = new TissLectureDocumentsProvider(activity, lecture.id, lecture.semester) {
            @Override
            protected void onLoad(Documents documents, boolean updated) {
                // Late callbacks on a detached fragment are ignored.
                if (isAdded()) {
                    if (updated)
                        lectureFragment.updatedRecentlyTissDocuments = true;
                    // The flag lives on lectureFragment and is only ever set to true, so one fresh
                    // load keeps the offline notice hidden from then on.
                    offlineView.isOffline(!lectureFragment.updatedRecentlyTissDocuments);

                    TissLectureDocumentsAdapter adapter = (TissLectureDocumentsAdapter) recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.setData(documents);

                    // The spinner stops only once the provider reports completion.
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

        // Seeded with empty Documents so onLoad always finds an adapter to fill.
        TissLectureDocumentsAdapter adapter = new TissLectureDocumentsAdapter(new Documents(), activity, tissLectureDocumentsProvider.getSite());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The spinner covers the first load until onLoad with finished set, or onContentFailed,
        // clears it.
        setRefreshing(true);
        tissLectureDocumentsProvider.load();
    }

    @Override
    public void onRefresh() {
        // Runs the parent class's refresh handling first, then asks the provider for new data,
        // which arrives in onLoad.
        super.onRefresh();
        tissLectureDocumentsProvider.update();
    }
}
