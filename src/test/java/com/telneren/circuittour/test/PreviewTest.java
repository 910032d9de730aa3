/*
 * Robolectric tests of the tour in both hosts, the Preview activity and the TourDream service, and
 * of its failure paths. Each test finds the TourView and then alternates short real sleeps with
 * idling the main looper. The sleeps give TourView's worker thread time to post, and idling runs
 * those posts and moves the paused clock on to the next slide.
 */
package com.telneren.circuittour.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.*;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.service.dreams.*;
import android.view.*;
import android.widget.*;
import java.io.*;
import java.lang.reflect.*;
import java.util.concurrent.TimeUnit;
import java.util.zip.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * setup() drives the activity through create, start and resume, so its views exist on return.
     */
    static Activity launch() { return Robolectric.buildActivity(Preview.class).setup().get(); }
    /**
     * The content frame's first child is Preview's own layout: the TourView at index 0 and the
     * settings button at 1.
     */
    static ViewGroup root(Activity a) { return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0); }
    /**
     * Index 1 of TourView is the caption TextView and index 0 the ImageView.
     */
    static String label(TourView tour) { return ((TextView) tour.getChildAt(1)).getText().toString(); }
    /** Idles the main looper until TourView's worker has changed the label from {@code old}. */
    static String next(TourView tour, String old) throws Exception { for (int i = 0; i < 1000 && label(tour).equals(old); i++) { Thread.sleep(10); idleMainLooper(); } return label(tour); }
    /**
     * Starts from an empty label, so the first change is the first slide.
     */
    static void assertTour(TourView tour) throws Exception {
        String shown = next(tour, "");
        assertEquals("Crystal radio  ·  Coil and diode\nPlaceholder  /  Project's own", shown);
        // Checks the pixel at (80, 60) of the first photo's decoded bitmap against the expected
        // ARGB value.
        assertEquals(0xFFE53935, ((BitmapDrawable) ((ImageView) tour.getChildAt(0)).getDrawable()).getBitmap().getPixel(80, 60));
        // Each 5-second clock advance must bring the next name, and the third step returns to the
        // first circuit, so the three-entry list wraps.
        for (String name : new String[] {"Audio amplifier", "Phase-shift oscillator", "Crystal radio"}) { idleMainLooper(5, TimeUnit.SECONDS); assertEquals(name, (shown = next(tour, shown)).split("  ·  ")[0]); }
    }

    @Test public void previewShowsTheTour() throws Exception { assertTour((TourView) root(launch()).getChildAt(0)); }

    @Test public void settingsButtonOpensDreamSettingsOrToastsWhereNoneHandlesIt() {
        Activity preview = launch();
        View settings = root(preview).getChildAt(1);
        settings.performClick();
        assertEquals("android.settings.DREAM_SETTINGS", shadowOf(preview).getNextStartedActivity().getAction());
        // With activity checking on, Robolectric fails the start as if nothing handles the intent,
        // so the second click takes the toast path.
        shadowOf(preview.getApplication()).checkActivities(true);
        settings.performClick();
        assertEquals("Screen saver settings are unavailable on this device.", ShadowToast.getTextOfLatestToast());
    }

    /** Plays the system: its dream manager starts DreamActivity, to whose window the dream attaches. */
    @Test public void dreamShowsTheTourWhenTheSystemAttachesIt() throws Exception {
        TourDream dream = Robolectric.setupService(TourDream.class);
        // Swaps DreamService's private manager for a proxy that answers any call by building a
        // DreamActivity from the Intent passed as the first argument.
        Field manager = DreamService.class.getDeclaredField("mDreamManager"); manager.setAccessible(true);
        manager.set(dream, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IDreamManager.class}, (proxy, method, args) -> Robolectric.buildActivity(DreamActivity.class, (Intent) args[0]).setup()));
        IDreamService.Stub.asInterface(dream.onBind(new Intent())).attach(new Binder(), false, false, new IRemoteCallback.Stub() { @Override public void sendResult(Bundle data) {} });
        // Runs the posted attach work, so the dream's window exists and holds the TourView when
        // assertTour reads it.
        idleMainLooper();
        assertTour((TourView) ((ViewGroup) dream.getWindow().findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test public void latePhotoIsDroppedAndFailedListOrPhotoIsReportedAndStopsTheTour() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TourView tour = new TourView(host);
        host.setContentView(tour);
        // Spins until the worker has posted its result but does not run it.
        for (int i = 0; i < 1000 && Looper.getMainLooper().getQueue().isIdle(); i++) Thread.sleep(10); // the decoded photo is queued
        // Detaches the tour before the queued photo runs, so the empty label below shows the late
        // result was dropped.
        host.setContentView(new View(host));
        idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("", label(tour));
        // Truncated JSON must put the list error on the label by the time setContentView returns,
        // without any idling.
        assertEquals("Unable to load the circuit list.", label(tour(host, "[{\"file\":")));
        // A listed file that is not in the assets gives the photo error.
        assertEquals("Unable to load circuit photograph.", next(tour(host, "[{\"file\": \"missing.png\"}]"), ""));
        // No task is left scheduled on the main looper, so a failure stops the slide timer.
        assertEquals(0, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis());
    }

    /**
     * Builds a temporary zip holding only assets/slides.json, loads it into a fresh AssetManager
     * and gives TourView a context whose getAssets returns it.
     */
    static TourView tour(Activity host, String list) throws Exception {
        File apk = File.createTempFile("assets", ".apk"); apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) { out.putNextEntry(new ZipEntry("assets/slides.json")); out.write(list.getBytes("UTF-8")); }
        AssetManager assets = new AssetManager(); assets.addAssetPath(apk.getPath());
        TourView tour = new TourView(new ContextWrapper(host) { @Override public AssetManager getAssets() { return assets; } });
        host.setContentView(tour); return tour;
    }

    /** The start (see README), left out of plain test runs. */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        /**
         * Prints four successive labels, advancing the clock 5 seconds after each.
         */
        @Test public void run() throws Exception { TourView tour = (TourView) root(launch()).getChildAt(0); String shown = ""; for (int i = 0; i < 4; i++) { System.out.println(shown = next(tour, shown)); idleMainLooper(5, TimeUnit.SECONDS); } }
    }
}
