/*
 * Shows, copies and shares the current user's invitation link. onCreate starts a listener on the
 * user's invite document. When no document exists, a short dynamic link is made from a prebuilt
 * long link and stored as a new document, then shown. The copy and share handlers read the loaded
 * document and refuse to act while it is null. The listener registration is kept so onDestroy can
 * remove it.
 */
package com.dratebex.ui.components.invitation;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Preconditions;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.dratebex.data.firestore.InviteDocument;
import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.infrastructure.Users;
import com.dratebex.dratebex.R;

import javax.annotation.Nullable;

public class InviteActivity extends AppCompatActivity {

    /**
     * Set by update and removed in onDestroy, so invite events stop arriving once the activity is
     * gone.
     */
    private ListenerRegistration mListenerRegistration;

    private TextView mInviteLinkTextView;

    private Button mShareButton;

    /**
     * Set only by the listener when an existing document arrives; createInvitationDocument only
     * updates the text view, so copy and share wait for the listener to deliver a stored document.
     */
    private InviteDocument mInviteDocument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        mInviteLinkTextView = findViewById(R.id.inviteInviteLinkTextView);
        mShareButton = findViewById(R.id.inviteShareButton);
        update();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null if update never stored a registration.
        if (mListenerRegistration != null) {
            mListenerRegistration.remove();
        }
    }

    public void onClickInviteLink(View view) {
        if (mInviteDocument == null) {
            Toasts.show(this, "Invitation link not yet loaded!");
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The first argument is the clip label; the link itself is the copied plain text.
        ClipData clip = ClipData.newPlainText("Copied text", mInviteDocument.getInvitationLink());
        clipboard.setPrimaryClip(clip);

        Toasts.show(this, "Copied!");
    }

    public void onClickShare(View view) {
        if (mInviteDocument == null) {
            Toasts.show(this, "Invitation link not yet loaded!");
            return;
        }

        // An implicit ACTION_SEND with a text/plain type lets the user choose any app that accepts
        // shared text.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Checkout Book Organizer, the top book cataloging app!: " + mInviteDocument.getInvitationLink());
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    private void update() {
        mListenerRegistration = InviteDocument.listen(Users.getCurrentUserId(), new EventListener<InviteDocument>() {
            @Override
            public void onEvent(@Nullable InviteDocument inviteDocument, @Nullable FirebaseFirestoreException e) {
                // A listen error shows a toast and leaves the previous link and document in place.
                if (e != null) {
                    Toasts.show(getApplicationContext(), "Error loading invitations.");
                    return;
                }

                // A null document means the user has no invitation yet, so a link is generated and
                // a document written.
                if (inviteDocument == null) {
                    fetchDynamicLink(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            createInvitationDocument(s);
                        }
                    });
                } else {
                    mInviteDocument = inviteDocument;
                    // Posting to the view queues the text change on the UI thread.
                    mInviteLinkTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            mInviteLinkTextView.setText(mInviteDocument.getInvitationLink());
                        }
                    });
                }
            }
        });
    }

    /**
     * Delegates to shortenLongLink, which shortens the prebuilt long link rather than building one
     * from parameters.
     */
    private void fetchDynamicLink(@NonNull OnSuccessListener<String> onSuccessListener) {
        shortenLongLink(onSuccessListener);
    }

    /**
     * Builds the short link from parts: the target link, a domain prefix chosen by the debug flag,
     * Android and iOS app parameters, campaign analytics tags and a social preview with the
     * flavor's icon. The result goes through handleCompleteTask like the shortened long link.
     */
    private void _fetchDynamicLink(@NonNull OnSuccessListener<String> onSuccessListener) {
        Task<ShortDynamicLink> task = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(getTargetLink()))
                .setDomainUriPrefix(Builds.isDebug() ? "invite-debug.example" : "invite.example")
                // Open links with this app on Android
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.example.bookorganizer")
                                .setMinimumVersion(1)
                                .build())
                // Open links with the iOS app
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.example.organizer")
                                .setAppStoreId("APP_STORE_ID")
                                .setMinimumVersion("1.0.0")
                                .build())
                .setGoogleAnalyticsParameters(
                        new DynamicLink.GoogleAnalyticsParameters.Builder()
                                .setSource("androidApp")
                                .setMedium("invite")
                                .setCampaign("invitation")
                                .build()
                )
                .setItunesConnectAnalyticsParameters(
                        new DynamicLink.ItunesConnectAnalyticsParameters.Builder()
                                .setProviderToken("123456")
                                .setCampaignToken("invitation")
                                .build()
                )
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setImageUrl(getIconImageUrl())
                                .setTitle("Book Organizer")
                                .setDescription("Organizer your book collection!")
                                .build()
                ).buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT);
        // Registering with the activity scopes the listener to it; if the activity stops first,
        // the callback is dropped and no document is created.
        task.addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                handleCompleteTask(task, onSuccessListener);
            }
        });
    }

    private Uri getIconImageUrl() {
        // Each pair of flavors shares one icon URL; any other flavor throws IllegalStateException,
        // which aborts building the link.
        switch (Builds.getFlavor()) {
            case DRATEBEX:
            case LIBROLIBRARYVENUS:
                return Uri.parse("http://bookapp.example/images/icon20.png");
            case BOOKORGANIZER:
            case BOOKORGANIZERFULL:
                return Uri.parse("https://cdn.example/images/app-icon/230x0w.jpg");
            default:
                throw new IllegalStateException("Image url not known for flavor " + Builds.getFlavor());
        }
    }

    private String getTargetLink() {
        String userId = Users.getCurrentUserId();
        // Throws NullPointerException with this message when no user id is available, before any
        // link is built.
        Preconditions.checkNotNull(userId, "User ID cannot be null when generating invitation link.");
        // The user's id becomes the invitationId query parameter.
        return "https://www.bookapp.example/?invitationId=" + userId;
    }

    private String getLongLink() {
        // The target link is embedded as the link parameter next to package, store and preview
        // parameters; debug builds use the debug prefix and debug package ids.
        return Builds.isDebug()
                ? "https://invite-debug.example/?link="
                    + getTargetLink()
                    + "&apn=com.example.bookorganizer.debug&isi=APP_STORE_ID&ibi=com.example.organizer-debug&st=Book+Organizer&sd=Manage+Your+Book+Library&si=https://www.bookapp.example/images/appstore.d0558d9106303823.svg"
                : "https://invite.example/?link="
                    + getTargetLink()
                    + "&apn=com.example.bookorganizer&isi=APP_STORE_ID&ibi=com.example.organizer&st=Book+Organizer&sd=Manage+Your+Book+Library&si=https://www.bookapp.example/images/appstore.d0558d9106303823.svg";
    }

    private void shortenLongLink(@NonNull OnSuccessListener<String> onSuccessListener) {
        // Asks the dynamic links service to shorten the long link as-is, with the SHORT suffix
        // option.
        Task<ShortDynamicLink> task = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse(getLongLink()))
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT);
        task.addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                handleCompleteTask(task, onSuccessListener);
            }
        });
    }

    private void handleCompleteTask(@NonNull Task<ShortDynamicLink> task, @NonNull OnSuccessListener<String> onSuccessListener) {
        // On failure the error is logged and shown and the callback is never called, so no
        // document is written and the text view stays empty.
        if (task.isSuccessful()) {
            onSuccessListener.onSuccess(task.getResult().getShortLink().toString());
        } else {
            LibroErrors.logAndShow(this, task.getException(), "Error creating invitation link!");
        }
    }

    private void createInvitationDocument(String invitationLink) {
        InviteDocument inviteDocument = new InviteDocument();
        inviteDocument.setInvitationLink(invitationLink);
        // set with the document's map replaces whatever is stored at the user's reference.
        InviteDocument.getDocumentReference(Users.getCurrentUserId()).set(inviteDocument.getDictionary())
            .addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Shows the new link directly; mInviteDocument is left as it was.
                    mInviteLinkTextView.post(new Runnable() {
                        @Override
                        public void run() {
                            mInviteLinkTextView.setText(inviteDocument.getInvitationLink());
                        }
                    });
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    LibroErrors.logAndShow(InviteActivity.this, e, "Error creating invitation document!");
                }
            });
    }

}
