/*
 * Plays one item of a static playlist in a VideoView and, for live channels, lets the viewer step
 * through the list. A caller fills playlist and index before starting the activity; onCreate
 * checks them and the account, wires the overlay and calls play(). Each step calls play() again,
 * which records the item, starts the stream and, for live items, fetches the programme guide in
 * the background. A generation counter discards guide answers for channels the viewer has already
 * left.
 */
package net.lannotia.tv;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Plays playlist.get(index). In a list of live channels the previous and next buttons, and the
 * remote's channel keys, step through the list; a live channel shows its current programme.
 */
public final class PlayerActivity extends Base {

    /**
     * Static so the starting screen can hand over a list without an Intent; every instance reads
     * the same list and position.
     */
    static List<Xtream.Item> playlist = Collections.emptyList();
    static int index;

    private Xtream api;
    private VideoView video;
    private TextView channel, programme, error;
    private View loading;
    /**
     * Raised on each live play(); a guide answer is shown only when it matches.
     */
    private int generation;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        api = Session.api(this);
        // Finishes at once without an account or with a position outside the list, such as an
        // empty playlist with index 0.
        if (api == null || index < 0 || index >= playlist.size()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_player);
        video = findViewById(R.id.video);
        channel = findViewById(R.id.canal);
        programme = findViewById(R.id.programa);
        error = findViewById(R.id.error);
        loading = findViewById(R.id.cargando);
        video.setOnPreparedListener(player -> loading.setVisibility(View.GONE));
        video.setOnErrorListener((player, what, extra) -> {
            loading.setVisibility(View.GONE);
            error.setText("No se pudo reproducir este contenido.\nPrueba otra vez en unos minutos.");
            error.setVisibility(View.VISIBLE);
            // Returning true marks the error as handled, so VideoView shows no dialog of its own
            // over the message.
            return true;
        });
        // Both buttons show only for a live list of at least two channels.
        boolean steps = live() && playlist.size() > 1;
        for (int id : new int[] {R.id.anterior, R.id.siguiente}) {
            View button = findViewById(id);
            button.setVisibility(steps ? View.VISIBLE : View.GONE);
            button.setOnClickListener(v -> step(id == R.id.siguiente ? 1 : -1));
        }
        play();
    }

    private boolean live() {
        return Xtream.LIVE.equals(playlist.get(index).type);
    }

    private void play() {
        Xtream.Item item = playlist.get(index);
        channel.setText(item.name);
        programme.setText("");
        error.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // "Reproducir" opens without the PIN, so adult items are not recorded.
        if (!item.adult) Session.played(this, item);
        // The address comes from the account's m3u8 choice, and the request carries the app's
        // User-Agent.
        video.setVideoURI(Uri.parse(api.streamUrl(item, api.m3u8)),
                Collections.singletonMap("User-Agent", Xtream.UA));
        video.start();
        if (!live()) return;
        int wanted = ++generation;
        Session.run(() -> api.epg(item.id), listings -> {
            // If channel A is opened (generation 1) and the viewer steps to B (generation 2)
            // before A's guide arrives, A's answer finds 1 ≠ 2 and is dropped. An empty guide
            // leaves the programme line blank.
            if (wanted != generation || listings.isEmpty()) return;
            Xtream.Programme now = listings.get(0);
            SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.US);
            // Start and end are in seconds and are multiplied by 1000 for Date; the times are
            // shown in the device's time zone.
            programme.setText(now.title + "  " + time.format(new Date(now.start * 1000L))
                    + " - " + time.format(new Date(now.end * 1000L)));
        }, fail -> {});
    }

    /** Moves to the previous (-1) or next (1) channel of a live list, wrapping around. */
    private void step(int delta) {
        if (!live() || playlist.size() < 2) return;
        // Adding the size keeps the sum non-negative, since Java's % keeps the dividend's sign:
        // with five channels, index 0 and delta -1 gives (0 - 1 + 5) % 5 = 4, and index 4 with
        // delta 1 gives 10 % 5 = 0.
        index = (index + delta + playlist.size()) % playlist.size();
        play();
    }

    @Override public boolean onKeyDown(int code, KeyEvent event) {
        if (code == KeyEvent.KEYCODE_CHANNEL_UP || code == KeyEvent.KEYCODE_MEDIA_NEXT) {
            step(1);
            return true;
        }
        if (code == KeyEvent.KEYCODE_CHANNEL_DOWN || code == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            step(-1);
            return true;
        }
        // Every other key keeps its default handling.
        return super.onKeyDown(code, event);
    }
}
