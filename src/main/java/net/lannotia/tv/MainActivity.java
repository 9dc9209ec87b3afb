/*
 * Runs the main browsing screen: it builds a wide or narrow layout, shows section tabs, a row of
 * category chips and a grid of items, and opens the player or a series screen when an item is
 * picked. Picking a tab goes through selectTab, which loads categories, then showCategories, which
 * calls load for the chosen chip; load fetches and filters items and render decides what is
 * visible. Each request takes a new generation number, and callbacks whose number is no longer
 * current are dropped, so a slow reply can't overwrite a newer section. The adult section sits
 * behind a locally stored PIN, and favorites are filtered from the full item lists.
 */
package net.lannotia.tv;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class MainActivity extends Base {

    private static final String HOME = "inicio", FAVORITES = "favoritos", ADULTS = "adultos";
    /**
     * VOICE is the request code that onActivityResult checks to recognise the speech result.
     */
    private static final int ROW_SIZE = 20, VOICE = 7;
    /**
     * Tab order here must match the tab view ids and labels in build(), since all three are
     * indexed together.
     */
    private static final String[] TAB_TYPES = {HOME, "live", "vod", "series", FAVORITES, ADULTS};

    private Xtream api;
    /**
     * Window size in dp at the last build(), compared by arrange() to skip rebuilding when nothing
     * changed.
     */
    private int builtWidth, builtHeight;
    /**
     * tab is the selected section, while shown is the real content type on screen ("live", "vod"
     * or "series"); on Home, Favorites and Adults the two differ, and columns() uses shown to pick
     * the live or poster grid.
     */
    private String tab = HOME, shown = "vod", error, query = "";
    private boolean focusCategory, loaded;
    /**
     * Increased by each selectTab and load request; a callback acts only if the number it captured
     * still equals this field.
     */
    private int generation;

    private final List<Xtream.Category> categories = new ArrayList<>();
    private List<Xtream.Item> current = Collections.emptyList();
    private final Adapters.Categories categoryAdapter = new Adapters.Categories(this::pickCategory);
    private final Adapters.Items itemAdapter = new Adapters.Items(this::open, this::toggleFavorite);
    private final Adapters.Items newAdapter = new Adapters.Items(this::open, this::toggleFavorite);
    private final Adapters.Items trendAdapter = new Adapters.Items(this::open, this::toggleFavorite);

    private RecyclerView list, categoryList;
    private GridLayoutManager grid;
    private View home, loading;
    private TextView empty;
    private EditText search;
    private final TextView[] tabs = new TextView[TAB_TYPES.length];

    /**
     * Without a stored session it goes straight to login and skips build(), which leaves search
     * and list null; onActivityResult and arrange check for that. Otherwise the screen is shown
     * first and login is retried in the background, saving the refreshed session on success.
     */
    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        api = Session.api(this);
        if (api == null) {
            openLogin(null);
            return;
        }
        build();
        selectTab(HOME, null);
        Updater.check(this, false);
        Session.run(() -> {
            api.login();
            return api;
        }, xtream -> Session.save(this, xtream), error -> {
            // Rejected credentials end the session and return to the login screen.
            if (error instanceof Xtream.AuthException) {
                Session.logout(this);
                openLogin(error.getMessage());
            }
        });
    }

    /** Rebuilds the layout when the window size has changed since the last build(). */
    @Override void arrange() {
        if (api != null && list != null
                && (Screen.widthDp(this) != builtWidth || Screen.heightDp(this) != builtHeight)) {
            build();
        }
    }

    /**
     * Called again on every size change, so every view reference is fetched again from the new
     * layout; the adapters are fields, so their data and selection survive and are reattached
     * here.
     */
    @SuppressWarnings("deprecation")
    private void build() {
        boolean wide = Screen.wide(this);
        builtWidth = Screen.widthDp(this);
        builtHeight = Screen.heightDp(this);
        setContentView(wide ? R.layout.main_ancho : R.layout.main_angosto);
        Screen.fit(findViewById(R.id.raiz), true);

        list = findViewById(R.id.lista);
        home = findViewById(R.id.inicio);
        loading = findViewById(R.id.cargando);
        empty = findViewById(R.id.vacio);
        search = findViewById(R.id.buscar);

        int[] tabIds = {
                R.id.tab_inicio, R.id.tab_vivo, R.id.tab_cine,
                R.id.tab_series, R.id.tab_favoritos, R.id.tab_adultos
        };
        String[][] labels = {
                {"\uD83C\uDFE0", "Inicio"},
                {"\uD83D\uDCFA", wide ? "TV en vivo" : "En vivo"},
                {"\uD83C\uDFAC", "Películas"},
                {"\uD83D\uDCDA", "Series"},
                {"\uD83D\uDC96", "Favoritos"},
                {"\uD83D\uDD1E", "Adultos"},
        };
        // Narrow portrait phones get a smaller tab label.
        boolean verticalPhone = !wide && builtWidth < 380;
        for (int index = 0; index < tabIds.length; index++) {
            String type = TAB_TYPES[index];
            tabs[index] = findViewById(tabIds[index]);
            tabs[index].setText(Screen.icon(labels[index][0], labels[index][1]));
            tabs[index].setTextSize(wide ? 14 : (verticalPhone ? 10 : 11));
            tabs[index].setOnClickListener(v -> {
                // Entering Adults asks for the PIN first; tapping the Adults tab while already in
                // it just reloads it.
                if (ADULTS.equals(type) && !ADULTS.equals(tab)) openAdults();
                else selectTab(type, null);
            });
        }
        findViewById(R.id.cuenta).setOnClickListener(v -> showAccount());
        View rotate = findViewById(R.id.girar);
        rotate.setVisibility(Screen.tv(this) ? View.GONE : View.VISIBLE);
        rotate.setOnClickListener(v -> rotate());

        categoryList = findViewById(R.id.categorias);
        categoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryAdapter.horizontal = true;
        categoryList.setAdapter(categoryAdapter);
        // Restores the chip scroll position after a rebuild, when the adapter still holds a
        // selection.
        if (categoryAdapter.selected >= 0) categoryList.scrollToPosition(categoryAdapter.selected);

        grid = new GridLayoutManager(this, 1);
        list.setLayoutManager(grid);
        list.setAdapter(itemAdapter);
        // Columns are recalculated whenever the list's width changes.
        list.addOnLayoutChangeListener((view, left, top, right, bottom,
                                        oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft) list.post(this::columns);
        });
        row(R.id.fila_estrenos, newAdapter);
        row(R.id.fila_tendencias, trendAdapter);
        findViewById(R.id.mas_estrenos).setOnClickListener(v -> selectTab("vod", null));
        findViewById(R.id.mas_tendencias).setOnClickListener(v -> selectTab("vod", null));

        // The text is restored before the watcher is attached, so the restore does not trigger a
        // render.
        search.setText(query);
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // Skips renders when the text already equals query, as when selectTab clears the
                // field after resetting query.
                if (text.equals(query)) return;
                query = text;
                render();
            }
        });
        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PROMPT, "¿Qué quieres ver?");
        View microphone = findViewById(R.id.microfono);
        // The microphone only appears when some installed activity can handle speech recognition;
        // the catch below hides it if that activity is gone by the time it is pressed.
        microphone.setVisibility(speech.resolveActivity(getPackageManager()) != null ? View.VISIBLE : View.GONE);
        microphone.setOnClickListener(v -> {
            try {
                startActivityForResult(speech, VOICE);
            } catch (ActivityNotFoundException missing) {
                microphone.setVisibility(View.GONE);
            }
        });

        if (wide) {
            // The tab rail gets a fixed height only when all tabs fit in the
            // space left by the rest of the window; otherwise it fills it.
            int height = builtHeight - (builtHeight >= 430 ? 150 : 90);
            findViewById(R.id.pestanas).getLayoutParams().height =
                    height > tabs.length * 72 ? Screen.dp(this, tabs.length * 72) : ViewGroup.LayoutParams.MATCH_PARENT;
            // Bottom buttons are shown only when the window is tall enough.
            boolean roomy = builtHeight >= 430;
            findViewById(R.id.pie).setVisibility(roomy ? View.VISIBLE : View.GONE);
            findViewById(R.id.pie_reproducir).setOnClickListener(v -> resume());
            findViewById(R.id.pie_favoritos).setOnClickListener(v -> selectTab(FAVORITES, null));
            findViewById(R.id.pie_configuracion).setOnClickListener(v -> showAccount());
            findViewById(R.id.pie_actualizar).setOnClickListener(v -> Updater.check(this, true));
        }
        markTabs();
        render();

        if (Screen.tv(this)) {
            // On TV, focus starts on the current tab.
            for (int index = 0; index < tabs.length; index++) {
                if (TAB_TYPES[index].equals(tab)) {
                    // setFocusedByDefault exists only from API 26, so older devices rely on
                    // requestFocus alone.
                    if (Build.VERSION.SDK_INT >= 26) tabs[index].setFocusedByDefault(true);
                    tabs[index].requestFocus();
                }
            }
        } else {
            View root = findViewById(R.id.raiz);
            // On touch devices the root takes focus so the search field does not grab it and raise
            // the keyboard.
            root.setFocusableInTouchMode(true);
            root.requestFocus();
        }
    }

    /**
     * Sets up one horizontal Home row; when the row's height changes, the adapter is notified
     * after layout so its items are bound again against the new height.
     */
    private void row(int id, Adapters.Items adapter) {
        RecyclerView row = findViewById(id);
        row.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        row.setAdapter(adapter);
        row.addOnLayoutChangeListener((view, left, top, right, bottom,
                                       oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom - top != oldBottom - oldTop) row.post(adapter::notifyDataSetChanged);
        });
    }

    /**
     * Marks only the tab whose type equals tab as activated.
     */
    private void markTabs() {
        for (int index = 0; index < tabs.length; index++) {
            tabs[index].setActivated(TAB_TYPES[index].equals(tab));
        }
    }

    /**
     * Works out how many columns fit in the list's width (at least one for
     * live channels, three for posters) and the matching poster height.
     */
    private void columns() {
        // Width is in pixels without padding; a zero width means the list hasn't been laid out
        // yet, so nothing changes until the layout listener calls again.
        int width = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
        if (width <= 0) return;
        boolean live = "live".equals(shown);
        float density = getResources().getDisplayMetrics().density;
        // For example, 1080 px at density 2.625 gives about 411 dp, which for live channels fits
        // one 380 dp column.
        float usable = width / density;
        int fit = live
                ? Math.max(1, (int) (usable / 380f))
                : Math.max(3, (int) (usable / Screen.posterDp(this)));
        if (grid.getSpanCount() != fit) grid.setSpanCount(fit);
        // Poster height is 1.5 times the column width less an 8 dp margin; with 1080 px and 3
        // columns, 360 px minus about 21 px gives about 509 px. Live rows use 0, and the adapter
        // is refreshed only when the value changes.
        int poster = live ? 0 : Math.round((width / fit - Screen.dp(this, 8f)) * 1.5f);
        if (itemAdapter.posterHeight != poster) {
            itemAdapter.posterHeight = poster;
            itemAdapter.notifyDataSetChanged();
        }
    }

    private void selectTab(String section, String category) {
        // Whether focus was on a chip is recorded before the chips are cleared, so showCategories
        // can put focus back on the new chip.
        View focused = getCurrentFocus();
        focusCategory = focused != null && focused.getParent() == categoryList;
        tab = section;
        boolean home = HOME.equals(tab);
        boolean live = "live".equals(tab);
        String type = home ? "vod" : tab;
        // query is cleared before the field so the text watcher sees no change and does not render
        // a second time.
        query = "";
        search.setText("");
        error = null;
        loaded = false;
        categories.clear();
        current = Collections.emptyList();
        categoryAdapter.fallback = live ? "📡"
                : ("series".equals(tab) ? "📺" : (ADULTS.equals(tab) ? "🔞" : "🎬"));
        // The old chips and items are cleared and render shows the loading state at once, before
        // any request returns.
        categoryAdapter.set(Collections.emptyList(), -1);
        markTabs();
        render();

        int wanted = ++generation;
        // Favorites and Adults have no server categories; three fixed chips whose ids are content
        // types stand in for them.
        if (FAVORITES.equals(tab) || ADULTS.equals(tab)) {
            categories.add(new Xtream.Category("live", "Canales"));
            categories.add(new Xtream.Category("vod", "Películas"));
            categories.add(new Xtream.Category("series", "Series"));
            showCategories(0);
            return;
        }
        Session.run(() -> api.categories(type), visible -> {
            if (wanted != generation) return;
            // Chip 0 is a catch-all with a null id, which load passes to the server as "no
            // category"; adult categories are left out of the normal tabs.
            categories.add(new Xtream.Category(null, live ? "Todos los canales" : "Todo"));
            for (Xtream.Category candidate : visible) {
                if (!candidate.adult()) categories.add(candidate);
            }
            // Home starts on the catch-all chip; other tabs start on the first real category when
            // there is one. A requested category id overrides this, with the search starting at 1
            // because chip 0 has no id.
            int wantedIndex = home || categories.size() < 2 ? 0 : 1;
            if (category != null) {
                for (int index = 1; index < categories.size(); index++) {
                    if (category.equals(categories.get(index).id)) wantedIndex = index;
                }
            }
            showCategories(wantedIndex);
        }, error -> {
            if (wanted != generation) return;
            fail("No se pudo cargar el contenido.\nRevisa tu conexión y vuelve a elegir la sección.");
        });
    }

    /**
     * Focus is moved in a post because the chip's view holder only exists after the list lays out
     * the new data.
     */
    private void showCategories(int wanted) {
        List<String> names = new ArrayList<>();
        for (Xtream.Category category : categories) names.add(category.name);
        categoryAdapter.set(names, wanted);
        categoryList.scrollToPosition(wanted);
        if (focusCategory) {
            categoryList.post(() -> {
                RecyclerView.ViewHolder holder = categoryList.findViewHolderForAdapterPosition(wanted);
                if (holder != null) holder.itemView.requestFocus();
            });
        }
        load(wanted);
    }

    private void pickCategory(int index) {
        // On Home, a specific category opens the Movies tab on that category; the catch-all chip
        // reloads Home.
        if (HOME.equals(tab) && index > 0) selectTab("vod", categories.get(index).id);
        else load(index);
    }

    /**
     * Marks the view as loading, then fetches in the background; the favorites set is read first,
     * on the calling thread, and the task only reads it.
     */
    private void load(int index) {
        Xtream.Category category = categories.get(index);
        boolean favorites = FAVORITES.equals(tab);
        boolean adult = ADULTS.equals(tab);
        // Virtual sections have no server category of their own; the selected
        // chip determines which real list feeds the locally filtered view.
        String type = favorites || adult ? category.id : (HOME.equals(tab) ? "vod" : tab);
        Set<String> saved = Session.favorites(this);
        shown = type;
        error = null;
        loaded = false;
        render();
        int wanted = ++generation;
        Session.run(() -> {
            List<Xtream.Item> result = new ArrayList<>();
            // Adult items appear only in the adult section; favorites keep only saved items.
            for (Xtream.Item item : api.items(type, favorites || adult ? null : category.id)) {
                // An item is kept only if its adult flag matches the section, so adult items never
                // appear outside Adults and only adult items appear there.
                if (item.adult != adult) continue;
                if (favorites && !saved.contains(Session.favoriteKey(item))) continue;
                result.add(item);
            }
            return result;
        }, found -> {
            if (wanted != generation) return;
            current = found;
            loaded = true;
            // Home also fills its two rows from the same result before render decides between rows
            // and grid.
            if (HOME.equals(tab)) fillHome();
            render();
        }, error -> {
            if (wanted != generation) return;
            fail("No se pudo cargar esta categoría.\nVuelve a elegirla para reintentar.");
        });
    }

    /**
     * Builds Home's newest and best-rated rows of at most ROW_SIZE items. With 50 items, the 20
     * newest go to the first row and the 30 others are ranked by rating for the second; with 30
     * items both rows draw on all 30 and may share titles.
     */
    private void fillHome() {
        List<Xtream.Item> recent = new ArrayList<>(current);
        Collections.sort(recent, (left, right) -> Long.compare(right.added, left.added));
        if (recent.size() > ROW_SIZE) recent = new ArrayList<>(recent.subList(0, ROW_SIZE));
        List<Xtream.Item> rated = new ArrayList<>(current);
        // The newest items are left out of the rated row only when the category
        // has enough titles to fill both rows.
        if (current.size() >= ROW_SIZE * 2) rated.removeAll(recent);
        Collections.sort(rated, (left, right) -> Double.compare(right.rating, left.rating));
        if (rated.size() > ROW_SIZE) rated = new ArrayList<>(rated.subList(0, ROW_SIZE));
        Set<String> saved = Session.favorites(this);
        newAdapter.favorites = trendAdapter.favorites = saved;
        newAdapter.set(recent, 2);
        trendAdapter.set(rated, 2);
    }

    /**
     * The Home rows are shown only on Home with an empty search, a finished load, no error and
     * some items; any other case shows the grid, filtered by name when a search is typed.
     */
    private void render() {
        String wanted = Adapters.plain(query);
        boolean showHome = HOME.equals(tab) && wanted.isEmpty()
                && loaded && error == null && !current.isEmpty();
        home.setVisibility(showHome ? View.VISIBLE : View.GONE);
        list.setVisibility(showHome ? View.GONE : View.VISIBLE);
        loading.setVisibility(loaded || error != null ? View.GONE : View.VISIBLE);
        empty.setVisibility(View.GONE);
        if (error != null) {
            // An error empties the grid and shows the message instead of an empty-list notice.
            itemAdapter.set(Collections.emptyList(), 0);
            message(error);
            return;
        }
        if (showHome) return;
        List<Xtream.Item> visible = current;
        if (!wanted.isEmpty()) {
            visible = new ArrayList<>();
            for (Xtream.Item candidate : current) {
                if (Adapters.plain(candidate.name).contains(wanted)) visible.add(candidate);
            }
        }
        itemAdapter.favorites = Session.favorites(this);
        itemAdapter.set(visible, "live".equals(shown) ? 0 : 1);
        columns();
        // Empty-state messages appear only after loading, and the search message takes precedence
        // over the section message.
        if (loaded && visible.isEmpty()) {
            if (!wanted.isEmpty()) message("Nada coincide con la búsqueda.");
            else if (FAVORITES.equals(tab)) {
                message("Aún no tienes favoritos aquí.\nMantén pulsado un canal, película o serie para agregarlo.");
            }
            else if (ADULTS.equals(tab)) message("No hay contenido para adultos en esta sección.");
            else message("No hay contenido en esta categoría.");
        }
    }

    private void fail(String text) {
        error = text;
        render();
    }

    private void message(String text) {
        loading.setVisibility(View.GONE);
        empty.setText(text);
        empty.setVisibility(View.VISIBLE);
    }

    /**
     * Series open their own screen. A live channel hands the player the whole visible channel list
     * with the tapped position, while other items play alone; the static fields are set before the
     * activity starts so it can read them.
     */
    private void open(int position, Xtream.Item item) {
        if ("series".equals(item.type)) {
            startActivity(new Intent(this, SeriesActivity.class)
                    .putExtra("id", item.id)
                    .putExtra("nombre", item.name)
                    .putExtra("adulto", item.adult));
            return;
        }
        boolean live = "live".equals(item.type);
        PlayerActivity.playlist = live ? new ArrayList<>(itemAdapter.list) : Collections.singletonList(item);
        PlayerActivity.index = live ? position : 0;
        startActivity(new Intent(this, PlayerActivity.class));
    }

    private void resume() {
        // Replays the last played item stored in the session, or tells the user there is none.
        Xtream.Item item = Session.last(this);
        if (item == null) {
            Toast.makeText(this, "Aún no has reproducido nada", Toast.LENGTH_SHORT).show();
            return;
        }
        PlayerActivity.playlist = Collections.singletonList(item);
        PlayerActivity.index = 0;
        startActivity(new Intent(this, PlayerActivity.class));
    }

    /** Adult items cannot be added to favorites. */
    private void toggleFavorite(int index, Xtream.Item item) {
        // The toggle updates both Home rows and the grid so every heart shows the new state.
        if (item.adult) return;
        boolean added = Session.toggleFavorite(this, Session.favoriteKey(item));
        Toast.makeText(this, added ? "Agregado a favoritos" : "Quitado de favoritos", Toast.LENGTH_SHORT).show();
        Set<String> saved = Session.favorites(this);
        newAdapter.favorites = trendAdapter.favorites = saved;
        newAdapter.notifyDataSetChanged();
        trendAdapter.notifyDataSetChanged();
        if (FAVORITES.equals(tab)) {
            // On Favorites the item leaves the view at once; current is copied first because it
            // may be an unmodifiable list.
            current = new ArrayList<>(current);
            current.remove(item);
        }
        render();
    }

    /**
     * PIN fields accept digits only, up to 8; the minimum of 4 is checked in createPin.
     */
    private EditText secretField(String hint, boolean pin) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(pin
                ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (pin) field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
        return field;
    }

    private AlertDialog.Builder secretDialog(String title, String message, EditText... fields) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int margin = Screen.dp(this, 22f);
        content.setPadding(margin, Screen.dp(this, 6f), margin, 0);
        for (EditText field : fields) content.addView(field);
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setView(content);
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    private void openAdults() {
        // With no stored PIN, the user creates one and is let in once it is saved.
        if (!Session.hasPin(this)) {
            createPin();
            return;
        }
        EditText pin = secretField("PIN", true);
        secretDialog("Contenido para adultos", "Escribe tu PIN para entrar.", pin)
                .setPositiveButton("Entrar", (dialog, which) -> {
                    if (Session.checkPin(this, pin.getText().toString())) selectTab(ADULTS, null);
                    else toast("PIN incorrecto");
                })
                .setNegativeButton("Cancelar", null)
                .setNeutralButton("Cambiar PIN", (dialog, which) -> resetPin())
                .show();
        pin.requestFocus();
    }

    /**
     * The PIN is saved only when it has at least 4 digits and both entries match; otherwise a
     * toast explains why and the dialog closes.
     */
    private void createPin() {
        EditText first = secretField("PIN nuevo (4 a 8 números)", true);
        EditText second = secretField("Repite el PIN", true);
        secretDialog("Crea tu PIN",
                "La sección Adultos se abre con un PIN que solo tú conoces. Elígelo ahora.", first, second)
                .setPositiveButton("Guardar", (dialog, which) -> {
                    String pin = first.getText().toString();
                    if (pin.length() < 4) {
                        toast("El PIN debe tener al menos 4 números");
                    } else if (!pin.equals(second.getText().toString())) {
                        toast("Los dos PIN no coinciden");
                    } else {
                        Session.savePin(this, pin);
                        toast("PIN guardado");
                        selectTab(ADULTS, null);
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
        first.requestFocus();
    }

    /**
     * Clears the stored PIN only after the account password matches the one in the session, then
     * asks for a new PIN.
     */
    private void resetPin() {
        EditText password = secretField("Contraseña de tu cuenta", false);
        secretDialog("Cambiar PIN",
                "Para cambiar el PIN escribe la contraseña de tu cuenta de televisión (usuario " + api.user + ").",
                password)
                .setPositiveButton("Continuar", (dialog, which) -> {
                    if (password.getText().toString().trim().equals(api.pass)) {
                        Session.savePin(this, null);
                        createPin();
                    } else {
                        toast("Contraseña incorrecta");
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
        password.requestFocus();
    }

    @Override protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Ignores other request codes, cancelled recognition, and the case where build() never
        // ran.
        if (request != VOICE || result != RESULT_OK || data == null || search == null) return;
        ArrayList<String> spoken = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        // Only the top recognition result is used; setting it on the field runs the text watcher,
        // which filters the grid.
        if (spoken != null && !spoken.isEmpty()) search.setText(spoken.get(0));
    }

    private void showAccount() {
        new AlertDialog.Builder(this)
                .setTitle("Mi cuenta")
                .setMessage("Usuario: " + api.user
                        + "\nEstado: " + ("Active".equalsIgnoreCase(api.status) ? "Activa" : api.status)
                        + "\nVence: " + api.expires
                        + "\nConexiones en uso: " + api.connections
                        + "\n\nVersión " + BuildConfig.VERSION_NAME)
                .setPositiveButton("Cerrar", null)
                .setNeutralButton("Actualizar app", (dialog, which) -> Updater.check(this, true))
                .setNegativeButton("Cerrar sesión", (dialog, which) -> {
                    Session.logout(this);
                    openLogin(null);
                })
                .show();
    }

    private void openLogin(String notice) {
        // The optional notice is shown on the login screen, and finish() keeps this screen out of
        // the back stack.
        startActivity(new Intent(this, LoginActivity.class).putExtra("mensaje", notice));
        finish();
    }
}
