/*
 * Reads and writes whole text files encrypted with EnigmaReload under the program's local key.
 * Writing creates the file's folder (data/) when it is missing. Errors are thrown to the caller.
 */
package com.weltatro.escrituras.service;

import com.weltatro.escrituras.util.EnigmaReload;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Servicio de lectura y escritura de archivos locales encriptados.
 */
public class EncryptionService {

    private final EnigmaReload enigma = new EnigmaReload(8746578493L);

    /**
     * Lee el archivo y devuelve su contenido desencriptado.
     */
    public String desencriptarArchivo(File archivo) throws IOException {
        return enigma.getDesencriptado(Files.readString(archivo.toPath(), StandardCharsets.UTF_8));
    }

    /**
     * Encripta el texto y lo escribe en el archivo, creando su carpeta si no existe.
     */
    public void guardarEncriptado(File archivo, String texto) throws IOException {
        File carpeta = archivo.getAbsoluteFile().getParentFile();
        if (carpeta != null) {
            Files.createDirectories(carpeta.toPath());
        }
        Files.writeString(archivo.toPath(), enigma.getEncriptado(texto), StandardCharsets.UTF_8);
    }
}
