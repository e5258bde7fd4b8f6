/*
 * RecyclerView adapter that shows a fixed set of books, held as four parallel arrays, with one
 * card per index. Each bound card gets a click handler that passes the row position to the
 * Listener that has been set, and taps are dropped while no listener is set.
 */
package com.dratebex.ui.components.book;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratebex.dratebex.R;

public class BookViewAdapter extends RecyclerView.Adapter<BookViewAdapter.ViewHolder> {

    /**
     * The arrays are parallel, so item i uses index i of each. getItemCount reads only the length
     * of titles, so the other three arrays must be at least as long or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] titles;
    private int[] imageIds;
    private String[] authors;
    private String[] descriptions;
    private static final String TAG = "---BookViewAdapter";

    interface Listener {
        void onClick(int position);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the array references as given, so any change to these arrays after construction shows
     * up the next time a row is bound.
     */
    public BookViewAdapter(int[] imageIds, String[] titles, String[] authors, String[] descriptions) {
        this.titles = titles;
        this.imageIds = imageIds;
        this.authors = authors;
        this.descriptions = descriptions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_book, parent, false);

        return new ViewHolder(cv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        CardView view = holder.cardView;
        ImageView imageView = view.findViewById(R.id.book_CardView_ImageView);
        imageView.setImageDrawable(ContextCompat.getDrawable(view.getContext(),
                imageIds[position]));
        imageView.setContentDescription(titles[position]);

        TextView titleTextView = view.findViewById(R.id.book_title_TextView);
        titleTextView.setText(titles[position]);

        TextView authorTextView = view.findViewById(R.id.book_author_TextView);
        authorTextView.setText(authors[position]);

        TextView descTextView = view.findViewById(R.id.book_description_TextView);
        descTextView.setText(descriptions[position]);

        // The position is captured when the row is bound, but the listener field is read when the
        // card is tapped, so setListener still works if it is called after binding.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if listener exists
                if(listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        public ViewHolder(CardView v){
            super(v);
            cardView = v;
        }
    }
}
