/*
 * Shows a looping slideshow of circuit photographs read from bundled assets. The constructor
 * parses the slide list from a JSON asset. Attaching to a window starts a single background thread
 * that decodes each slide's image. The decoded bitmap and its name, caption, artist and license
 * text are handed back to the UI thread. A successful slide schedules the next one five seconds
 * later. Detaching stops the thread, cancels the pending advance and invalidates any results still
 * in flight.
 */
package com.telneren.circuittour.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

final class TourView extends LinearLayout {
    private final ImageView photo;
    private final TextView label;
    /**
     * Wraps the index with the list length, so with 3 slides index 2 advances to 0. It is posted
     * only after a slide has loaded, so the list is non-empty when it runs.
     */
    private final Runnable advance = () -> { index = (this.index + 1) % this.slides.length(); load(); };
    private JSONArray slides;
    private ExecutorService worker;
    // generation is bumped on detach so results from earlier loads are ignored
    private int index, generation;

    /**
     * A missing or malformed slide list leaves the list null, so later loads return immediately
     * and only the error text shows.
     */
    TourView(Context context) { super(context); setOrientation(VERTICAL); setBackgroundColor(0xFF081422); photo = new ImageView(context); photo.setScaleType(ImageView.ScaleType.FIT_CENTER); addView(photo, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1)); label = new TextView(context); label.setTextColor(0xFFE5F6FA); label.setTextSize(16); int p = Math.round(12f * getResources().getDisplayMetrics().density); label.setPadding(p, p, p, p); addView(label); try (InputStream in = context.getAssets().open("slides.json"); ByteArrayOutputStream out = new ByteArrayOutputStream()) { byte[] b = new byte[4096]; for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n); slides = new JSONArray(out.toString("UTF-8")); } catch (Exception e) { label.setText("Unable to load the circuit list."); } }
    /**
     * The generation is captured before queuing and checked again on the UI thread, so a load
     * finishing after a detach changes nothing. A failed slide shows an error and schedules no
     * further advance.
     */
    private void load() { if (slides == null || slides.length() == 0 || worker == null) return; final int g = generation; final JSONObject slide = slides.optJSONObject(index); worker.execute(() -> { try (InputStream in = getContext().getAssets().open(slide.getString("file"))) { final Bitmap bitmap = BitmapFactory.decodeStream(in); if (bitmap == null) throw new IOException(); post(() -> { if (g != generation) return; photo.setImageBitmap(bitmap); label.setText(slide.optString("name") + "  ·  " + slide.optString("caption") + "\n" + slide.optString("artist") + "  /  " + slide.optString("license")); postDelayed(advance, 5000); }); } catch (Exception e) { post(() -> { if (g == generation) label.setText("Unable to load circuit photograph."); }); } }); }
    /**
     * A fresh executor is created on each attach because detaching shuts the previous one down.
     */
    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); worker = Executors.newSingleThreadExecutor(); load(); }
    /**
     * The generation is bumped before shutting down the worker, so callbacks it has already posted
     * are dropped.
     */
    @Override protected void onDetachedFromWindow() { generation++; removeCallbacks(advance); worker.shutdownNow(); worker = null; photo.setImageDrawable(null); super.onDetachedFromWindow(); }
}
