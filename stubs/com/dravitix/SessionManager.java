package com.dravitix;

/**
 * Stand-in for the ad SDK's session tracking (not rebuilt here): it counts resumed sessions.
 */
public class SessionManager {
    public static final SessionManager instance = new SessionManager();
    public int sessions;

    public void resumeSession() {
        sessions++;
    }
}
