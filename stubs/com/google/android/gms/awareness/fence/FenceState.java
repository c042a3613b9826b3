/*
 * Stand-in for the Awareness API's fence state: read back from the intent that a fence sends.
 */
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;
    public static final String EXTRA_STATE = "com.google.android.gms.awareness.fence.STATE";

    private final int currentState;

    private FenceState(int currentState) {
        this.currentState = currentState;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getIntExtra(EXTRA_STATE, UNKNOWN));
    }

    public int getCurrentState() {
        return currentState;
    }
}
