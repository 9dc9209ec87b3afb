package net.lannotia.tv;

public final class R {
    private R() {}

    public static final class color {
        public static int acento = 2131034112;
        public static int fondo = 2131034122;
        public static int panel = 2131034126;
        public static int panel2 = 2131034127;
        public static int texto = 2131034130;
        public static int texto2 = 2131034131;

        private color() {}
    }

    public static final class drawable {
        public static int aviso = 2131165184;
        public static int banner = 2131165185;
        public static int boton = 2131165186;
        public static int campo = 2131165187;
        public static int fondo = 2131165269;
        public static int fondo_arte = 2131165270;
        public static int ic_launcher_background = 2131165271;
        public static int ic_launcher_foreground = 2131165272;
        public static int insignia_4k = 2131165273;
        public static int insignia_hd = 2131165274;
        public static int insignia_new = 2131165275;
        public static int linea_oro = 2131165276;
        public static int logo = 2131165277;
        public static int m_atras = 2131165278;
        public static int m_audio = 2131165279;
        public static int m_cc = 2131165280;
        public static int m_cerrar = 2131165281;
        public static int m_fila = 2131165282;
        public static int m_fila_sel = 2131165283;
        public static int m_flecha = 2131165284;
        public static int m_ok = 2131165285;
        public static int m_panel_2 = 2131165286;
        public static int m_panel_3 = 2131165287;
        public static int m_panel_4 = 2131165288;
        public static int m_panel_5 = 2131165289;
        public static int m_panel_6 = 2131165290;
        public static int m_panel_7 = 2131165291;
        public static int m_play = 2131165292;
        public static int m_salir = 2131165293;
        public static int m_tv = 2131165294;
        public static int menu_cerrar_fondo = 2131165295;
        public static int menu_fila = 2131165296;
        public static int panel = 2131165309;
        public static int pastilla = 2131165310;
        public static int pestana = 2131165311;
        public static int sel_item = 2131165312;
        public static int sombra_titulo = 2131165313;
        public static int tarjeta = 2131165314;
        public static int tarjeta_fondo = 2131165315;

        private drawable() {}
    }

    public static final class id {
        public static int acciones = 2131296289;
        public static int anterior = 2131296298;
        public static int ayuda = 2131296300;
        public static int botones = 2131296302;
        public static int buscar = 2131296304;
        public static int canal = 2131296305;
        public static int capa = 2131296307;
        public static int cargando = 2131296308;
        public static int categorias = 2131296309;
        public static int clave = 2131296312;
        public static int contenido = 2131296313;
        public static int cuenta = 2131296314;
        public static int cuerpo = 2131296315;
        public static int emoji = 2131296317;
        public static int entrar = 2131296319;
        public static int error = 2131296320;
        public static int estado = 2131296321;
        public static int fecha = 2131296372;
        public static int fila_estrenos = 2131296373;
        public static int fila_tendencias = 2131296374;
        public static int formato = 2131296380;
        public static int formulario = 2131296381;
        public static int girar = 2131296383;
        public static int hora = 2131296385;
        public static int icono = 2131296388;
        public static int info = 2131296389;
        public static int inicio = 2131296390;
        public static int lista = 2131296396;
        public static int logo = 2131296397;
        public static int marca = 2131296398;
        public static int mas_estrenos = 2131296399;
        public static int mas_tendencias = 2131296400;
        public static int menu = 2131296403;
        public static int menu_cabeza = 2131296404;
        public static int menu_cerrar = 2131296405;
        public static int menu_desliza = 2131296406;
        public static int menu_filas = 2131296407;
        public static int menu_fondo = 2131296408;
        public static int menu_play = 2131296409;
        public static int menu_titulo = 2131296410;
        public static int microfono = 2131296411;
        public static int nombre = 2131296413;
        public static int nuevo = 2131296419;
        public static int opciones = 2131296422;
        public static int pestanas = 2131296423;
        public static int pie = 2131296424;
        public static int pie_actualizar = 2131296425;
        public static int pie_configuracion = 2131296426;
        public static int pie_favoritos = 2131296427;
        public static int pie_reproducir = 2131296428;
        public static int programa = 2131296430;
        public static int raiz = 2131296431;
        public static int recorte = 2131296432;
        public static int servidor = 2131296435;
        public static int siguiente = 2131296436;
        public static int tab_adultos = 2131296441;
        public static int tab_cine = 2131296442;
        public static int tab_favoritos = 2131296443;
        public static int tab_inicio = 2131296444;
        public static int tab_series = 2131296445;
        public static int tab_vivo = 2131296446;
        public static int titulo = 2131296465;
        public static int toque = 2131296466;
        public static int usuario = 2131296467;
        public static int vacio = 2131296468;
        public static int version = 2131296469;
        public static int video = 2131296470;
        public static int volver = 2131296476;

        private id() {}
    }

    public static final class layout {
        public static int activity_login = 2131427328;
        public static int activity_player = 2131427329;
        public static int activity_series = 2131427330;
        public static int buscador = 2131427331;
        public static int contenido = 2131427332;
        public static int item_canal = 2131427344;
        public static int item_categoria = 2131427345;
        public static int item_poster = 2131427346;
        public static int main_ancho = 2131427347;
        public static int main_angosto = 2131427348;
        public static int pestanas = 2131427364;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;

        private mipmap() {}
    }

    public static final class style {
        public static int AppTheme = 2131689472;
        public static int Insignia = 2131689505;
        public static int Pastilla = 2131689506;
        public static int Pestana = 2131689507;
        public static int Pie = 2131689508;
        public static int Seccion = 2131689509;

        private style() {}
    }

    public static final class xml {
        public static int rutas = 2131820544;

        private xml() {}
    }
}
