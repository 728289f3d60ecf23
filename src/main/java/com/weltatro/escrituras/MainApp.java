/*
 * Starts the JavaFX application. It first runs the trial licence check, then picks the locale from
 * the pais and lenguaje system properties or falls back to es-AR, and makes that locale the JVM
 * default. It then loads the main FXML view into a 950×700 window. Failures while loading the view
 * are printed to standard error, and the stage is left unshown.
 */
package com.weltatro.escrituras;

import com.weltatro.escrituras.service.LicenciaService;

import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Punto de entrada principal de la aplicación de automatización de escrituras legales.
 * Incorpora la carga de internacionalización de acuerdo con la configuración de usuario.
 */
public class MainApp extends Application {

    @Override
    public void start(Stage stage) {
        
        // --- INICIALIZAR SERVICIO DE LICENCIAS ---
        // Verifica el estado del periodo de prueba al abrir el programa.
        LicenciaService licenciaService = new LicenciaService();
        licenciaService.verificarEstadoPrueba();
        
        // --- CONFIGURACIÓN DE LENGUAJE Y REGIÓN ---
        String pais = System.getProperty("pais");
        String lenguaje = System.getProperty("lenguaje");
        
        // Both properties must be non-empty to be used; if only one is set, the default is taken.
        // For example, -Dlenguaje=en -Dpais=US gives en-US. A malformed value makes Locale.Builder
        // throw IllformedLocaleException, and this happens before the try block below.
        Locale nuevoLocale;
        
        // Si se han definido el país y el idioma mediante propiedades del sistema (parámetros -D)
        if (pais != null && !pais.equals("") && 
            lenguaje != null && !lenguaje.equals("")) {
            
            nuevoLocale = new Locale.Builder()
                .setLanguage(lenguaje)
                .setRegion(pais)
                .build();
        } else {
            // Valor por defecto: Español de Argentina (es-AR)
            nuevoLocale = new Locale.Builder()
                .setLanguage("es")
                .setRegion("AR")
                .build();
        }

        // Establecemos el Locale de forma global para la ejecución de la JVM
        Locale.setDefault(nuevoLocale);
        
        // Cargamos la configuración regional en memoria
        // ResourceBundle busca automáticamente "messages.properties", "messages_es.properties", etc.
        ResourceBundle.getBundle("messages", nuevoLocale);
        
        try {
            // Localizar vista FXML principal de la aplicación
            URL fxmlUrl = getClass().getResource("/com/weltatro/escrituras/view/MainView.fxml");
            
            // getResource returns null when the path is not on the classpath; the method then
            // returns without showing the stage.
            if (fxmlUrl == null) {
                System.err.println("❌ ERROR: No se encontró el archivo FXML principal /com/weltatro/escrituras/view/MainView.fxml");
                return;
            }
            
            FXMLLoader fxmlLoader = new FXMLLoader(fxmlUrl);
            // Loading also creates the controllers declared in the FXML, so their initialize
            // methods run during this call, before the stage is shown.
            Scene scene = new Scene(fxmlLoader.<Parent>load(), 950, 700);
            
            stage.setTitle("Sistema de Automatización de Escrituras Legales");
            stage.setScene(scene);
            stage.show();
            
        } catch (Exception e) {
            System.err.println("❌ EXCEPCIÓN AL INICIAR LA APLICACIÓN:");
            e.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // launch creates the Application instance and calls start on the JavaFX application
        // thread.
        launch(args);
    }
}
