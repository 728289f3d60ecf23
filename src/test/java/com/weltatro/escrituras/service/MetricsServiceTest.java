/*
 * Checks that generation metrics persist in data/metricas.json and are totalled correctly. Two
 * records are seeded out of chronological order, a third is added through the service, and a fresh
 * instance rereads the file. It also confirms that a file which cannot be parsed is left untouched
 * when a new generation is recorded.
 */
package com.weltatro.escrituras.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.YearMonth;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MetricsServiceTest {

    @Test
    void registraGeneracionesYTotalizaPorMesEnOrdenCronologico() throws Exception {
        File archivo = new File("data/metricas.json");
        archivo.getParentFile().mkdirs();
        Files.writeString(archivo.toPath(), "[{\"plantilla\":\"Poder\",\"fechaHora\":\"2024-05-02 10:00:00\",\"cantidadDocumentos\":2,\"esLote\":false},"
                + "{\"plantilla\":\"Alquiler\",\"fechaHora\":\"2023-01-09 10:00:00\",\"cantidadDocumentos\":1,\"esLote\":false}]");

        MetricsService service = new MetricsService();
        service.registrarGeneracion("Poder", 3, true);

        MetricsService releida = new MetricsService();
        // The new record comes third, after the two seeded ones, and keeps its batch flag.
        assertTrue(releida.obtenerTodas().get(2).isEsLote());
        assertEquals(List.of("2023-01", "2024-05", YearMonth.now().toString()), List.copyOf(releida.obtenerTotalesPorMes().keySet()));
        // Monthly totals add up cantidadDocumentos rather than counting records.
        assertEquals(List.of(1, 2, 3), List.copyOf(releida.obtenerTotalesPorMes().values()));
        // Poder adds its seeded 2 to the new 3.
        assertEquals(Map.of("Poder", 5, "Alquiler", 1), releida.obtenerDistribucionPorPlantilla());

        // Un archivo de métricas que no se puede leer no se sobrescribe
        Files.writeString(archivo.toPath(), "[{dañado");
        releida.registrarGeneracion("Poder", 1, false);
        assertEquals("[{dañado", Files.readString(archivo.toPath()));
    }
}
