/*
 * Keeps every recorded generation as a plain JSON list in data/metricas.json. Each record reloads
 * the list, appends the new metric stamped with now and writes the whole list back, unless the
 * file exists but can't be read, which is then left untouched. The totals per month are keyed
 * "yyyy-MM" in a TreeMap, so they come in chronological order.
 */
package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.DocumentMetric;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Servicio de registro y consulta de métricas de generación de documentos.
 */
public class MetricsService {

    private final File archivoMetricas = new File("data/metricas.json");
    private final ObjectMapper mapper = new ObjectMapper();
    // Queda en true si la última lectura falló con el archivo presente, para no sobrescribirlo.
    private boolean lecturaFallida;

    /**
     * Registra una generación (manual o por lote CSV) con la fecha y hora actual.
     */
    public void registrarGeneracion(String plantilla, int cantidadDocumentos, boolean esLote) {
        List<DocumentMetric> metricas = obtenerTodas();
        if (lecturaFallida) {
            return;
        }
        String fechaHora = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        metricas.add(new DocumentMetric(plantilla, fechaHora, cantidadDocumentos, esLote));
        try {
            archivoMetricas.getAbsoluteFile().getParentFile().mkdirs();
            mapper.writeValue(archivoMetricas, metricas);
        } catch (IOException e) {
            System.err.println("❌ Error al guardar las métricas: " + e.getMessage());
        }
    }

    public List<DocumentMetric> obtenerTodas() {
        lecturaFallida = false;
        if (!archivoMetricas.exists()) {
            return new ArrayList<>();
        }
        try {
            return mapper.readValue(archivoMetricas, new TypeReference<List<DocumentMetric>>(){});
        } catch (IOException e) {
            System.err.println("❌ Error al leer las métricas: " + e.getMessage());
            lecturaFallida = true;
            return new ArrayList<>();
        }
    }

    /**
     * Documentos generados por mes ("yyyy-MM"), en orden cronológico.
     */
    public Map<String, Integer> obtenerTotalesPorMes() {
        Map<String, Integer> totales = new TreeMap<>();
        for (DocumentMetric m : obtenerTodas()) {
            totales.merge(m.getFechaHora().substring(0, 7), m.getCantidadDocumentos(), Integer::sum);
        }
        return totales;
    }

    /**
     * Documentos generados por nombre de plantilla.
     */
    public Map<String, Integer> obtenerDistribucionPorPlantilla() {
        Map<String, Integer> distribucion = new LinkedHashMap<>();
        for (DocumentMetric m : obtenerTodas()) {
            distribucion.merge(m.getPlantilla(), m.getCantidadDocumentos(), Integer::sum);
        }
        return distribucion;
    }
}
