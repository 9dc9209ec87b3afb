package net.lannotia.tv;

public final class BuildConfig {
  public static final String APPLICATION_ID = "net.citynet.tv";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "1.5.8";
  public static final String SERVIDOR = "http://203.0.113.185";
  public static final String ACTUALIZACION = "https://updates.example/static/downloads/app/android/App-TV.json";
  public static final boolean FORZAR_TV = false;
}
