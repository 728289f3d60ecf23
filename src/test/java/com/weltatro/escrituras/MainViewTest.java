/*
 * Loads the main FXML view on the JavaFX thread with one template in the catalogue, then checks
 * that choosing it in the catalogue tab and pressing its load button returns to the generator tab
 * and fills the dynamic form. Private controller fields are read by reflection, so renaming those
 * fields breaks the test.
 */
package com.weltatro.escrituras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.weltatro.escrituras.controller.MainController;
import com.weltatro.escrituras.model.PlantillaDTO;
import com.weltatro.escrituras.service.PlantillaRepository;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Set;

import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TabPane;
import javafx.scene.layout.GridPane;
import org.junit.jupiter.api.Test;

class MainViewTest {

    /**
     * getDeclaredField looks only in the object's own class, not its superclasses; setAccessible
     * lets the test read private fields.
     */
    private static Object campo(Object objeto, String nombre) throws Exception {
        Field field = objeto.getClass().getDeclaredField(nombre);
        field.setAccessible(true);
        return field.get(objeto);
    }

    @Test
    void vistaPrincipalCargaPestanasYPasaPlantillaDelCatalogoAlGenerador() throws Exception {
        // The catalogue starts empty, so the template saved below is expected at list index 0.
        Files.deleteIfExists(new File("data/plantillas_catalogo.enc").toPath());
        // The .docx holds two placeholders, PRECIO in the table cell and NOMBRE_COMPRADOR in a
        // paragraph, while the template is saved with an empty variable set.
        File docx = PruebasUtil.crearDocx(Files.createTempFile("poder", ".docx").toFile(), "${PRECIO}",
                new String[] {"Comprador ${NOMBRE_COMPRADOR}"});
        new PlantillaRepository().guardarPlantilla(new PlantillaDTO("1", "Poder", "Poderes", docx.getPath(), Set.of()));

        // FXML loading and control events must run on the FX thread; enHiloFx waits up to 30
        // seconds and rethrows assertion failures here.
        PruebasUtil.enHiloFx(() -> {
            FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("/com/weltatro/escrituras/view/MainView.fxml"));
            TabPane tabs = loader.load();
            MainController main = loader.getController();
            assertEquals(3, tabs.getTabs().size());
            Object generador = campo(main, "templateManagerController");
            Object catalogo = campo(main, "historialViewController");
            assertNotNull(generador);
            assertNotNull(catalogo);

            // Elegir la plantilla en el catálogo y cargarla en el generador
            tabs.getSelectionModel().select(1);
            ((ListView<?>) campo(catalogo, "listPlantillas")).getSelectionModel().select(0);
            ((Button) campo(catalogo, "btnCargarPlantilla")).fire();
            // Loading is expected to switch to tab 0, the generator.
            assertEquals(0, tabs.getSelectionModel().getSelectedIndex());
            assertEquals(4, ((GridPane) campo(generador, "gridCamposDinamicos")).getChildren().size());
            return null;
        });
    }
}
