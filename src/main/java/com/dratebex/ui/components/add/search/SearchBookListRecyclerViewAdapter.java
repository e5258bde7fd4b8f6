/*
 * Binds each BookInfo in the list to a row that shows its title and author, with an add button and
 * a row click. Pressing add turns the book into a document and saves it. On success the fragment's
 * host activity is finished with a toast; on failure an error is shown on the row's context.
 * Either outcome is traced as a search import of one book, and a row click goes to the fragment's
 * listener when one was given.
 */
package com.dratebex.ui.components.add.search;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dratebex.api.BookInfo;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.add.BookAddAnalytics;

import java.util.List;

public class SearchBookListRecyclerViewAdapter extends RecyclerView.Adapter<SearchBookListRecyclerViewAdapter.ViewHolder> {

    private final List<BookInfo> mBookInfos;
    private final SearchBookListFragment.OnListFragmentInteractionListener mListener;
    /**
     * Held so the host activity can be looked up at save time rather than when the adapter is
     * built.
     */
    private final SearchBookListFragment searchBookListFragment;

    public SearchBookListRecyclerViewAdapter(SearchBookListFragment searchBookListFragment, List<BookInfo> items, SearchBookListFragment.OnListFragmentInteractionListener listener) {
        this.searchBookListFragment = searchBookListFragment;
        mBookInfos = items;
            mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_search_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Listeners are set again on every bind, replacing those a recycled row held for its
        // previous book.
        final BookInfo bookInfo = mBookInfos.get(position);
        // Kept on the holder so the row click below reports the book currently bound, not one from
        // an earlier bind.
        holder.mBookInfo = bookInfo;
        holder.mTitleTextView.setText(bookInfo.getTitle());
        holder.mAuthorTextView.setText(bookInfo.getAuthor());
        holder.mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button uses the bookInfo captured at this bind, so each press saves the
                // book the row shows at that moment.
                BookInfo.getBookDocument(bookInfo).save(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        // Closes the activity hosting the fragment once the save succeeds, then
                        // shows the confirmation; a screen already left has nothing to close.
                        Activity activity = searchBookListFragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                            Toasts.show(activity, "Saved!");
                        }
                        // Traced even when the activity is already gone.
                        BookAddAnalytics.traceBookImport(BookAddAnalytics.Source.SEARCH, 1, true);
                    }
                }, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The row's own context stays valid after the fragment is detached.
                        LibroErrors.logAndShow(view.getContext(), e,
                                "Error saving book: "+ e.getLocalizedMessage());
                        BookAddAnalytics.traceBookImport(BookAddAnalytics.Source.SEARCH, 1, false);
                    }
                });
            }
        });

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the row click does nothing.
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mBookInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the size of the list given at construction.
        return mBookInfos.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTitleTextView;
        public final TextView mAuthorTextView;
        public final Button mAddButton;
        public BookInfo mBookInfo;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // The title goes into the view with id item_number and the author into content.
            mTitleTextView = view.findViewById(R.id.item_number);
            mAuthorTextView = view.findViewById(R.id.content);
            mAddButton = view.findViewById(R.id.searchAddBookAddButton);
        }

        @Override
        public String toString() {
            // Shows the author text, not the title.
            return super.toString() + " '" + mAuthorTextView.getText() + "'";
        }
    }
}
