/*
 * The start: mvn -B test -Dtest=Start [-Dusuario=demo -Dclave=demo]
 * Starts the panel stand-in, opens the launcher activity under Robolectric as Android would on a
 * TV and saves the screen to target/pantalla-acceso.png. Given a user and a password, it types
 * them in with the stand-in's address, signs in and saves the main screen to
 * target/pantalla-inicio.png.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import net.lannotia.tv.LoginActivity;
import net.lannotia.tv.MainActivity;
import net.lannotia.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import panel.Panel;

/**
 * Native graphics mode makes drawing the decor view produce real pixels. The screen is a 960 by
 * 540 dp landscape TV at xhdpi, so the images come out 1920 by 1080 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class Start {

    @Test public void start() throws Exception {
        // The Panel starts first so that its address can be printed and typed in below. It is
        // stopped at the end.
        Panel panel = new Panel();
        System.out.println("Panel de prueba en " + panel.address());
        // The launcher intent opens the login screen the way the home screen would.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        save(login, "target/pantalla-acceso.png");
        // These are the -Dusuario and -Dclave properties. Unless both are set, only the first
        // picture of the login screen is taken.
        String user = System.getProperty("usuario"), password = System.getProperty("clave");
        if (user != null && password != null) {
            login.findViewById(R.id.titulo).performLongClick();
            ((TextView) login.findViewById(R.id.servidor)).setText(panel.address());
            ((TextView) login.findViewById(R.id.usuario)).setText(user);
            ((TextView) login.findViewById(R.id.clave)).setText(password);
            login.findViewById(R.id.entrar).performClick();
            TextView error = login.findViewById(R.id.error);
            // Waits until the login either finishes, meaning the sign-in succeeded, or shows an
            // error text. This await gives up silently after 15 seconds, and the check below
            // decides which picture to take.
            await(() -> login.isFinishing() || error.getText().length() > 0);
            if (!login.isFinishing()) {
                // Saved to the same file, so this picture of the error replaces the first login
                // screenshot.
                save(login, "target/pantalla-acceso.png");
                System.out.println("No se pudo entrar: " + error.getText());
            } else {
                // Robolectric does not follow started activities by itself, so MainActivity is
                // built from the intent the login started.
                Intent next = shadowOf(login).getNextStartedActivity();
                MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                View loading = main.findViewById(R.id.cargando);
                // The picture is taken once loading is no longer visible, or after 15 seconds at
                // most.
                await(() -> loading.getVisibility() != View.VISIBLE);
                save(main, "target/pantalla-inicio.png");
            }
        }
        panel.stop();
    }

    /**
     * Unlike Tests.await, this never fails: it stops when the condition holds or after 15 seconds.
     * The condition is checked before each idle, so a condition that is already true leads only to
     * the single idle after the loop.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean()
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the window's decor view into a bitmap and writes it as PNG. */
    private static void save(Activity activity, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, already set by the activity's setup.
        // ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Pantalla guardada en " + new File(file).getAbsolutePath());
    }
}
