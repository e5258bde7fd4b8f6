package com.dratebex.infrastructure;

/**
 * Holds the single invitation id given at construction.
 */
public final class InvitationDeeplinkHandler {
    private String invitationId;

    public InvitationDeeplinkHandler(String invitationId) {
        this.invitationId = invitationId;
    }

    public void process() {
    }
}
