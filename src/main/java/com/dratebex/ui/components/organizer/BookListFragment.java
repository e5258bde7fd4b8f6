package com.dratebex.ui.components.organizer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.firebase.ui.firestore.SnapshotParser;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.dratebex.data.firestore.BookDocument;
import com.dratebex.data.firestore.CollectionDocument;
import com.dratebex.data.firestore.SynchronizedCollectionDocuments;
import com.dratebex.helpers.CollectionDocuments;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.infrastructure.Users;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.book.BookDetailedActivity;
import com.dratebex.ui.components.book.BookViewHolder;

/**
 * A simple {@link Fragment} subclass showing the books of the current collection.
 * Use the {@link BookListFragment#newInstance} factory method to
 * create an instance of this fragment with parameters.
 */
public class BookListFragment extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "---BookViewAdapter";

    /**
     * Replaced by bindCollection each time the bound collection changes. It stays null until a
     * collection is bound, so every lifecycle use checks for null.
     */
    private FirestoreRecyclerAdapter firestoreBookAdapter;
    private RecyclerView bookListRecyclerView;
    /**
     * Follows changes of the current collection. It is removed and cleared in onDetach.
     */
    private CollectionDocuments.ListenerRegistration currentCollectionListener;

    /**
     * Extra key under which the tapped BookDocument is passed to BookDetailedActivity.
     */
    public static final String INTENT_KEY = "IntentKEY-BookListFragment";

    /**
     * True only between onStart and onStop. An adapter made by bindCollection starts listening
     * only while this is set.
     */
    private Boolean activityStarted = false;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public BookListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BookListFragment.
     */
    public static BookListFragment newInstance(String param1, String param2) {
        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView()");

        // Binds the current collection now if there is one, else once the user's collections
        // arrive: an adapter made now is set here, and one made later is set through
        // bookListRecyclerView.
        startListeningToBookList();

        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_book_list, container, false);

        Activity activity = getActivity();
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Reuses an adapter bound before this view was created, for example when the view is
        // recreated.
        if (firestoreBookAdapter != null)
        {
            recyclerView.setAdapter(firestoreBookAdapter);
        }

        addSwipeGestureHandlers(recyclerView);

        // Kept so bindCollection can set a new adapter when the collection changes.
        bookListRecyclerView = recyclerView;

        return recyclerView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        activityStarted = true;

        // Runs only if a collection is already bound. Otherwise bindCollection starts the adapter
        // later, since activityStarted is now true.
        if (firestoreBookAdapter != null)
        {
            firestoreBookAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        activityStarted = false;

        if (firestoreBookAdapter != null)
        {
            firestoreBookAdapter.stopListening();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;

        // Stops collection change callbacks from reaching a detached fragment.
        if (currentCollectionListener != null)
        {
            currentCollectionListener.remove();
            currentCollectionListener = null;
        }
    }

    @Override
    public void registerForContextMenu(View view) {
        super.registerForContextMenu(view);
    }


    /**
     * Binds the current collection, then follows changes: a new current collection rebinds and
     * null unbinds. The change listener is registered even with no current collection, since the
     * user's collections report it after each snapshot; the error is shown only when the loaded
     * collections hold none.
     */
    private void startListeningToBookList() {

        Log.d("d", "UserId: " + Users.getCurrentUserId());

        // Register a listener for changes of the current collection document, dropping the one
        // an earlier view of this fragment registered
        if (currentCollectionListener != null)
        {
            currentCollectionListener.remove();
        }
        currentCollectionListener = CollectionDocuments.addChangeListener(new CollectionDocuments.EventListener()
        {
            @Override
            public void onEvent(@Nullable CollectionDocument collectionDocument)
            {
                if (collectionDocument == null)
                {
                    // There is no current collection anymore, so stop listening to it
                    if (firestoreBookAdapter != null)
                    {
                        firestoreBookAdapter.stopListening();
                    }
                    bookListRecyclerView.setAdapter(null);
                }
                else
                {
                    // We found a new current collection so attach ourselves to it
                    bindCollection(collectionDocument.getId());
                }
            }
        });

        CollectionDocument currentCollectionDocument = CollectionDocuments.getCurrentCollectionDocument();
        if (currentCollectionDocument == null)
        {
            if (SynchronizedCollectionDocuments.getInstance().getCollectionDocumentsForCurrentUser() != null)
            {
                LibroErrors.logAndShow(getActivity(), null,"No collection found!");
            }
            return;
        }

        // Initially attach to the current collection
        bindCollection(currentCollectionDocument.getId());
    }

    /**
     * Attach the BookListFragment to listen to the documents of the current user's collection
     * @param collectionId The ID of the collection to listen to.
     */
    private void bindCollection(@NonNull String collectionId)
    {
        // Books are stored under collections/{collectionId}/books. For example, id "abc" gives
        // collections/abc/books.
        CollectionReference query = FirebaseFirestore.getInstance()
                .collection("collections")
                .document(collectionId)
                .collection("books");

        Log.d("d", "Listening to collection with ID: " + collectionId);

        // Build the adapter options for the books of the collection
        FirestoreRecyclerOptions<BookDocument> options = new FirestoreRecyclerOptions.Builder<BookDocument>()
                .setQuery(query, new SnapshotParser<BookDocument>()
                {
                    @Override
                    @NonNull
                    public BookDocument parseSnapshot(@NonNull DocumentSnapshot doc) {
                        return BookDocument.fromSnapshot(doc);
                    }
                })
                .build();


        // Stop listening to any existing collection
        if (activityStarted && firestoreBookAdapter != null) {
            firestoreBookAdapter.stopListening();
        }

        firestoreBookAdapter = new FirestoreRecyclerAdapter<BookDocument, BookViewHolder>(options) {

            @Override
            public void onBindViewHolder(BookViewHolder holder, int position, final BookDocument bookDocument) {
                holder.bind(bookDocument);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent intent = new Intent(getActivity(), BookDetailedActivity.class);
                        // Passing BookDocument as an extra requires it to be Serializable or
                        // Parcelable.
                        intent.putExtra(INTENT_KEY, bookDocument);
                        getActivity().startActivity(intent);
                    }
                });
            }

            @Override
            public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
                // parent is the RecyclerView, into which the newly created view will be inserted after it binds.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_book, parent, false);
                return new BookViewHolder(v);
            }

        };

        // The view may not exist yet. In that case onCreateView attaches this adapter.
        if (bookListRecyclerView != null)
        {
            bookListRecyclerView.setAdapter(firestoreBookAdapter);
        }

        // When not started, onStart starts the adapter instead.
        if (activityStarted)
        {
            firestoreBookAdapter.startListening();
        }
    }

    /**
     * A left swipe deletes the book document. Nothing here removes the row; the list only changes
     * when the adapter's query reports the change.
     */
    private void addSwipeGestureHandlers(RecyclerView recyclerView)
    {

        // Zero drag directions disables dragging, and LEFT is the only swipe direction.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, final int swipeDir)
            {
                BookViewHolder vh = (BookViewHolder)viewHolder;
                final BookDocument bookDocument = vh.bookDocument;
                bookDocument.delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>()
                        {
                            @Override
                            public void onSuccess(Void aVoid)
                            {
                                Toast.makeText(getActivity(), bookDocument.getTitle() + " deleted.", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e)
                            {
                                LibroErrors.logAndShow(getActivity(), e, "Error deleting book!");
                                // The book is still there, so its swiped row comes back.
                                firestoreBookAdapter.notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        });
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false rejects every move, so rows cannot be reordered.
                return false;
            }
        };

        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(recyclerView);

    }

    /**
     * Listener for interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
