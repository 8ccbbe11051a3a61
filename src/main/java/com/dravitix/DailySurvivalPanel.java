package com.dravitix;

/**
 * The top panel of the fail screen in Daily Survival (world 1000), in place of LevelHeader.
 */
public class DailySurvivalPanel extends SlidePanel {
}
