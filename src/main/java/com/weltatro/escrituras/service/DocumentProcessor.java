/*
 * Finds and replaces ${VARIABLE} placeholders in Word (.docx) documents with Apache POI. It walks
 * the body paragraphs and the paragraphs of table cells (nested tables too). A placeholder may be
 * split over several runs, so each paragraph is searched on the joined text of its runs; the value
 * is written into the run where the placeholder starts, which keeps that run's formatting, and the
 * rest of the placeholder is removed from the following runs.
 */
package com.weltatro.escrituras.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

/**
 * Procesador de plantillas Word: extracción de variables y generación de escrituras.
 */
public class DocumentProcessor {

    // Con UNICODE_CHARACTER_CLASS, \w también acepta letras como Ñ o Í (${AÑO}, ${DÍA})
    private static final Pattern PATRON_VARIABLE = Pattern.compile("\\$\\{(\\w+)\\}", Pattern.UNICODE_CHARACTER_CLASS);

    /**
     * Devuelve las variables ${VARIABLE} del documento, sin repetir y en orden de aparición.
     * Si el archivo no puede leerse, devuelve un conjunto vacío.
     */
    public Set<String> extraerVariables(File docx) {
        Set<String> variables = new LinkedHashSet<>();
        try (FileInputStream in = new FileInputStream(docx); XWPFDocument documento = new XWPFDocument(in)) {
            for (XWPFParagraph parrafo : obtenerParrafos(documento.getBodyElements())) {
                Matcher matcher = PATRON_VARIABLE.matcher(textoDeRuns(parrafo.getRuns()));
                while (matcher.find()) {
                    variables.add(matcher.group(1));
                }
            }
        } catch (Exception e) {
            System.err.println("❌ No se pudo leer la plantilla " + docx + ": " + e.getMessage());
        }
        return variables;
    }

    /**
     * Escribe en destino una copia de la plantilla con cada ${VARIABLE} reemplazada por su valor.
     *
     * @return true si el documento se escribió, false si ocurrió un error.
     */
    public boolean procesarYGuardar(File plantilla, File destino, Map<String, String> valores) {
        try (FileInputStream in = new FileInputStream(plantilla); XWPFDocument documento = new XWPFDocument(in)) {
            for (XWPFParagraph parrafo : obtenerParrafos(documento.getBodyElements())) {
                reemplazarEnParrafo(parrafo.getRuns(), valores);
            }
            try (FileOutputStream out = new FileOutputStream(destino)) {
                documento.write(out);
            }
            return true;
        } catch (Exception e) {
            System.err.println("❌ Error al generar el documento " + destino + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Genera un documento por registro en la carpeta de salida (prefijo_1.docx, prefijo_2.docx...).
     *
     * @return la cantidad de documentos escritos.
     */
    public int procesarLotesCsv(File plantilla, File carpetaSalida, List<Map<String, String>> registros, String prefijo) {
        int generados = 0;
        for (int i = 0; i < registros.size(); i++) {
            File destino = new File(carpetaSalida, prefijo + "_" + (i + 1) + ".docx");
            if (procesarYGuardar(plantilla, destino, registros.get(i))) {
                generados++;
            }
        }
        return generados;
    }

    private List<XWPFParagraph> obtenerParrafos(List<IBodyElement> elementos) {
        List<XWPFParagraph> parrafos = new ArrayList<>();
        for (IBodyElement elemento : elementos) {
            if (elemento instanceof XWPFParagraph parrafo) {
                parrafos.add(parrafo);
            } else if (elemento instanceof XWPFTable tabla) {
                for (XWPFTableRow fila : tabla.getRows()) {
                    for (XWPFTableCell celda : fila.getTableCells()) {
                        parrafos.addAll(obtenerParrafos(celda.getBodyElements()));
                    }
                }
            }
        }
        return parrafos;
    }

    private String textoDeRun(XWPFRun run) {
        String texto = run.getText(0);
        return texto != null ? texto : "";
    }

    private String textoDeRuns(List<XWPFRun> runs) {
        StringBuilder texto = new StringBuilder();
        for (XWPFRun run : runs) {
            texto.append(textoDeRun(run));
        }
        return texto.toString();
    }

    private void reemplazarEnParrafo(List<XWPFRun> runs, Map<String, String> valores) {
        List<MatchResult> coincidencias = PATRON_VARIABLE.matcher(textoDeRuns(runs)).results().toList();
        // De la última a la primera, para que las posiciones de las anteriores sigan valiendo
        for (int i = coincidencias.size() - 1; i >= 0; i--) {
            MatchResult coincidencia = coincidencias.get(i);
            String valor = valores.get(coincidencia.group(1));
            if (valor != null) {
                reemplazarRango(runs, coincidencia.start(), coincidencia.end(), valor);
            }
        }
    }

    /**
     * Reemplaza los caracteres [inicio, fin) del texto unido de los runs por el valor.
     */
    private void reemplazarRango(List<XWPFRun> runs, int inicio, int fin, String valor) {
        int posicion = 0;
        boolean valorEscrito = false;
        for (XWPFRun run : runs) {
            String texto = textoDeRun(run);
            int desde = posicion;
            posicion += texto.length();
            if (posicion <= inicio || desde >= fin) {
                continue;
            }
            String antes = texto.substring(0, Math.max(inicio - desde, 0));
            String despues = texto.substring(Math.min(fin - desde, texto.length()));
            run.setText(antes + (valorEscrito ? "" : valor) + despues, 0);
            valorEscrito = true;
        }
    }
}
