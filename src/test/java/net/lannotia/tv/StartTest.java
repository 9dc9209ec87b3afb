/*
 * Tests of starting the app with a stored session. LoginActivity passes a saved session straight
 * on to MainActivity, which refreshes the account details in the background. With no session, or a
 * password the server rejects, the user lands on LoginActivity; in the rejected case the session
 * is dropped and the error is shown.
 */
package net.lannotia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starting with a stored session, refreshing it, and losing it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test public void storedSessionGoesStraightToMainWhichRefreshesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Session.save(context, new Xtream(Tests.server(), "demo", "demo"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Tests.next(login, MainActivity.class);
        Tests.await(() -> "Active".equals(Session.api(context).status));
        // The saved Xtream had no account details yet, so a status of Active means the refresh has
        // stored new details. The connection text is checked only after that wait.
        assertEquals("0 de 2", Session.api(context).connections);
    }

    @Test public void rejectedStoredPasswordLogsOutToLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, MainActivity starts LoginActivity straight away.
        MainActivity alone = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tests.next(alone, LoginActivity.class);

        // The Panel answers this password with auth 0. MainActivity must then finish and clear the
        // stored session, and the login screen it opens must show the error.
        Session.save(context, new Xtream(Tests.server(), "demo", "vieja"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tests.await(main::isFinishing);
        LoginActivity login = Tests.next(main, LoginActivity.class);
        assertEquals("Usuario o contrase\u00f1a incorrectos",
                ((TextView) login.findViewById(R.id.error)).getText().toString());
        assertNull(Session.api(context));
    }
}
