/*
 * Shows a two-column grid of six hardcoded Library objects and opens a detail screen when one is
 * tapped. onCreateView builds the libraries, then splits them into three parallel arrays: image
 * ids, names, and "city, country" strings. These arrays feed LibraryViewAdapter. The click
 * listener uses the adapter position to index the same libraries array, and it sends the chosen
 * Library to LibraryDetailedActivity under INTENT_KEY.
 */
package com.dratebex.ui.app;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratebex.data.Library;
import com.dratebex.dratebex.R;
import com.dratebex.ui.app.dratebex.LibraryDetailedActivity;
import com.dratebex.ui.app.dratebex.LibraryViewAdapter;

/**
 * Shows a grid of libraries; a click opens {@link LibraryDetailedActivity}.
 * Use the {@link LibraryTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LibraryTabFragment extends Fragment {

    /**
     * This is the extra key for the clicked Library, and the receiving activity must read the
     * extra with this same key.
     */
    public static final String INTENT_KEY = "IntentKEY-LibraryTabFragment";

    private static final String TAG = "---LibraryTagFragment";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;





    private OnFragmentInteractionListener mListener;

    public LibraryTabFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LibraryTabFragment.
     */
    public static LibraryTabFragment newInstance(String param1, String param2) {
        // Values are stored in the arguments Bundle rather than in fields, so the framework can
        // restore them when it recreates the fragment.
        LibraryTabFragment fragment = new LibraryTabFragment();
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

        // The layout's root view is cast to RecyclerView, so that root must remain a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_library_tab, container, false);


        final Library grimmLibrary = new Library("Grimm " +
                "(Jacob und Wilhelm Grimm Zentrum)");
        grimmLibrary.setImage(R.drawable.library_img_grimm);
        grimmLibrary.setCity("Berlin");
        grimmLibrary.setCountry("Germany");
        grimmLibrary.setLatLong(new double[]{
                52.520507,
                13.391004
        });
        grimmLibrary.setMeetingLocationDetails("Front Lobby of Jacob und Wilhelm Grimm Zentrum");


        final Library londonBusinessSchool = new Library("London Business School");
        londonBusinessSchool.setImage(R.drawable.library_img_london_business_school);
        londonBusinessSchool.setCity("London");
        londonBusinessSchool.setCountry("United Kingdom");
        londonBusinessSchool.setLatLong(new double[]{
                51.52631445,
                -0.16049266
        });
        londonBusinessSchool.setMeetingLocationDetails("Front Desk area");


        final Library stadsLibrary = new Library("Stockholms stadsbibliotek (Stockholm Public Library)");
        stadsLibrary.setImage(R.drawable.library_img_stads_biblioteket);
        stadsLibrary.setCity("Stockholm");
        stadsLibrary.setCountry("Sweden");
        stadsLibrary.setLatLong(new double[]{
                59.3434,
                18.05481791});
        stadsLibrary.setMeetingLocationDetails("At the center of the library (in the circle!)");


        final Library bryantPark = new Library("Bryant Park");
        bryantPark.setImage(R.drawable.library_img_bryant_park);
        bryantPark.setCity("New York");
        bryantPark.setCountry("USA");
        bryantPark.setLatLong(new double[]{
                40.753878,
                -73.98330687
        });
        bryantPark.setMeetingLocationDetails("By the ping pong tables");




        // Array order sets both the grid cell order and the index onClick uses. The last two
        // entries get no image, city or country, so their cells show whatever defaults Library
        // has.
        final Library[] libraries = {
                grimmLibrary,
                londonBusinessSchool,
                stadsLibrary,
                bryantPark,
                new Library(),
                new Library("Bogota"),
        };


        // Index i in imageIds, names and descriptions always refers to libraries[i]. Keeping the
        // lengths equal keeps the adapter rows aligned with the click lookup.
        int[] imageIds = new int[libraries.length];
        for(int i = 0; i < imageIds.length; i++) {
            imageIds[i] = libraries[i].getImage();
        }


        String[] names = new String[libraries.length];
        for(int i = 0; i < names.length; i++) {
            names[i] = libraries[i].getName();
        }


        String[] descriptions = new String[libraries.length];
        for(int i = 0; i < descriptions.length; i++) {
            // For example, "Berlin, Germany". If the getters return null, string concatenation
            // shows "null, null".
            descriptions[i] = libraries[i].getCity() + ", " + libraries[i].getCountry();
        }


        LibraryViewAdapter libraryViewAdapter = new LibraryViewAdapter(imageIds, names, descriptions);
        recyclerView.setAdapter(libraryViewAdapter);
        // Six items in two columns make three rows.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);    // 2 == number of columns in grid
        recyclerView.setLayoutManager(layoutManager);

        libraryViewAdapter.setListener(new LibraryViewAdapter.Listener() {
            @Override
            public void onClick(int position) {
                Log.i(TAG, "Library CardView Clicked" +
                        "\nposition: " + position);

                Intent launchIntent = new Intent(getActivity(), LibraryDetailedActivity.class);
                // The position is used directly as an index into libraries, which is valid because
                // the adapter was built from arrays in the same order. putExtra only accepts a
                // Library if it is Serializable or Parcelable.
                launchIntent.putExtra(INTENT_KEY, libraries[position]);
                getActivity().startActivity(launchIntent);
            }
        });


        // The inflated RecyclerView itself is returned as the fragment's root view.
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
