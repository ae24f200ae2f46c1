package com.onesignal;

/** Stand-in for the OneSignal SDK's callback helper: a continuation that does nothing. */
public final class Continue {
    private static final Continue NONE = new Continue();

    private Continue() {
    }

    public static Continue none() {
        return NONE;
    }
}
