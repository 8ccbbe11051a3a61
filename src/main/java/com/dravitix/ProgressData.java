package com.dravitix;

/**
 * Holder GameMain creates for the session's progress data; nothing is stored in it yet.
 */
public class ProgressData {
}
