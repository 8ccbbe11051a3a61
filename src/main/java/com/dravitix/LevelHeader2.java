package com.dravitix;

/**
 * The header shown during a run (FailScreen.secondaryView); the fail screen shows LevelHeader in
 * its place. Both show the level and the score.
 */
public class LevelHeader2 extends LevelHeader {
}
