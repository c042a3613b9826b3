/*
 * Stand-in for the Awareness fence API: it keeps each registered fence with its PendingIntent and
 * answers success. reportActivity plays the device's activity recognition: each fence watching
 * that activity gets its PendingIntent sent, carrying the state that FenceState.extract reads.
 */
package com.google.android.gms.awareness;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.awareness.fence.DetectedActivityFence;
import com.google.android.gms.awareness.fence.FenceState;
import com.google.android.gms.awareness.fence.FenceUpdateRequest;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class FenceApi {

    private final Map<String, FenceUpdateRequest.Registration> fences = new LinkedHashMap<>();

    public synchronized PendingResult<Status> updateFences(GoogleApiClient client, FenceUpdateRequest request) {
        for (FenceUpdateRequest.Registration registration : request.registrations) {
            fences.put(registration.key, registration);
        }
        // Always reports success at once, unlike the real API, whose result comes back from Play
        // services and can fail.
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    /** Reports that the activity of that DetectedActivityFence type began (true) or stopped. */
    public synchronized void reportActivity(Context context, int activityType, boolean began) {
        Iterator<FenceUpdateRequest.Registration> it = fences.values().iterator();
        while (it.hasNext()) {
            FenceUpdateRequest.Registration registration = it.next();
            if (registration.fence.activityType == activityType) {
                Intent state = new Intent().putExtra(FenceState.EXTRA_STATE, began ? FenceState.TRUE : FenceState.FALSE);
                try {
                    registration.pendingIntent.send(context, 0, state);
                } catch (PendingIntent.CanceledException e) {
                    it.remove();
                }
            }
        }
    }
}
