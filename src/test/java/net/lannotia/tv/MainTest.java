/*
 * Robolectric tests of the main screen, signed in as "demo" against the test server. They drive
 * tabs, chips, search, long presses and dialogs through the views, then check the lists, the
 * messages, the toasts and the state Session has saved. Loads run on background threads, so after
 * each action that fetches data, the helpers wait until the loading view is hidden.
 */
package net.lannotia.tv;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import panel.Panel;

/** Browsing, home rows, search, favourites, the adult PIN and the account, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The application context reads and writes the same preferences as the activities, so Session
     * state set or read here is what the screen sees.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static void settle(Activity main) {
        Tests.await(() -> main.findViewById(R.id.cargando).getVisibility() != View.VISIBLE);
    }

    private MainActivity open() throws Exception {
        // The account is stored before the activity is built, so it starts signed in.
        Tests.signIn(context, Tests.server(), "demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(main);
        return main;
    }

    private static void tab(Activity main, int id) {
        main.findViewById(id).performClick();
        settle(main);
    }

    private static void chip(Activity main, int position) {
        // The last argument false makes a plain tap; the favourite tests pass true for a long
        // press.
        Tests.tap(main, R.id.categorias, position, false);
        settle(main);
    }

    private static String message(Activity main) {
        TextView empty = main.findViewById(R.id.vacio);
        // Returns "" while the message is hidden, so assertions can compare strings directly.
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : "";
    }

    private static AlertDialog dialog(String... typed) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view holds its fields in order; the i-th text goes into the i-th
        // field, and no arguments just fetches the dialog.
        ViewGroup fields = (ViewGroup) org.robolectric.Shadows.shadowOf(dialog).getView();
        for (int i = 0; i < typed.length; i++) ((EditText) fields.getChildAt(i)).setText(typed[i]);
        return dialog;
    }

    /** Presses a dialog's button; the dialog hands the click on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Tests.await(() -> true);
    }

    private static String title(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }

    @Test public void tabsAndChipsLoadTheirItems() throws Exception {
        MainActivity main = open();
        tab(main, R.id.tab_vivo);
        assertTrue(main.findViewById(R.id.tab_vivo).isActivated());
        // The live tab has three chips.
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.categorias)).getAdapter().getItemCount());
        // A chip reads as its prefix, two spaces, then the category name.
        assertEquals("\uD83D\uDCE1  Noticias", Tests.chip(main, 1));
        assertEquals(asList("Noticias 24", "Noticias Regionales", "Canal del Clima"), Tests.names(main, R.id.lista));
        RecyclerView list = main.findViewById(R.id.lista);
        // View type 0 means channel rows; the movie tab below uses type 1, grid posters.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        chip(main, 2);
        assertEquals(asList("Deportes Uno"), Tests.names(main, R.id.lista));

        tab(main, R.id.tab_cine);
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.categorias)).getAdapter().getItemCount());
        assertEquals(asList("Acci\u00f3n en la Ciudad", "Persecuci\u00f3n Final"), Tests.names(main, R.id.lista));
        assertEquals(1, list.getAdapter().getItemViewType(0));
        chip(main, 2);
        assertEquals(asList("Risas de Verano", "La Boda"), Tests.names(main, R.id.lista));
    }

    @Test public void failedLoadsShowTheirMessage() throws Exception {
        // A private server that the test can stop, so later loads fail.
        Panel own = new Panel();
        Tests.signIn(context, own.address(), "demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(main);
        own.stop();
        tab(main, R.id.tab_cine);
        assertTrue(message(main).startsWith("No se pudo cargar esta categor\u00eda."));
        tab(main, R.id.tab_series);
        assertTrue(message(main).startsWith("No se pudo cargar el contenido."));
    }

    @Test public void homeRowsShowNewestAndBestRated() throws Exception {
        MainActivity main = open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.inicio).getVisibility());
        // Newest first, from the movies of the test server.
        assertEquals(asList("Risas de Verano", "Persecuci\u00f3n Final", "Acci\u00f3n en la Ciudad", "La Boda"),
                Tests.names(main, R.id.fila_estrenos));
        // La Boda has only a ten-point rating (9.6 -> 4.8), Persecuci\u00f3n Final 7.0 -> 3.5.
        assertEquals(asList("La Boda", "Acci\u00f3n en la Ciudad", "Persecuci\u00f3n Final", "Risas de Verano"),
                Tests.names(main, R.id.fila_tendencias));
        // The row's "more" button opens the movie tab and hides the home rows.
        main.findViewById(R.id.mas_estrenos).performClick();
        settle(main);
        assertTrue(main.findViewById(R.id.tab_cine).isActivated());
        assertEquals(View.GONE, main.findViewById(R.id.inicio).getVisibility());
    }

    @Test public void searchIgnoresAccentsAndTakesTheVoice() throws Exception {
        MainActivity main = open();
        tab(main, R.id.tab_cine);
        EditText search = main.findViewById(R.id.buscar);
        // Upper case without accents still finds the accented title, because search compares
        // folded text.
        search.setText("ACCION");
        assertEquals(asList("Acci\u00f3n en la Ciudad"), Tests.names(main, R.id.lista));
        search.setText("zzz");
        assertEquals("Nada coincide con la b\u00fasqueda.", message(main));
        ArrayList<String> spoken = new ArrayList<>(asList("persecucion"));
        // Delivers a speech result as the recogniser would; the first result becomes the search
        // text and filters the list.
        main.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
        assertEquals("persecucion", search.getText().toString());
        assertEquals(asList("Persecuci\u00f3n Final"), Tests.names(main, R.id.lista));
    }

    @Test public void longPressSavesAndRemovesFavourites() throws Exception {
        MainActivity main = open();
        tab(main, R.id.tab_cine);
        Tests.tap(main, R.id.lista, 0, true);
        assertEquals("Agregado a favoritos", ShadowToast.getTextOfLatestToast());
        tab(main, R.id.tab_favoritos);
        // The favourites tab opens on a chip with nothing saved; the movie shows under chip 1.
        assertEquals(asList(), Tests.names(main, R.id.lista));
        assertTrue(message(main).startsWith("A\u00fan no tienes favoritos aqu\u00ed."));
        chip(main, 1);
        assertEquals(asList("Acci\u00f3n en la Ciudad"), Tests.names(main, R.id.lista));
        Tests.tap(main, R.id.lista, 0, true);
        assertEquals("Quitado de favoritos", ShadowToast.getTextOfLatestToast());
        // Removing the favourite empties both the visible list and the saved set.
        assertEquals(asList(), Tests.names(main, R.id.lista));
        assertTrue(Session.favorites(context).isEmpty());
    }

    @Test public void adultSectionIsCreatedBehindAValidPin() throws Exception {
        MainActivity main = open();
        // Neither pair creates a PIN; the last toast is the one for the mismatched pair.
        for (String[] pins : new String[][] {{"12", "12"}, {"1234", "4321"}}) {
            main.findViewById(R.id.tab_adultos).performClick();
            assertEquals("Crea tu PIN", title(dialog()));
            press(dialog(pins), DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("Los dos PIN no coinciden", ShadowToast.getTextOfLatestToast());
        assertFalse(Session.hasPin(context));
        main.findViewById(R.id.tab_adultos).performClick();
        press(dialog("1234", "1234"), DialogInterface.BUTTON_POSITIVE);
        settle(main);
        assertEquals("PIN guardado", ShadowToast.getTextOfLatestToast());
        // Once the PIN is saved, the adult tab opens and loads its items.
        assertEquals(asList("Noche Privada"), Tests.names(main, R.id.lista));
        chip(main, 1);
        assertEquals(asList("Cita Secreta", "Noche de Hotel"), Tests.names(main, R.id.lista));
        // Adult items are never saved as favourites.
        Tests.tap(main, R.id.lista, 0, true);
        assertTrue(Session.favorites(context).isEmpty());
    }

    @Test public void adultPinIsAskedAndChangedWithThePassword() throws Exception {
        MainActivity main = open();
        // Saving the PIN directly makes the tab ask for it instead of creating one.
        Session.savePin(context, "1234");
        main.findViewById(R.id.tab_adultos).performClick();
        press(dialog("0000"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("PIN incorrecto", ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.tab_adultos).isActivated());

        main.findViewById(R.id.tab_adultos).performClick();
        // The neutral button leads to a password dialog for changing the PIN; a wrong password
        // keeps it.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        press(dialog("otra"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Contrase\u00f1a incorrecta", ShadowToast.getTextOfLatestToast());
        assertTrue(Session.checkPin(context, "1234"));
        main.findViewById(R.id.tab_adultos).performClick();
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        // The account's password clears the PIN, so the next opening asks to create one.
        press(dialog("demo"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(Session.hasPin(context));
        assertEquals("Crea tu PIN", title(dialog()));

        Session.savePin(context, "5678");
        main.findViewById(R.id.tab_adultos).performClick();
        press(dialog("5678"), DialogInterface.BUTTON_POSITIVE);
        settle(main);
        assertTrue(main.findViewById(R.id.tab_adultos).isActivated());
    }

    @Test public void accountShowsTheSignInAndLogsOut() throws Exception {
        MainActivity main = open();
        main.findViewById(R.id.cuenta).performClick();
        AlertDialog account = dialog();
        // The expected expiry is formatted with the test's default time zone, as the dialog
        // formats it.
        String expiry = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(new Date(1893456000000L));
        // The saved status "Active" is shown in Spanish as "Activa".
        assertEquals("Usuario: demo\nEstado: Activa\nVence: " + expiry + "\nConexiones en uso: 0 de 2\n\nVersi\u00f3n 1.5.8",
                org.robolectric.Shadows.shadowOf(account).getMessage().toString());
        // The negative button signs out and returns to the login screen.
        press(account, DialogInterface.BUTTON_NEGATIVE);
        assertNull(Session.api(context));
        Tests.next(main, LoginActivity.class);
    }

    @Config(qualifiers = "w360dp-h640dp-port")
    @Test public void resizeRebuildsTheWideLayoutKeepingTheList() throws Exception {
        Tests.signIn(context, Tests.server(), "demo");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        settle(main);
        tab(main, R.id.tab_vivo);
        // The narrow layout has no footer.
        assertNull(main.findViewById(R.id.pie));
        RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // After the resize the wide layout shows the footer, and each tab shows its emoji above
        // its label while the live list stays loaded.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pie).getVisibility());
        assertEquals("\uD83D\uDCFA\nTV en vivo", ((TextView) main.findViewById(R.id.tab_vivo)).getText().toString());
        assertEquals(asList("Noticias 24", "Noticias Regionales", "Canal del Clima"), Tests.names(main, R.id.lista));
    }
}
