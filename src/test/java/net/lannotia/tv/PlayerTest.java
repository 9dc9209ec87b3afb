/*
 * Robolectric tests of playback started from the main screen, on a landscape 960 by 540 dp screen.
 * Each test signs in to the local Panel server, opens a tab of MainActivity, taps a list row and
 * builds the PlayerActivity that the tap started. It then checks the address and headers given to
 * the VideoView and the labels shown. Tests.playing reads the private address of the VideoView, so
 * each expected stream is built from Tests.server(), the account name twice and the stream id with
 * its extension.
 */
package net.lannotia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Playing and resuming, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class PlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Tests.signIn uses the user name as the password too. The activity goes through its whole
     * setup, then the tab is clicked and the list is awaited until the background load fills it.
     * Without that wait, Tests.tap would find no row and run out its 15-second limit.
     */
    private MainActivity open(String user, int tab) throws Exception {
        Tests.signIn(context, Tests.server(), user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        Tests.await(() -> !Tests.names(main, R.id.lista).isEmpty());
        return main;
    }

    /**
     * This is a plain tap, not a long press. Tests.next fails unless the last activity the main
     * screen started is a PlayerActivity, then builds that activity from the same intent.
     */
    private PlayerActivity play(MainActivity main, int position) {
        Tests.tap(main, R.id.lista, position, false);
        return Tests.next(main, PlayerActivity.class);
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test public void channelPlaysWithItsProgrammeAndStepsToTheNext() throws Exception {
        PlayerActivity player = play(open("demo", R.id.tab_vivo), 0);
        assertEquals(Tests.server() + "/live/demo/demo/101.m3u8", Tests.playing(player));
        // mHeaders is the private field in which VideoView keeps the headers passed with the
        // address. The player must send exactly one header, its User-Agent set to Xtream.UA.
        Map<String, String> headers = ReflectionHelpers.getField(player.findViewById(R.id.video), "mHeaders");
        assertEquals(Collections.singletonMap("User-Agent", Xtream.UA), headers);
        assertEquals("Noticias 24", text(player, R.id.canal));
        // The programme line is filled only after the EPG request returns, so it is awaited.
        // startsWith leaves out whatever the player writes after the title and its two spaces.
        Tests.await(() -> text(player, R.id.programa).startsWith("Noticiero central  "));

        VideoView video = player.findViewById(R.id.video);
        // Calls the player's prepared listener with a null player, as if the stream had become
        // ready. The loading indicator must then be gone.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.cargando).getVisibility());
        player.findViewById(R.id.siguiente).performClick();
        assertEquals(Tests.server() + "/live/demo/demo/102.m3u8", Tests.playing(player));
        assertEquals("Noticias Regionales", text(player, R.id.canal));
        // The next button took the first channel (101) to the second (102). Two steps back pass
        // the first channel and wrap round to the last, Canal del Clima. CHANNEL_UP from there
        // wraps forward to the first again, so stepping is circular both ways.
        player.findViewById(R.id.anterior).performClick();
        player.findViewById(R.id.anterior).performClick();
        assertEquals("Canal del Clima", text(player, R.id.canal));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP));
        assertEquals("Noticias 24", text(player, R.id.canal));
    }

    @Test public void filmPlaysItsContainerAndTsAccountsGetTs() throws Exception {
        // Films are requested with the extension of their own container, so 201 gives .mkv. Live
        // channels for solots come as .ts, where demo's come as .m3u8.
        PlayerActivity film = play(open("solots", R.id.tab_cine), 0);
        assertEquals(Tests.server() + "/movie/solots/solots/201.mkv", Tests.playing(film));
        // A film has no next item to step to, so the next button is hidden.
        assertEquals(View.GONE, film.findViewById(R.id.siguiente).getVisibility());
        // An error from the video view (what 1, extra 0) must show the error text and also hide
        // the loading indicator.
        shadowOf((VideoView) film.findViewById(R.id.video)).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, film.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, film.findViewById(R.id.cargando).getVisibility());

        PlayerActivity channel = play(open("solots", R.id.tab_vivo), 0);
        assertEquals(Tests.server() + "/live/solots/solots/101.ts", Tests.playing(channel));
    }

    @Test public void reproducirPlaysTheLastItemButNeverAnAdultOne() throws Exception {
        MainActivity main = open("demo", R.id.tab_cine);
        main.findViewById(R.id.pie_reproducir).performClick();
        assertEquals("A\u00fan no has reproducido nada", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        Xtream.Item adult = new Xtream.Item();
        adult.type = Xtream.VOD;
        adult.id = "205";
        adult.adult = true;
        PlayerActivity.playlist = Collections.singletonList(adult);
        PlayerActivity.index = 0;
        Robolectric.buildActivity(PlayerActivity.class).setup();
        assertNull(Session.last(context));

        // Playing row 1 of the film tab (202, an .mp4) records it as the last item, and the footer
        // button reopens it with its name.
        play(main, 1);
        main.findViewById(R.id.pie_reproducir).performClick();
        PlayerActivity again = Tests.next(main, PlayerActivity.class);
        assertEquals(Tests.server() + "/movie/demo/demo/202.mp4", Tests.playing(again));
        assertEquals("Persecuci\u00f3n Final", text(again, R.id.canal));
    }
}
