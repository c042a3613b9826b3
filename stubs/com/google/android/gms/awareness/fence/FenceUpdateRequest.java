/*
 * Stand-in for the Awareness API's fence update request: the fences to register, each under its
 * key with the PendingIntent to send when its state changes.
 */
package com.google.android.gms.awareness.fence;

import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public class FenceUpdateRequest {

    public final List<Registration> registrations;

    private FenceUpdateRequest(List<Registration> registrations) {
        this.registrations = registrations;
    }

    public static class Registration {
        public final String key;
        public final DetectedActivityFence fence;
        public final PendingIntent pendingIntent;

        Registration(String key, DetectedActivityFence fence, PendingIntent pendingIntent) {
            this.key = key;
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }

    public static class Builder {
        private final List<Registration> registrations = new ArrayList<>();

        public Builder addFence(String key, DetectedActivityFence fence, PendingIntent pendingIntent) {
            registrations.add(new Registration(key, fence, pendingIntent));
            return this;
        }

        public FenceUpdateRequest build() {
            return new FenceUpdateRequest(registrations);
        }
    }
}
