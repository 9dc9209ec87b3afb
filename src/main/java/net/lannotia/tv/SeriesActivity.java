/*
 * Shows a series' episodes grouped by season: chips across the top pick a season, and the list
 * below shows that season's episodes. Tapping an episode starts the player on the picked season.
 * The seasons load in the background from api.episodes; the callback fills the chip names and the
 * season lists in the same order, so a chip's index is its season's index, and then selects the
 * first season. A failure or an empty answer shows a message instead.
 */
package net.lannotia.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The seasons of a series as chips and the picked season's episodes; an episode plays. */
public final class SeriesActivity extends Base {

    /**
     * Index-aligned with the chip names; pickSeason reads it by chip position.
     */
    private final List<List<Xtream.Item>> seasons = new ArrayList<>();
    private final Adapters.Categories seasonAdapter = new Adapters.Categories(this::pickSeason);
    /**
     * Long press does nothing here.
     */
    private final Adapters.Items episodeAdapter = new Adapters.Items(this::play, (position, item) -> {});

    private View loading;
    private TextView empty;

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        Xtream api = Session.api(this);
        if (api == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_series);
        Screen.fit(findViewById(R.id.raiz), true);
        Intent extras = getIntent();
        String id = extras.getStringExtra("id");
        // The series' adult flag is copied onto every episode, so the player skips recording them
        // as the last played item.
        boolean adult = extras.getBooleanExtra("adulto", false);
        ((TextView) findViewById(R.id.titulo)).setText(extras.getStringExtra("nombre"));
        loading = findViewById(R.id.cargando);
        empty = findViewById(R.id.vacio);

        RecyclerView chips = findViewById(R.id.categorias);
        chips.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        seasonAdapter.horizontal = true;
        seasonAdapter.fallback = "📺";
        chips.setAdapter(seasonAdapter);
        RecyclerView list = findViewById(R.id.lista);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(episodeAdapter);

        Session.run(() -> api.episodes(id), found -> {
            loading.setVisibility(View.GONE);
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, List<Xtream.Item>> season : found.entrySet()) {
                for (Xtream.Item episode : season.getValue()) episode.adult = adult;
                names.add("Temporada " + season.getKey());
                seasons.add(season.getValue());
            }
            if (seasons.isEmpty()) {
                message("Esta serie a\u00fan no tiene episodios.");
                return;
            }
            // set() only marks chip 0; the episodes are shown by the explicit call that follows.
            seasonAdapter.set(names, 0);
            pickSeason(0);
        }, error -> {
            loading.setVisibility(View.GONE);
            message("No se pudieron cargar los episodios.\nRevisa tu conexi\u00f3n y vuelve a abrir la serie.");
        });
    }

    private void pickSeason(int index) {
        episodeAdapter.set(seasons.get(index), 0);
    }

    private void message(String text) {
        empty.setText(text);
        empty.setVisibility(View.VISIBLE);
    }

    private void play(int position, Xtream.Item episode) {
        // The player gets its own copy of the season's episodes, so a live channel's stepping code
        // and later season picks work on separate lists.
        PlayerActivity.playlist = new ArrayList<>(episodeAdapter.list);
        PlayerActivity.index = position;
        startActivity(new Intent(this, PlayerActivity.class));
    }
}
