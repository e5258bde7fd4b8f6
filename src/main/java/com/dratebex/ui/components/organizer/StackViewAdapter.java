/*
 * Feeds a RecyclerView with stack cards built from three parallel arrays: at each position an
 * image resource id, a name and a count text. The item count comes from the image array alone. The
 * name and count arrays must therefore be at least as long, or binding throws
 * ArrayIndexOutOfBoundsException. A tap on a card passes its position to the Listener set through
 * setListener, if one is set.
 */
package com.dratebex.ui.components.organizer;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratebex.dratebex.R;

public class StackViewAdapter extends RecyclerView.Adapter<StackViewAdapter.ViewHolder>{

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private CardView cardView;

        public ViewHolder(CardView v){
            super(v);
            cardView = v;
        }
    }

    /**
     * The arrays are stored as passed, not copied, so the caller's later writes show up on the
     * next bind.
     */
    private int[] stackImageArr;
    private String[] stackNameArr;
    private String[] stackCountArr;

    private Listener listener;



    public StackViewAdapter(int[] stackImages, String[] stackName, String[] stackCount){
        stackImageArr = stackImages;
        stackNameArr = stackName;
        stackCountArr = stackCount;
    }

    @Override
    public StackViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // The layout root must be a CardView, since it is cast to one here.
        CardView cv = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_stack, parent, false);
        return new ViewHolder(cv);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        CardView cv = holder.cardView;
        ImageView imageView = cv.findViewById(R.id.stack_CardView_ImageView);

        // stackImageArr holds drawable resource ids, which are resolved against the card's context
        // on every bind.
        Drawable stackDrawable = ContextCompat.getDrawable(cv.getContext(), stackImageArr[position]);
        imageView.setImageDrawable(stackDrawable);

        TextView stackTextView = cv.findViewById(R.id.stack_name_CardView_TextView);
        stackTextView.setText(stackNameArr[position]);

        TextView stackCountTextView = cv.findViewById(R.id.stack_book_count_CardView_TextView);
        stackCountTextView.setText(stackCountArr[position]);

        // The listener is read at click time, so one set after binding still receives clicks. The
        // position is fixed at bind time: a card bound at 2 reports 2.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onClick(position);
                }
            }
        });
    }



    @Override
    public int getItemCount(){
        return stackImageArr.length;
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    public static interface Listener{
        public void onClick(int position);
    }
}
