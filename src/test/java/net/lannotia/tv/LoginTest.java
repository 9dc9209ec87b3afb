/*
 * Robolectric tests of the sign-in screen against the test server from Tests. They check that a
 * right password saves the session and moves to the main screen. Each failure case, a blank field,
 * a wrong password, an expired account or an unreachable server, must show its own message. A last
 * test checks that the rotate button changes orientation and a window resize changes the form's
 * width.
 */
package net.lannotia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Signing in, rotating and re-laying out, on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static LoginActivity fill(String server, String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A long press on the title reveals the server field, which starts hidden.
        login.findViewById(R.id.titulo).performLongClick();
        ((EditText) login.findViewById(R.id.servidor)).setText(server);
        ((EditText) login.findViewById(R.id.usuario)).setText(user);
        ((EditText) login.findViewById(R.id.clave)).setText(password);
        return login;
    }

    private static String error(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.error)).getText().toString();
    }

    @Test public void rightPasswordSavesTheSessionAndOpensMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.servidor).getVisibility());
        login = fill(Tests.server(), "demo", "demo");
        assertEquals(View.VISIBLE, login.findViewById(R.id.servidor).getVisibility());
        login.findViewById(R.id.entrar).performClick();
        // Signing in answers on another thread, so the test waits until the screen is finishing.
        Tests.await(login::isFinishing);
        Tests.next(login, MainActivity.class);
        Xtream saved = Session.api(login);
        assertEquals("demo", saved.user);
        // The account's status and connections are stored as the server's answer gives them.
        assertEquals("Active", saved.status);
        assertEquals("0 de 2", saved.connections);
    }

    @Test public void failedSignInsShowWhy() throws Exception {
        // A password of one space counts as blank and is rejected without a request, so no waiting
        // is needed.
        LoginActivity login = fill(Tests.server(), "demo", " ");
        login.findViewById(R.id.entrar).performClick();
        assertEquals("Escribe tu usuario y tu contrase\u00f1a", error(login));

        // The keyboard's done key on the password signs in too.
        login = fill(Tests.server(), "demo", "otra");
        ((EditText) login.findViewById(R.id.clave)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Effectively final copies, because the waiting lambdas cannot capture the reassigned
        // variable.
        LoginActivity wrong = login;
        Tests.await(() -> !error(wrong).isEmpty());
        assertEquals("Usuario o contrase\u00f1a incorrectos", error(login));

        login = fill(Tests.server(), "vencido", "vencido");
        login.findViewById(R.id.entrar).performClick();
        LoginActivity expired = login;
        Tests.await(() -> !error(expired).isEmpty());
        assertEquals("Tu cuenta est\u00e1 vencida", error(login));

        int closed;
        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening
        // there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
        login = fill("127.0.0.1:" + closed, "demo", "demo");
        View enter = login.findViewById(R.id.entrar);
        enter.performClick();
        // The button is disabled while the request runs and enabled again after it fails; no
        // account is saved.
        assertTrue(!enter.isEnabled());
        LoginActivity offline = login;
        Tests.await(() -> !error(offline).isEmpty());
        assertTrue(error(login).startsWith("No se pudo conectar con el servidor."));
        assertTrue(enter.isEnabled());
        assertNull(Session.api(login));
    }

    /**
     * Starts in a narrow portrait window.
     */
    @Config(qualifiers = "w320dp-h470dp-port")
    @Test public void rotateSwitchesOrientationAndResizeArrangesTheForm() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        View form = login.findViewById(R.id.formulario);
        // The narrow window gives the form 272 dp.
        assertEquals(Screen.dp(login, 272), form.getLayoutParams().width);

        login.findViewById(R.id.girar).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
        // Changing the qualifiers and delivering the new configuration reaches the same activity
        // through onConfigurationChanged, which widens the form to 380 dp.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(Screen.dp(login, 380), form.getLayoutParams().width);
        // With landscape requested, the next tap asks for portrait.
        login.findViewById(R.id.girar).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
    }
}
