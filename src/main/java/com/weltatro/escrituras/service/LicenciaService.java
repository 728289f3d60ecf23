/*
 * The trial-period check run at start. On the first start it stores today's date, encrypted, in
 * data/licencia.enc; on each later start it compares today with that date. When the period is over,
 * or the file cannot be read or written, it shows an error alert and ends the program.
 */
package com.weltatro.escrituras.service;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javafx.scene.control.Alert;

/**
 * Control del periodo de prueba de la aplicación.
 */
public class LicenciaService {

    static final int DIAS_PRUEBA = 30;

    private final File archivoLicencia = new File("data/licencia.enc");
    private final EncryptionService encryptionService = new EncryptionService();

    /**
     * Verifica el periodo de prueba; si terminó o no puede comprobarse, avisa y cierra el programa.
     */
    public void verificarEstadoPrueba() {
        String error = obtenerErrorPrueba();
        if (error != null) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Periodo de prueba");
            alert.setHeaderText(null);
            alert.setContentText(error);
            alert.showAndWait();
            System.exit(1);
        }
    }

    /**
     * @return null si el periodo de prueba sigue vigente; si no, el motivo del rechazo.
     */
    String obtenerErrorPrueba() {
        LocalDate hoy = LocalDate.now();
        try {
            if (!archivoLicencia.exists()) {
                encryptionService.guardarEncriptado(archivoLicencia, hoy.toString());
                return null;
            }
            LocalDate inicio = LocalDate.parse(encryptionService.desencriptarArchivo(archivoLicencia));
            if (ChronoUnit.DAYS.between(inicio, hoy) < DIAS_PRUEBA) {
                return null;
            }
            return "El periodo de prueba de " + DIAS_PRUEBA + " días ha finalizado.";
        } catch (Exception e) {
            return "No se pudo verificar el periodo de prueba: " + e.getMessage();
        }
    }
}
