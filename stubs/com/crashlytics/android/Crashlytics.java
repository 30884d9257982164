/*
 * Stand-in for Crashlytics, the crash-reporting kit, which can't be had here. It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
