/*
 * Checks the trial period against data/licencia.enc, relative to the working directory. Starting
 * with no file passes twice, a start date DIAS_PRUEBA days old fails, and a damaged file fails.
 * The file is removed afterwards.
 */
package com.weltatro.escrituras.service;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class LicenciaServiceTest {

    @Test
    void pruebaVigenteAlIniciarYRechazadaAlVencerOSiElArchivoEstaDanado() throws Exception {
        File archivo = new File("data/licencia.enc");
        Files.deleteIfExists(archivo.toPath());
        assertNull(new LicenciaService().obtenerErrorPrueba());
        assertNull(new LicenciaService().obtenerErrorPrueba());

        // Writes an encrypted start date exactly DIAS_PRUEBA days back, so reaching the limit day
        // already counts as expired.
        new EncryptionService().guardarEncriptado(archivo, LocalDate.now().minusDays(LicenciaService.DIAS_PRUEBA).toString());
        assertNotNull(new LicenciaService().obtenerErrorPrueba());

        Files.writeString(archivo.toPath(), "dañado");
        assertNotNull(new LicenciaService().obtenerErrorPrueba());
        Files.delete(archivo.toPath());
    }
}
