/*
 * Keeps a history of generated deeds as one JSON list held in a single encrypted file. Reading
 * decrypts and parses the whole file. Adding an entry reloads the full list, puts the new record
 * first, then serializes and encrypts the entire list back over the same file; a file that exists
 * but can't be read is left untouched and the entry is not added.
 */
package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.HistorialRegistroDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistorialRepository {

    private final File archivoHistorial;
    private final ObjectMapper mapper;
    private final EncryptionService encryptionService;
    // Queda en true si la última lectura falló con el archivo presente, para no sobrescribirlo.
    private boolean lecturaFallida;

    public HistorialRepository() {
        // This is a relative path, so it resolves against the process working directory.
        this.archivoHistorial = new File("data/historial_escrituras.enc");
        this.mapper = new ObjectMapper();
        this.encryptionService = new EncryptionService();
    }

    /**
     * Obtiene el historial de escrituras desencriptado.
     * Si el archivo no existe o falla el desencriptado, devuelve una lista vacía.
     *
     * @return Lista de objetos HistorialRegistroDTO cargados en memoria.
     */
    public List<HistorialRegistroDTO> obtenerHistorial() {
        lecturaFallida = false;
        if (!archivoHistorial.exists()) {
            return new ArrayList<>();
        }
        try {
            // Any failure in decryption or JSON parsing lands in the catch and yields an empty
            // list, the same result as a missing file; only lecturaFallida tells them apart.
            String jsonDesencriptado = encryptionService.desencriptarArchivo(archivoHistorial);
            return mapper.readValue(jsonDesencriptado, new TypeReference<List<HistorialRegistroDTO>>(){});
        } catch (Exception e) {
            System.err.println("❌ Error al cargar el historial con EnigmaReload: " + e.getMessage());
            lecturaFallida = true;
            return new ArrayList<>();
        }
    }

    /**
     * Agrega un nuevo documento generado al inicio del historial local (encriptado).
     * 
     * @param registro El registro de la nueva escritura generada.
     * @return true si se guardó de forma segura, false caso contrario.
     */
    public boolean registrarEscritura(HistorialRegistroDTO registro) {
        List<HistorialRegistroDTO> historial = obtenerHistorial();
        // Un archivo que no se pudo leer se conserva: guardar dejaría solo el nuevo registro.
        if (lecturaFallida) {
            return false;
        }
        // Index 0 keeps the newest entry first. With [B, A] stored, registering C writes [C, B,
        // A].
        historial.add(0, registro); // Insertar al inicio (más reciente arriba)
        
        try {
            String jsonTexto = mapper.writeValueAsString(historial);
            // The whole list is rewritten on every call, so the cost of one insert grows with the
            // history's size.
            encryptionService.guardarEncriptado(archivoHistorial, jsonTexto);
            return true;
        } catch (Exception e) {
            System.err.println("❌ Error al guardar en el historial: " + e.getMessage());
            return false;
        }
    }
}
