/*
 * Runs the tour as a screen saver, going full screen once the system attaches the dream's window.
 */
package com.telneren.circuittour.test;

import android.service.dreams.DreamService;

/** The screen saver: the tour, full screen. */
public class TourDream extends DreamService {
    @Override public void onAttachedToWindow() { super.onAttachedToWindow(); setFullscreen(true); setContentView(new TourView(this)); }
}
