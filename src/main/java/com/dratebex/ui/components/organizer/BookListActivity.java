/*
 * Hosts the book list by inflating a layout with a container and placing a new BookListFragment in
 * it with replace, which swaps out any fragment already in that container.
 */
package com.dratebex.ui.components.organizer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dratebex.dratebex.R;

public class BookListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.bookList_FragmentContainer, new BookListFragment())
                .commit();

    }


}
