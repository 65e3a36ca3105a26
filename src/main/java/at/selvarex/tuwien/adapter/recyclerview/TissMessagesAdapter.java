/*
 * Lists general messages using the same card layout as lecture news, filling in the title,
 * content, formatted date and hashtag line. setData refills the held list in place and triggers a
 * full rebind.
 */
package at.selvarex.tuwien.adapter.recyclerview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.content.tiss.messages.Message;
import at.selvarex.tuwien.service.TypesUtils;

import java.util.List;

public class TissMessagesAdapter extends RecyclerView.Adapter<TissMessagesAdapter.NewsViewHolder> {

    private static final String TAG = "TissMessagesAdapter";
    /**
     * Holds the list passed to the constructor, not a copy, so the caller's list is changed
     * whenever setData runs.
     */
    private List<Message> messagesList;

    public TissMessagesAdapter(List<Message> messagesList) {
        this.messagesList = messagesList;
    }

    @NonNull
    @Override
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.element_card_tiss_lecture_news_message, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        Message message = messagesList.get(position);

        holder.title.setText(message.title);
        holder.content.setText(message.content);
        holder.date.setText(TypesUtils.deparseDate(message.date));
        // Tags are joined with spaces, each with a leading "#", and i skips the separator before
        // the first one. For example, two tags a and b give "#a #b", and no tags give "".
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        for (String tag : message.tags) {
            if (i != 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append("#");
            stringBuilder.append(tag);
            i++;
        }
        holder.tags.setText(stringBuilder.toString());
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    /**
     * Empties the held list, copies in the new items, then notifies so every visible card is
     * rebound.
     */
    public void setData(List<Message> list) {
        messagesList.clear();
        messagesList.addAll(list);
        notifyDataSetChanged();
        Log.d(TAG, "setNewData: " + list.size() + " items");
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView title, content, date, tags;

        NewsViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            date = itemView.findViewById(R.id.date);
            tags = itemView.findViewById(R.id.tags);
        }

        public View getView() {
            return view;
        }
    }
}
