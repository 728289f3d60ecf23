/*
 * Stores each person's data as its own indented JSON file under data/personas/, named after the
 * trimmed identification number. Saving the same number again replaces the earlier file, and a
 * lookup reads it back. The constructor creates the folder first. Both save and lookup build the
 * path the same way, from the trimmed identification, which is what lets a saved record be found
 * later.
 */
package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.PersonaDTO;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * Repositorio de persistencia local para guardar datos completos de personas
 * en archivos JSON individuales basados en su número de identificación (cédula).
 */
public class LocalPersonaRepository {

    /**
     * This path is relative to the working directory. The trailing slash lets a file name be
     * appended by plain concatenation.
     */
    private static final String DIRECTORIO_BASE = "data/personas/";
    private final ObjectMapper objectMapper;

    public LocalPersonaRepository() {
        this.objectMapper = new ObjectMapper();
        this.objectMapper.enable(SerializationFeature.INDENT_OUTPUT); // Escritura bonita en disco
        // Runs once per instance. If creating the folder fails, only a message is printed, and
        // later saves into the missing folder end in the IOException branch of guardarPersona and
        // return false.
        crearDirectorioSiNoExiste();
    }

    /**
     * Crea la carpeta local `data/personas/` si no existe.
     */
    private void crearDirectorioSiNoExiste() {
        try {
            Path path = Paths.get(DIRECTORIO_BASE);
            if (!Files.exists(path)) {
                Files.createDirectories(path);
            }
        } catch (IOException e) {
            System.err.println("❌ No se pudo crear la carpeta de almacenamiento local: " + e.getMessage());
        }
    }

    /**
     * Guarda o actualiza los datos de una persona en un archivo JSON en disco.
     * 
     * @param persona Objeto PersonaDTO con los datos completos.
     * @return true si se guardó con éxito, false caso contrario.
     */
    public boolean guardarPersona(PersonaDTO persona) {
        // A null or blank identification returns false before touching the disk, since a blank one
        // would otherwise produce the file name data/personas/.json.
        if (persona == null || persona.getIdentificacion() == null || persona.getIdentificacion().isBlank()) {
            return false;
        }

        // Trimming maps " 123 " and "123" to the same file, data/personas/123.json.
        String fileName = DIRECTORIO_BASE + persona.getIdentificacion().trim() + ".json";
        File file = new File(fileName);

        try {
            // Any existing file for the same identification is overwritten, so this call serves as
            // both insert and update.
            objectMapper.writeValue(file, persona);
            System.out.println("💾 Persona serializada correctamente en: " + file.getAbsolutePath());
            return true;
        } catch (IOException e) {
            System.err.println("❌ Error al serializar los datos de la persona: " + e.getMessage());
            return false;
        }
    }

    /**
     * Busca y carga los datos completos de una persona de disco dado su número de identificación.
     * 
     * @param identificacion La cédula o RUC del compareciente.
     * @return Optional con el PersonaDTO poblado si existe, o empty si no existe registro local.
     */
    public Optional<PersonaDTO> buscarPorIdentificacion(String identificacion) {
        if (identificacion == null || identificacion.isBlank()) {
            return Optional.empty();
        }

        // Must build the path exactly as guardarPersona does, or saved records would not be found.
        String fileName = DIRECTORIO_BASE + identificacion.trim() + ".json";
        File file = new File(fileName);

        if (!file.exists()) {
            System.out.println("ℹ️ No se encontró ningún registro local para la cédula: " + identificacion);
            return Optional.empty();
        }

        try {
            PersonaDTO persona = objectMapper.readValue(file, PersonaDTO.class);
            return Optional.of(persona);
        } catch (IOException e) {
            // Malformed or incompatible JSON is reported here and then treated the same as a
            // missing record.
            System.err.println("❌ Error al deserializar el archivo JSON: " + e.getMessage());
            return Optional.empty();
        }
    }
}
