/*
 * Screen for renaming or deleting one collection, whose id arrives as an intent extra. onCreate
 * first wires a text watcher, then loads the document asynchronously. The loaded document is
 * shared state: the watcher and the delete handler both check it for null and treat null as not
 * loaded yet. Each edit writes the new name straight back to the stored document. Delete asks for
 * confirmation, removes the document, resets the shared current collection to null and closes the
 * screen.
 */
package com.dratebex.ui.components.collection;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dratebex.data.firestore.CollectionDocument;
import com.dratebex.helpers.CollectionDocuments;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.dratebex.R;

public class CollectionSettingsActivity extends AppCompatActivity {

    /**
     * Callers put the collection id under this extra key; onCreate reads it back to load the
     * document.
     */
    public static String INTENT_KEY_COLLECTION_ID = "CollectionSettingsActivity.collectionId";

    /**
     * Null until the load callback assigns it; nothing in this class sets it back to null.
     */
    private CollectionDocument collectionDocument;

    private EditText collectionNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_settings);

        collectionNameEditText = findViewById(R.id.collectionSettingsActivityEditName);
        collectionNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // The collection may not have loaded yet
                if (collectionDocument == null) {
                    return;
                }
                collectionDocument.setName(collectionNameEditText.getText().toString());
                // Failures are only logged and shown; the local document keeps the edited name
                // even if the write failed.
                collectionDocument.update()
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                LibroErrors.logAndShow(getApplicationContext(), e, "Error saving name");
                            }
                        })
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                            }
                        })
                        ;
            }
        });

        // Asynchronous: until onSuccess runs, edits are ignored and delete shows a toast instead.
        CollectionDocument.load(
                getIntent().getStringExtra(INTENT_KEY_COLLECTION_ID),
                new OnSuccessListener<CollectionDocument>() {
                    @Override
                    public void onSuccess(CollectionDocument collectionDocument) {
                        // Assigned before render because setText fires the watcher, which needs
                        // the document to be non-null.
                        CollectionSettingsActivity.this.collectionDocument = collectionDocument;
                        render();
                    }
                },
                new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LibroErrors.logAndShow(getApplicationContext(), e, "Error loading collection!");
                    }
                }
        );
    }

    private void render() {
        // Setting the text triggers afterTextChanged, so a fresh load also writes the unchanged
        // name back once.
        collectionNameEditText.setText(collectionDocument.getName());
    }

    /**
     * Confirms in a dialog before deleting; nothing is removed until OK is pressed.
     */
    public void onDeleteButtonClicked(View view) {
        if (collectionDocument == null) {
            Toasts.show(this, "No collection to delete!");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete \"" + collectionDocument.getName() + "\"?");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                collectionDocument.delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                Toasts.show(getApplicationContext(), collectionDocument.getName() + " deleted.");
                                // Passes null to reset the shared current collection, then finish
                                // closes this screen.
                                CollectionDocuments.setCurrentCollectionDocument(null);
                                finish();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                LibroErrors.logAndShow(getApplicationContext(), e, "Error deleting collection!");
                            }
                        });
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog without touching the document.
                dialog.cancel();
            }
        });

        builder.show();
    }

}
