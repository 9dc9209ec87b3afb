/*
 * Robolectric tests of SeriesActivity. One reaches it by tapping the first row of the series tab
 * in MainActivity. The other builds it directly from an intent with the id and nombre extras. Both
 * wait for the background load before checking the season chips, the episode rows or the
 * empty-state text.
 */
package net.lannotia.tv;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A series' seasons and episodes, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest {

    @Test public void seasonsInOrderAndAnEpisodePlays() throws Exception {
        Tests.signIn(RuntimeEnvironment.getApplication(), Tests.server(), "demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_series).performClick();
        Tests.await(() -> !Tests.names(main, R.id.lista).isEmpty());
        Tests.tap(main, R.id.lista, 0, false);
        SeriesActivity series = Tests.next(main, SeriesActivity.class);
        assertEquals("Los A\u00f1os Dorados", ((TextView) series.findViewById(R.id.titulo)).getText().toString());
        Tests.await(() -> !Tests.names(series, R.id.lista).isEmpty());
        // Seasons are ordered by number, not as text: 10 follows 2, where a string sort would
        // place it between 1 and 2. The first season starts out selected, so the list shows its
        // single episode.
        assertEquals(asList("\uD83D\uDCFA  Temporada 1", "\uD83D\uDCFA  Temporada 2", "\uD83D\uDCFA  Temporada 10"),
                asList(Tests.chip(series, 0), Tests.chip(series, 1), Tests.chip(series, 2)));
        assertEquals(asList("Piloto"), Tests.names(series, R.id.lista));
        // Tapping the second chip switches the list to season 2's two episodes.
        Tests.tap(series, R.id.categorias, 1, false);
        assertEquals(asList("Episodio 1", "La fiesta"), Tests.names(series, R.id.lista));

        Tests.tap(series, R.id.lista, 1, false);
        PlayerActivity player = Tests.next(series, PlayerActivity.class);
        // An episode plays from the series path under its own id (3022), with its container's
        // extension.
        assertEquals(Tests.server() + "/series/demo/demo/3022.mkv",
                Tests.playing(player));
        // The last item is stored with the key type episode plus the episode's id.
        assertEquals(Session.favoriteKey(Session.last(series)), "episode/3022");
    }

    @Test public void seriesWithoutEpisodesSaysSo() throws Exception {
        Tests.signIn(RuntimeEnvironment.getApplication(), Tests.server(), "demo");
        // No main screen is involved here; the title comes from the nombre extra. Loading series
        // 302 yields no episodes, so the empty text is awaited instead of list rows.
        SeriesActivity series = Robolectric.buildActivity(SeriesActivity.class, new android.content.Intent()
                .putExtra("id", "302").putExtra("nombre", "Pr\u00f3ximamente")).setup().get();
        TextView empty = series.findViewById(R.id.vacio);
        Tests.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Esta serie a\u00fan no tiene episodios.", empty.getText().toString());
    }
}
