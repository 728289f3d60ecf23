/*
 * Keeps the template catalog as one JSON list inside a single encrypted file. Reading decrypts and
 * parses the whole file. Saving reloads the full list, drops any entry with the same id, appends
 * the given template, and encrypts the whole list back over the file, so ids stay unique in the
 * catalog. A file that exists but can't be read is left untouched and the save fails.
 */
package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.PlantillaDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlantillaRepository {

    private final File archivoCatalogo;
    private final ObjectMapper mapper;
    private final EncryptionService encryptionService;
    // Queda en true si la última lectura falló con el archivo presente, para no sobrescribirlo.
    private boolean lecturaFallida;

    public PlantillaRepository() {
        // This is a relative path, resolved against the process working directory.
        this.archivoCatalogo = new File("data/plantillas_catalogo.enc");
        this.mapper = new ObjectMapper();
        this.encryptionService = new EncryptionService();
    }

    /**
     * Recupera todas las plantillas registradas en el catálogo encriptado.
     * Si el archivo no existe, retorna una lista vacía de forma segura.
     *
     * @return Lista de objetos PlantillaDTO desencriptados.
     */
    public List<PlantillaDTO> obtenerTodas() {
        lecturaFallida = false;
        if (!archivoCatalogo.exists()) {
            return new ArrayList<>();
        }
        try {
            // Both decryption and JSON parsing errors fall into the catch and return an empty
            // list, the same result as a missing file; only lecturaFallida tells them apart.
            String jsonDesencriptado = encryptionService.desencriptarArchivo(archivoCatalogo);
            return mapper.readValue(jsonDesencriptado, new TypeReference<List<PlantillaDTO>>(){});
        } catch (Exception e) {
            System.err.println("❌ Error al cargar catálogo de plantillas con EnigmaReload: " + e.getMessage());
            lecturaFallida = true;
            return new ArrayList<>();
        }
    }

    /**
     * Actualiza la plantilla existente por ID o la añade si es nueva, guardándose encriptada.
     *
     * @param plantilla El objeto PlantillaDTO a guardar en el catálogo.
     * @return true si se encriptó y guardó en disco de manera correcta.
     */
    public boolean guardarPlantilla(PlantillaDTO plantilla) {
        List<PlantillaDTO> lista = obtenerTodas();
        // Un catálogo que no se pudo leer se conserva: guardar dejaría solo la nueva plantilla.
        if (lecturaFallida) {
            return false;
        }
        
        // Eliminar la versión anterior si existe el mismo ID para evitar duplicados
        lista.removeIf(p -> p.getId().equals(plantilla.getId()));
        
        // A replaced template moves to the end of the list. Saving id 2 into [1, 2, 3] gives [1,
        // 3, 2].
        lista.add(plantilla);
        
        try {
            String jsonTexto = mapper.writeValueAsString(lista);
            // The complete list is re-encrypted on every save, so only the last written catalog
            // survives on disk.
            encryptionService.guardarEncriptado(archivoCatalogo, jsonTexto);
            return true;
        } catch (Exception e) {
            System.err.println("❌ Error al guardar plantilla en el catálogo: " + e.getMessage());
            return false;
        }
    }
}
