/*
 * Records that an invitation link was opened by sending an "invitationOpened" analytics event that
 * carries the invitation id given at construction.
 */
package com.dratebex.infrastructure;

import com.dratebex.infrastructure.analytics.LibroAnalytics;
import com.google.common.collect.ImmutableMap;

public final class InvitationDeeplinkHandler {
    private String invitationId;

    public InvitationDeeplinkHandler(String invitationId) {
        this.invitationId = invitationId;
    }

    public void process() {
        // Guava's ImmutableMap.of rejects null values, so a null invitationId makes this call
        // throw instead of tracing the event.
        LibroAnalytics.getInstance().traceEvent("invitationOpened", ImmutableMap.of("invitationId", invitationId));
    }
}
