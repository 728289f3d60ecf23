/*
 * Tests the encrypted local stores through the real files under data/, relative to the working
 * directory: the catalogue and the history must read back what was saved, keep plain text out of
 * the file and refuse to overwrite a file they could not read. It also checks that EnigmaReload
 * rejects a wrong key or altered text, and that a person found by cédula fills the name field
 * through AutoFillService.
 */
package com.weltatro.escrituras.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltatro.escrituras.PruebasUtil;
import com.weltatro.escrituras.model.HistorialRegistroDTO;
import com.weltatro.escrituras.model.PersonaDTO;
import com.weltatro.escrituras.model.PlantillaDTO;
import com.weltatro.escrituras.util.EnigmaReload;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.control.TextField;
import org.junit.jupiter.api.Test;

class DatosLocalesTest {

    /**
     * These files are shared with other tests, so each test deletes the one it uses before
     * starting.
     */
    private final File catalogo = new File("data/plantillas_catalogo.enc");
    private final File historial = new File("data/historial_escrituras.enc");

    @Test
    void catalogoSeRegistraEncriptadoYSeLee() throws Exception {
        Files.deleteIfExists(catalogo.toPath());
        PlantillaRepository repo = new PlantillaRepository();
        assertTrue(repo.guardarPlantilla(new PlantillaDTO("1", "Poder General", "Poderes", "/p.docx", Set.of("NOMBRE_PODERDANTE"))));
        assertTrue(repo.guardarPlantilla(new PlantillaDTO("2", "Alquiler", "General", "/a.docx", Set.of())));

        // A new repository reads from the file, so this checks what was stored, in saving order.
        List<PlantillaDTO> leidas = new PlantillaRepository().obtenerTodas();
        assertEquals(List.of("Poder General", "Alquiler"), leidas.stream().map(PlantillaDTO::getNombre).toList());
        assertEquals(Set.of("NOMBRE_PODERDANTE"), leidas.get(0).getVariables());
        // The name must not appear in the file, only its cipher text.
        assertFalse(Files.readString(catalogo.toPath()).contains("Poder"));

        // Un catálogo que no se puede leer no se sobrescribe al guardar
        Files.writeString(catalogo.toPath(), "texto dañado");
        // After the file is damaged, saving must fail and leave the damaged text as it was.
        assertFalse(repo.guardarPlantilla(new PlantillaDTO("3", "Hipoteca", "General", "/h.docx", Set.of())));
        assertEquals("texto dañado", Files.readString(catalogo.toPath()));
    }

    @Test
    void historialMasRecientePrimeroYArchivoDanadoSeLeeVacioSinSobrescribirse() throws Exception {
        Files.deleteIfExists(historial.toPath());
        HistorialRepository repo = new HistorialRepository();
        repo.registrarEscritura(new HistorialRegistroDTO("a", "2026-01-01 10:00:00", "Poder", "Ana", "/a.docx", Map.of("NOMBRE_X", "Ana")));
        repo.registrarEscritura(new HistorialRegistroDTO("b", "2026-01-02 10:00:00", "Poder", "Luis", "/b.docx", null));
        // The later record, Luis, is expected first.
        assertEquals(List.of("Luis", "Ana"), repo.obtenerHistorial().stream().map(HistorialRegistroDTO::getClientePrincipal).toList());

        Files.writeString(historial.toPath(), "texto dañado");
        // A damaged history reads as an empty list instead of throwing, and the next registration
        // is refused.
        assertTrue(repo.obtenerHistorial().isEmpty());
        assertFalse(repo.registrarEscritura(new HistorialRegistroDTO("c", "2026-01-03 10:00:00", "Poder", "Eva", "/c.docx", null)));
        assertEquals("texto dañado", Files.readString(historial.toPath()));
    }

    @Test
    void enigmaFallaConClaveIncorrectaOTextoDanado() {
        String cifrado = new EnigmaReload(8746578493L).getEncriptado("Juan");
        // Another seed derives another SHA-256 key, so the GCM tag check fails.
        assertThrows(IllegalStateException.class, () -> new EnigmaReload(1L).getDesencriptado(cifrado));
        // Four extra Base64 characters in front shift every byte, so the IV taken from the start
        // is wrong and authentication fails.
        assertThrows(IllegalStateException.class, () -> new EnigmaReload(8746578493L).getDesencriptado("AAAA" + cifrado));
    }

    @Test
    void personaGuardadaSeEncuentraPorCedulaYAutocompletaElNombre() throws Exception {
        // The seed matches the one in AutoFillService, which decrypts the name before writing it.
        String nombreEncriptado = new EnigmaReload(8746578493L).getEncriptado("Juan Pérez");
        LocalPersonaRepository repo = new LocalPersonaRepository();
        // The identification is saved with spaces around it and searched with a trailing space, so
        // both steps are expected to trim it.
        assertTrue(repo.guardarPersona(new PersonaDTO(" 1712345678 ", nombreEncriptado)));

        PersonaDTO persona = repo.buscarPorIdentificacion("1712345678 ").orElseThrow();
        assertTrue(repo.buscarPorIdentificacion("999").isEmpty());

        String nombre = PruebasUtil.enHiloFx(() -> {
            // CEDULA_COMPRADOR is present but only NOMBRE_ plus the role is written.
            Map<String, TextField> campos = Map.of("NOMBRE_COMPRADOR", new TextField(), "CEDULA_COMPRADOR", new TextField());
            AutoFillService.autoCompletarPorRol("COMPRADOR", persona, campos);
            return campos.get("NOMBRE_COMPRADOR").getText();
        });
        assertEquals("Juan Pérez", nombre);
    }
}
