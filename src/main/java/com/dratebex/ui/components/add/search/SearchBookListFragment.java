/*
 * Shows a list of BookInfo search results taken from its arguments. onCreate reads the list stored
 * under ARG_BOOK_INFO_LIST. onCreateView builds the RecyclerView and hands the list, the fragment
 * itself and mListener to SearchBookListRecyclerViewAdapter, which draws the rows.
 */
package com.dratebex.ui.components.add.search;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratebex.api.BookInfo;
import com.dratebex.dratebex.R;

import java.util.List;

/**
 * A fragment representing a list of book search results.
 */
public class SearchBookListFragment extends Fragment {

    public static final String ARG_BOOK_INFO_LIST = "bookInfos";

    /**
     * This stays 1 here, so onCreateView always uses a linear layout. A value above 1 would switch
     * to a grid with that many columns.
     */
    private int mColumnCount = 1;

    private OnListFragmentInteractionListener mListener;
    /**
     * Null when the fragment was created without arguments.
     */
    private List<BookInfo> mBookInfos;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SearchBookListFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mBookInfos = (List<BookInfo>) getArguments().getSerializable(ARG_BOOK_INFO_LIST);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_book_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // The adapter is only set when the inflated root is itself a RecyclerView.
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // The fragment is passed so the adapter can reach the host activity when a save
            // finishes.
            recyclerView.setAdapter(new SearchBookListRecyclerViewAdapter(SearchBookListFragment.this, mBookInfos, mListener));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing mListener only affects adapters built afterwards; an existing adapter keeps the
        // reference it was given.
        mListener = null;
    }

    /**
     * Callback for when an item in the list is selected.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(BookInfo item);
    }
}
