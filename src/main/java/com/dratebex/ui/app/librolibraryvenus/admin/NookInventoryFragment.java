/*
 * Shows every document in the assets collection, ordered by assetData.title, in a RecyclerView
 * kept in sync with Firestore by a FirestoreRecyclerAdapter. onCreateView picks a list or grid
 * layout from the column count argument and builds the query and adapter; onStart and onStop then
 * start and stop the adapter's listening, so onCreateView must have built it first. Each row's
 * ViewHolder shows the cover, name and author of its bound asset, and a tap opens the edit screen
 * for that asset's id.
 */
package com.dratebex.ui.app.librolibraryvenus.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.firebase.ui.firestore.SnapshotParser;
import com.google.common.base.Preconditions;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.dratebex.data.firestore.AssetDocument;
import com.dratebex.infrastructure.image.GlideApp;
import com.dratebex.dratebex.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link NookInventoryFragment.OnListFragmentInteractionListener}
 * interface.
 */
public class NookInventoryFragment extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Defaults to 1, a single-column list, when the fragment is created without arguments.
     */
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    private FirestoreRecyclerAdapter<AssetDocument, ViewHolder> mFirestoreRecyclerAdapter;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NookInventoryFragment() {
    }

    /**
     * The factory stores the column count in the arguments bundle, which the framework keeps when
     * it recreates the fragment, and onCreate reads it back.
     */
    public static NookInventoryFragment newInstance(int columnCount) {
        NookInventoryFragment fragment = new NookInventoryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after onCreateView, so the adapter built there exists; updates flow only
        // while the fragment is started.
        mFirestoreRecyclerAdapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the listener ends snapshot updates while the fragment is not started.
        mFirestoreRecyclerAdapter.stopListening();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nook_inventory_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            // The adapter is built only when the inflated root is itself a RecyclerView; any other
            // root is returned with no adapter set.
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            // Counts of 1 or less, including 0 or negative values, give a vertical list; for
            // example 3 gives a grid of three columns.
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }

            // No filter is applied, so every asset is queried; Firestore's orderBy leaves out
            // documents that lack assetData.title.
            Query query = FirebaseFirestore.getInstance()
                    .collection("assets")
                    .orderBy("assetData.title");

            FirestoreRecyclerOptions<AssetDocument> firestoreRecyclerOptions = new FirestoreRecyclerOptions.Builder<AssetDocument>()
                    .setQuery(query, new SnapshotParser<AssetDocument>() {
                        @NonNull
                        @Override
                        public AssetDocument parseSnapshot(@NonNull DocumentSnapshot snapshot) {
                            // Each snapshot is converted by AssetDocument.fromSnapshot instead of
                            // Firestore's automatic class mapping.
                            return AssetDocument.fromSnapshot(snapshot);
                        }
                    })
                    .build();

            mFirestoreRecyclerAdapter = new FirestoreRecyclerAdapter<AssetDocument, ViewHolder>(firestoreRecyclerOptions) {

                @Override
                protected void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull AssetDocument model) {
                    // Rows are recycled, so bind replaces every field, including the stored
                    // document the click handler reads.
                    holder.bind(model);
                }

                @NonNull
                @Override
                public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.fragment_nook_inventory, parent, false);
                    return new ViewHolder(view);
                }
            };

            recyclerView.setAdapter(mFirestoreRecyclerAdapter);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; any other host makes attach fail with a
        // RuntimeException naming it.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment holds no reference to its former host.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AssetDocument item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mNameTextView;
        public final TextView mAuthorTextView;
        public final ImageView mCoverPhotoImageView;
        /**
         * Set in bind and read by the click listener, so a tap opens the asset last bound to this
         * row.
         */
        public AssetDocument mAssetDocument;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The asset's id is required; checkNotNull throws if it is null, before the
                    // edit screen is started.
                    Intent intent = new Intent(getContext(), NookAdminEditAssetActivity.class);
                    intent.putExtra(NookAdminEditAssetActivity.INTENT_KEY,
                            Preconditions.checkNotNull(mAssetDocument.getId(), "Asset ID cannot be null!"));
                    startActivity(intent);

                }
            });

            mCoverPhotoImageView = view.findViewById(R.id.nookInventoryCoverPhotoImageView);
            mNameTextView = view.findViewById(R.id.nookInventoryItemNumber);
            mAuthorTextView = view.findViewById(R.id.nookInventoryContent);
        }

        public void bind(AssetDocument document) {

            mAssetDocument = document;

            GlideApp.with(getContext())
                    .load(document.getAssetData().getCoverPhotoUrl())
                    .into(mCoverPhotoImageView);

            mNameTextView.setText(document.getName());
            mAuthorTextView.setText(document.getAssetData().getAuthor());
        }

        @Override
        public String toString() {
            // Appends the author text in quotes to the default ViewHolder string, for logging and
            // debugging.
            return super.toString() + " '" + mAuthorTextView.getText() + "'";
        }
    }
}
