/*
 * Shows a vertical list of eight hardcoded book stacks and opens a book list when one is tapped.
 * onCreateView builds the Stack objects and copies their image ids, names and count strings into
 * three parallel arrays for StackViewAdapter. The click listener uses the adapter position to
 * index the same stacks array, and it sends the chosen Stack to BookListActivity under INTENT_KEY.
 * Arguments from newInstance are read in onCreate, which runs before onCreateView.
 */
package com.dratebex.ui.app;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratebex.data.Stack;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.organizer.BookListActivity;
import com.dratebex.ui.components.organizer.StackViewAdapter;

/**
 * Shows the list of book stacks; a click opens {@link BookListActivity}.
 * Use the {@link OrganizerTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OrganizerTabFragment extends Fragment {

    /**
     * This is the extra key for the clicked Stack, and BookListActivity has to read the extra with
     * the same key.
     */
    public static final String INTENT_KEY = "IntentKEY-OrganizerTabFragment";

    private static final String TAG = "---OrganizerTabFrag";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private OnFragmentInteractionListener mListener;

    public OrganizerTabFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OrganizerTabFragment.
     */
    public static OrganizerTabFragment newInstance(String param1, String param2) {
        // Values are stored in the arguments Bundle so the framework can restore them when it
        // recreates the fragment.
        OrganizerTabFragment fragment = new OrganizerTabFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView()");

        // The layout's root view is cast to RecyclerView, so that root must remain a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_organizer_tab, container, false);

        // Each entry takes an image resource, a name and a count string. Array order sets both the
        // row order and the index that onClick uses. Names and counts may repeat, such as the two
        // "5" counts.
        final Stack[] stacks = {
                new Stack(R.drawable.stack_asterisk, "All Books", "1"),
                new Stack(R.drawable.stack_recent, "Recent", "2"),
                new Stack(R.drawable.stack_orange_star, "Wishlist", "3"),
                new Stack(R.drawable.stack_private_eye, "Private", "0"),
                new Stack(R.drawable.stack_black, "My Interests", "5"),
                new Stack(R.drawable.stack_black, "Textbooks", "5"),
                new Stack(R.drawable.stack_black, "Fiction", "42"),
                new Stack(R.drawable.stack_black, "School", "991"),
        };


        // Index i in imageIds, names and stackCounts always refers to stacks[i], which keeps the
        // rows aligned with the click lookup.
        int[] imageIds = new int[stacks.length];
        for(int i = 0; i < imageIds.length; i++) {
            imageIds[i] = stacks[i].getImageRID();
        }


        String[] names = new String[stacks.length];
        for(int i = 0; i < names.length; i++) {
            names[i] = stacks[i].getStackName();
        }


        // Counts stay as strings and go to the adapter unchanged, for example "991".
        String[] stackCounts = new String[stacks.length];
        for(int i = 0; i < stackCounts.length; i++) {
            stackCounts[i] = stacks[i].getStackCount();
        }



        StackViewAdapter stackViewAdapter = new StackViewAdapter(imageIds, names,stackCounts );
        recyclerView.setAdapter(stackViewAdapter);
        // LinearLayoutManager defaults to a vertical single column, so the eight stacks appear as
        // eight rows.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        stackViewAdapter.setListener(new StackViewAdapter.Listener() {
            @Override
            public void onClick(int position) {
                Log.i(TAG, "onClick():" +
                        "  position: " + position);
                // The position indexes stacks directly, which is valid because the adapter was
                // built from arrays in the same order.
                Log.i(TAG, "stack imageRID: " + stacks[position].getImageRID());


                Intent launchIntent = new Intent(getActivity(), BookListActivity.class);
                // putExtra only accepts a Stack if it is Serializable or Parcelable.
                launchIntent.putExtra(INTENT_KEY, stacks[position]);
                getActivity().startActivity(launchIntent);
            }
        });


        return recyclerView;
    }





    /**
     * Passes the Uri to the listener when one is set, and does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so the fragment keeps no reference to it after detaching, which
        // makes onButtonPressed a no-op.
        mListener = null;
    }

    /**
     * Callback that a host can implement to receive Uris from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}
