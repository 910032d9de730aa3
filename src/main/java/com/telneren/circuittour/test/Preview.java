/*
 * Shows a full-screen preview of the circuit slideshow with a button under it that opens the
 * system screen-saver settings, keeping the screen on while it is open.
 */
package com.telneren.circuittour.test;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

public class Preview extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        // Zero height with weight 1 lets the tour take all vertical space the button leaves.
        root.addView(new TourView(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button settings = new Button(this); settings.setText("Screen saver settings");
        // Some devices have no activity for the screen-saver settings action, so the failure
        // becomes a toast instead of a crash.
        settings.setOnClickListener(b -> { try { startActivity(new Intent("android.settings.DREAM_SETTINGS")); } catch (ActivityNotFoundException e) { Toast.makeText(this, "Screen saver settings are unavailable on this device.", Toast.LENGTH_LONG).show(); } });
        root.addView(settings);
        // System window insets become padding so the content and button stay clear of the system
        // bars.
        root.setOnApplyWindowInsetsListener((v, insets) -> { v.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()); return insets; });
        setContentView(root);
    }
}
