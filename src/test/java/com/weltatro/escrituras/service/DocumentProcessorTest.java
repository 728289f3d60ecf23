/*
 * Tests the Word template processor on a small template that plantilla() rebuilds in a temporary
 * folder. It covers listing marker names, filling them in while keeping run formatting, and
 * writing one document per CSV row. Output is read back as plain text through texto(). A missing
 * template must give an empty result or false rather than an exception.
 */
package com.weltatro.escrituras.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatro.escrituras.PruebasUtil;
import com.weltatro.escrituras.util.CsvReaderUtil;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DocumentProcessorTest {

    /**
     * JUnit injects a fresh folder for each test, so templates, CSVs and outputs from different
     * tests never collide.
     */
    @TempDir
    Path carpeta;

    private final DocumentProcessor processor = new DocumentProcessor();

    /** Plantilla con un marcador partido en dos runs y otros dentro de una celda de tabla (uno con Ñ). */
    private File plantilla() throws Exception {
        return PruebasUtil.crearDocx(carpeta.resolve("plantilla.docx").toFile(), "Precio: ${PRECIO}, año ${AÑO}",
                new String[] {"Comprador ${NOMBRE_COMPRADOR}, cédula ${CEDU", "LA_COMPRADOR}."},
                new String[] {"Firma ${NOMBRE_COMPRADOR}"});
    }

    /**
     * Joins paragraph and table text with newlines, and the expected strings in the tests rely on
     * that.
     */
    private static String texto(File docx) throws Exception {
        try (XWPFDocument documento = new XWPFDocument(new FileInputStream(docx));
             XWPFWordExtractor extractor = new XWPFWordExtractor(documento)) {
            return extractor.getText();
        }
    }

    @Test
    void extraeVariablesEnOrdenConRunsPartidosYTablas() throws Exception {
        // NOMBRE_COMPRADOR appears twice but is listed once, and the marker split across two runs
        // is still found as CEDULA_COMPRADOR.
        assertEquals(List.of("NOMBRE_COMPRADOR", "CEDULA_COMPRADOR", "PRECIO", "AÑO"), List.copyOf(processor.extraerVariables(plantilla())));
        assertTrue(processor.extraerVariables(new File(carpeta.toFile(), "no-existe.docx")).isEmpty());
    }

    @Test
    void generaEscrituraConLosValoresYConservaElFormato() throws Exception {
        File plantilla = plantilla();
        // Bolds the first run and saves the template over itself, so the output can show that
        // formatting survives substitution.
        try (XWPFDocument documento = new XWPFDocument(new FileInputStream(plantilla))) {
            documento.getParagraphs().get(0).getRuns().get(0).setBold(true);
            try (var out = Files.newOutputStream(plantilla.toPath())) {
                documento.write(out);
            }
        }
        File destino = carpeta.resolve("escritura.docx").toFile();
        Map<String, String> valores = Map.of("NOMBRE_COMPRADOR", "Ana Ruiz", "CEDULA_COMPRADOR", "1712345678", "PRECIO", "$ 100", "AÑO", "2026");

        assertTrue(processor.procesarYGuardar(plantilla, destino, valores));
        // The cedula marker split across runs must be replaced as a single marker.
        assertEquals("Comprador Ana Ruiz, cédula 1712345678.\nFirma Ana Ruiz\nPrecio: $ 100, año 2026", texto(destino).strip());
        try (XWPFDocument generado = new XWPFDocument(new FileInputStream(destino))) {
            assertTrue(generado.getParagraphs().get(0).getRuns().get(0).isBold());
        }
        assertFalse(processor.procesarYGuardar(new File(carpeta.toFile(), "no-existe.docx"), destino, valores));
    }

    @Test
    void loteCsvGeneraUnDocumentoPorFila() throws Exception {
        File csv = carpeta.resolve("datos.csv").toFile();
        // The leading byte order mark must not stay on the first header name, and the comma inside
        // the quotes must not split that field.
        Files.writeString(csv.toPath(), "\uFEFFNOMBRE_COMPRADOR,CEDULA_COMPRADOR,PRECIO\nAna,1,10\nLuis,2,20\n\"Paz, María\",3,30\n");
        List<Map<String, String>> registros = CsvReaderUtil.leerCsvComoRegistros(csv);
        assertEquals(Map.of("NOMBRE_COMPRADOR", "Paz, María", "CEDULA_COMPRADOR", "3", "PRECIO", "30"), registros.get(2));

        // Escritura_2 holds Luis, the second data row, which shows that file numbering starts at
        // 1.
        assertEquals(3, processor.procesarLotesCsv(plantilla(), carpeta.toFile(), registros, "Escritura"));
        assertTrue(texto(carpeta.resolve("Escritura_2.docx").toFile()).startsWith("Comprador Luis, cédula 2."));

        // An empty file yields no records.
        Files.writeString(csv.toPath(), "");
        assertTrue(CsvReaderUtil.leerCsvComoRegistros(csv).isEmpty());
    }
}
