/*
 * Builds the social tab's view: three buttons each start an activity, and the invite button is
 * removed when the remote config disables it. A live profile listener keeps the display-name text
 * current. The listener is registered in onCreateView and removed in onDestroyView, so it lives
 * exactly as long as the view.
 */
package com.dratebex.ui.app;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.dratebex.data.firestore.ProfileDocument;
import com.dratebex.infrastructure.LibroConfig;
import com.dratebex.infrastructure.LibroErrors;
import com.dratebex.infrastructure.Users;
import com.dratebex.dratebex.R;
import com.dratebex.ui.components.invitation.InviteActivity;
import com.dratebex.ui.components.profile.EditProfileActivity;
import com.dratebex.ui.components.settings.SettingsActivity;

import javax.annotation.Nullable;

/**
 * Shows the signed-in user's name and opens profile editing, invitations and settings.
 */
public class SocialTabFragment extends Fragment {

    private TextView mDisplayNameTextView;
    /**
     * Replaced on every onCreateView; onDestroyView removes it.
     */
    private ListenerRegistration mProfileListenerRegistration;

    public SocialTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_tab, container, false);

        mDisplayNameTextView = view.findViewById(R.id.socialTabDisplayNameTextView);

        setStartOnClick(view.findViewById(R.id.socialTabEditProfileButton), EditProfileActivity.class);
        setStartOnClick(view.findViewById(R.id.socialTabSettingsButton), SettingsActivity.class);
        Button inviteButton = view.findViewById(R.id.socialTabInviteButton);
        // When disabled, the button is removed from its parent rather than hidden, so it takes no
        // space in the layout.
        if (LibroConfig.getInstance().enableInviteActivity())
            setStartOnClick(inviteButton, InviteActivity.class);
        else
            ((ViewGroup) inviteButton.getParent()).removeView(inviteButton);

        // Without a profile document the sign-in display name is shown.
        mProfileListenerRegistration = ProfileDocument.listen(Users.getCurrentUserId(), new EventListener<ProfileDocument>() {
            @Override
            public void onEvent(@Nullable ProfileDocument profileDocument, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    // On error the text keeps its previous value, and the message is shown through
                    // the current activity.
                    LibroErrors.logAndShow(getActivity(), e, "Error loading profile data!");
                    return;
                }
                // A profile whose display name is null also falls back to the sign-in display
                // name.
                mDisplayNameTextView.setText(profileDocument != null && profileDocument.getDisplayName() != null
                        ? profileDocument.getDisplayName() : Users.getCurrentUserDisplayName());
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal stops callbacks from writing to the TextView of a destroyed view. Skipping it
        // would leave the listener active and would add a second one when the view is created
        // again.
        mProfileListenerRegistration.remove();
    }

    private void setStartOnClick(View button, final Class<?> activityClass) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is evaluated at click time, not when the listener is set.
                startActivity(new Intent(getActivity(), activityClass));
            }
        });
    }
}
