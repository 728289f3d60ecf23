/*
 * Reads a UTF-8 CSV file whose first row holds the variable names. Each further row becomes a map
 * from header name to value, in column order. A leading byte order mark is skipped so that it does
 * not end up in the first header name. An empty file gives an empty list.
 */
package com.weltatro.escrituras.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 * Lectura de archivos CSV como registros de variables para la generación masiva.
 */
public class CsvReaderUtil {

    public static List<Map<String, String>> leerCsvComoRegistros(File csv) throws IOException {
        List<Map<String, String>> registros = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(csv.toPath(), StandardCharsets.UTF_8)) {
            // Saltar el BOM de UTF-8 si el archivo lo tiene
            reader.mark(1);
            if (reader.read() != '\uFEFF') {
                reader.reset();
            }
            CSVFormat formato = CSVFormat.DEFAULT.builder().setHeader().setSkipHeaderRecord(true).setTrim(true).get();
            try (CSVParser parser = CSVParser.parse(reader, formato)) {
                for (CSVRecord registro : parser) {
                    registros.add(registro.toMap());
                }
            }
        }
        return registros;
    }
}
