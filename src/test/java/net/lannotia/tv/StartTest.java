package net.lannotia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panel.Panel;

/** J2: starting with a stored session, refreshing it, and losing it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static Panel panel;

    @BeforeClass public static void start() throws Exception { panel = new Panel(); }

    @AfterClass public static void stop() { panel.stop(); }

    @Test public void storedSessionGoesStraightToMainWhichRefreshesIt() {
        Context context = RuntimeEnvironment.getApplication();
        Session.save(context, new Xtream(panel.address(), "demo", "demo"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Tests.next(login, MainActivity.class);
        Tests.await(() -> "Active".equals(Session.api(context).status));
        assertEquals("0 de 2", Session.api(context).connections);
    }

    @Test public void rejectedStoredPasswordLogsOutToLogin() {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity alone = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tests.next(alone, LoginActivity.class);

        Session.save(context, new Xtream(panel.address(), "demo", "vieja"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Tests.await(main::isFinishing);
        LoginActivity login = Tests.next(main, LoginActivity.class);
        assertEquals("Usuario o contrase\u00f1a incorrectos",
                ((TextView) login.findViewById(R.id.error)).getText().toString());
        assertNull(Session.api(context));
    }
}
