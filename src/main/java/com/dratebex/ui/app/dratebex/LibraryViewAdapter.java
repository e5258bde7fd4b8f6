/*
 * Feeds a RecyclerView with library cards built from three parallel arrays, indexed by adapter
 * position: drawable resource ids, names and preformatted "city, country" strings.
 * onCreateViewHolder inflates a cardview_library CardView, and onBindViewHolder fills it from the
 * arrays and forwards taps to the optional Listener with the row's position.
 */
package com.dratebex.ui.app.dratebex;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratebex.dratebex.R;

public class LibraryViewAdapter extends RecyclerView.Adapter<LibraryViewAdapter.ViewHolder> {
    private int[] imageRIDArr;
    private String[] libraryNameStrArr;
    private String[] libraryCityCountryStrArr;

    /**
     * Optional; taps are ignored while it is null. It is read at click time, so a listener set
     * after binding still receives taps.
     */
    private Listener listener;
    public interface Listener {
        void onClick(int position);
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //        ViewHolder for the CardViews that makes them reusable (similar to RecyclerView)
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;

        public ViewHolder(CardView v) {
            super(v);
            cardView = v;
        }
    }

    public LibraryViewAdapter(int[] imageRIDArr,
                              String[] libraryNameStrArr,
                              String[] libraryCityCountryStrArr) {
        this.imageRIDArr = imageRIDArr;
        this.libraryNameStrArr = libraryNameStrArr;
        this.libraryCityCountryStrArr = libraryCityCountryStrArr;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView cv = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_library, parent, false);
        return new ViewHolder(cv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        CardView cardView = holder.cardView;
        Context context = cardView.getContext();

        //Set the contents for each CardView
        ImageView imageView = cardView.findViewById(R.id.library_CardView_ImageView);
        // The item count comes only from libraryNameStrArr, so the image and city arrays must be
        // at least as long. A shorter array throws ArrayIndexOutOfBoundsException when that row
        // binds.
        imageView.setImageDrawable(ContextCompat.getDrawable(context, imageRIDArr[position]));

        TextView libraryNameTextView = cardView.findViewById(R.id.cardView_library_name_TextView);
        libraryNameTextView.setText(libraryNameStrArr[position]);

        TextView libraryCityCountryTextView =
                cardView.findViewById(R.id.cardView_library_city_country_TextView);
        String libraryCityCountryStr = libraryCityCountryStrArr[position];
        libraryCityCountryTextView.setText(libraryCityCountryStr);

        // Each bind attaches a new listener, replacing the one left from the view's previous row.
        // The position passed on is the one captured at bind time.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return libraryNameStrArr.length;
    }

}
