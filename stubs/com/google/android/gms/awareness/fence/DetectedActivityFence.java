/*
 * Stand-in for the Awareness API's activity fence: the activity types the app watches, and a
 * fence that is TRUE while the device does that activity.
 */
package com.google.android.gms.awareness.fence;

public class DetectedActivityFence {

    public static final int IN_VEHICLE = 1;
    public static final int WALKING = 2;

    public final int activityType;

    private DetectedActivityFence(int activityType) {
        this.activityType = activityType;
    }

    public static DetectedActivityFence during(int activityType) {
        return new DetectedActivityFence(activityType);
    }
}
