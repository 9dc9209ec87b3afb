package net.lannotia.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Pantalla de acceso (servidor + usuario + clave). El campo del servidor
 * queda oculto hasta un toque largo en el título.
 */
public final class LoginActivity extends Base {

  private EditText server, user, pass;
  private TextView error;
  private View loading, enter;

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    if (Session.api(this) != null) {  //si ya hay sesión, directo al inicio
      openMain();
      return;
    }
    setContentView(R.layout.activity_login);
    Screen.fit(findViewById(R.id.raiz), true);
    arrange();

    server = findViewById(R.id.servidor);
    user = findViewById(R.id.usuario);
    pass = findViewById(R.id.clave);
    error = findViewById(R.id.error);
    loading = findViewById(R.id.cargando);
    enter = findViewById(R.id.entrar);
    server.setText(Session.server(this));
    ((TextView) findViewById(R.id.version)).setText("Versi\u00f3n " + BuildConfig.VERSION_NAME);

    // Toque largo en el título = pestaña oculta para el servidor.
    findViewById(R.id.titulo).setOnLongClickListener(v -> {
      server.setVisibility(View.VISIBLE);
      return true;
    });

    enter.setOnClickListener(v -> login());
    View rotar = findViewById(R.id.girar);  //el botón de girar solo se muestra
    rotar.setVisibility(Screen.tv(this) ? View.GONE : View.VISIBLE);  //fuera de la TV
    rotar.setOnClickListener(v -> rotate());
    pass.setOnEditorActionListener((v, action, e) -> {
      if (action != EditorInfo.IME_ACTION_DONE) {
        return false;
      }
      login();
      return true;
    });

    // Mensaje enviado por otra pantalla: lo mostramos como aviso.
    String aviso = getIntent().getStringExtra("mensaje");
    if (aviso != null) {
      error.setText(aviso);
    }
    user.requestFocus();
  }

  /**
   * El formulario mide como mucho 380 dp y deja 48 dp de margen en pantallas
   * más estrechas.
   */
  @Override
  void arrange() {
    View form = findViewById(R.id.formulario);
    if (form == null) {
      return;  //aún no hay formulario
    }
    form.getLayoutParams().width = Screen.dp(this, Math.min(380, Screen.widthDp(this) - 48));
    form.requestLayout();
  }

  private void login() {
    String s = server.getText().toString();
    String u = user.getText().toString().trim();
    String p = pass.getText().toString().trim();
    if (u.isEmpty() || p.isEmpty()) {
      error.setText("Escribe tu usuario y tu contrase\u00f1a");
      return;
    }
    Xtream api = new Xtream(s, u, p);
    error.setText("");
    loading.setVisibility(View.VISIBLE);
    enter.setEnabled(false);
    Session.run(() -> {
      api.login();
      return api;
    }, ok -> {
      Session.save(this, ok);
      openMain();
    }, fail -> {
      loading.setVisibility(View.INVISIBLE);
      enter.setEnabled(true);
      // Las AuthException traen su propio mensaje; el resto se toma como fallo de red.
      error.setText(fail instanceof Xtream.AuthException ?
          fail.getMessage() : "No se pudo conectar con el servidor. Revisa tu conexi\u00f3n a Internet.");
    });
  }

  private void openMain() {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }
}
