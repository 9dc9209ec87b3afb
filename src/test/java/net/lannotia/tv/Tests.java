package net.lannotia.tv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Looper;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import panel.Panel;

/** Shared steps of the tests: waiting for background work and following started activities. */
final class Tests {
    private Tests() {}

    static {
        // The app's https addresses (the update server's) lead to the update stand-in on this
        // machine, at the port in the property "updates.port"; set once for the whole JVM.
        if (System.getProperties().putIfAbsent("updates.routed", "true") == null) {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override protected URLConnection openConnection(URL address) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("updates.port", 0), address.getFile())
                            .openConnection();
                }
            });
        }
    }

    /** Runs the main looper until the condition holds, while Session.run's threads work. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static Panel panel;

    /** The address of the panel stand-in that the tests share, started on first use. */
    static String server() throws Exception {
        if (panel == null) panel = new Panel();
        return panel.address();
    }

    /** Signs in to the panel stand-in as the login screen would and stores the session. */
    static void signIn(Context context, String server, String user) throws Exception {
        Xtream api = new Xtream(server, user, user);
        api.login();
        Session.save(context, api);
    }

    /** The view of the item at the position of a list, once the list has laid it out. */
    static View item(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps (or long-presses) the item at the position of a list, as a finger would. */
    static void tap(Activity activity, int listId, int position, boolean hold) {
        View view = item(activity, listId, position);
        if (hold) view.performLongClick();
        else view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of a category (or season) chip. */
    static String chip(Activity activity, int position) {
        return ((TextView) item(activity, R.id.categorias, position)).getText().toString();
    }

    /** The address that the player's video view was given. */
    static String playing(Activity player) {
        return ReflectionHelpers.getField(player.findViewById(R.id.video), "mUri").toString();
    }

    /** The names that a list of items shows. */
    static List<String> names(Activity activity, int listId) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(listId);
        for (Xtream.Item item : ((Adapters.Items) list.getAdapter()).list) names.add(item.name);
        return names;
    }

    /** Opens the activity that the given one started last, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
