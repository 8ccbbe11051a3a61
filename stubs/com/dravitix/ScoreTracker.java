package com.dravitix;

/**
 * Stand-in for the platform's game-services leaderboard (a sign-in service, not rebuilt here):
 * no player is ever signed in.
 */
public class ScoreTracker {
    public boolean isEnabled() {
        return false;
    }
}
