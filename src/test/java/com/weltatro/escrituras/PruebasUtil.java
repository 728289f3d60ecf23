/*
 * Test helpers: start the JavaFX toolkit once, run code on its thread and wait for the result, and
 * write a small .docx whose paragraphs are given as lists of runs.
 */
package com.weltatro.escrituras;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public final class PruebasUtil {

    private PruebasUtil() {
    }

    public static <T> T enHiloFx(Callable<T> tarea) throws Exception {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException yaIniciado) {
            // El toolkit ya estaba iniciado por otra prueba
        }
        CompletableFuture<T> resultado = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                resultado.complete(tarea.call());
            } catch (Throwable t) {
                resultado.completeExceptionally(t);
            }
        });
        return resultado.get(30, TimeUnit.SECONDS);
    }

    /** Cada párrafo es un arreglo de runs; una tabla de una celda se agrega con el texto dado. */
    public static File crearDocx(File archivo, String textoCeldaTabla, String[]... parrafos) throws Exception {
        try (XWPFDocument documento = new XWPFDocument(); FileOutputStream out = new FileOutputStream(archivo)) {
            for (String[] runs : parrafos) {
                var parrafo = documento.createParagraph();
                for (String texto : runs) {
                    parrafo.createRun().setText(texto);
                }
            }
            if (textoCeldaTabla != null) {
                documento.createTable(1, 1).getRow(0).getCell(0).setText(textoCeldaTabla);
            }
            documento.write(out);
        }
        return archivo;
    }
}
