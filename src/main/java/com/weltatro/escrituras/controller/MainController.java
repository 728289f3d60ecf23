/*
 * Connects the main window's tabs. When the history tab is selected, it reloads the catalogue
 * controller's history and registers a callback. That callback passes the chosen template to the
 * generator controller and switches to the generator tab. The metrics tab is built in code and
 * appended to the tab pane.
 */
package com.weltatro.escrituras.controller;

import com.weltatro.escrituras.model.PlantillaDTO;
import com.weltatro.escrituras.service.MetricsService;
import com.weltatro.escrituras.ui.MetricsView;

import javafx.fxml.FXML;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * Controlador principal que gestiona las pestañas y coordina la comunicación entre vistas.
 */
public class MainController {

    @FXML private TabPane mainTabPane;
    @FXML private Tab tabHistorial;
    @FXML private Tab tabTemplateManager;

    // Sub-controlador del Catálogo de Plantillas e Historial
    @FXML private CatalogoHistorialController historialViewController;

    // Sub-controlador del Generador Principal de Escrituras
    @FXML private TemplateManagerController templateManagerController;

    @FXML
    public void initialize() {
        if (tabHistorial != null) {
            // Fires on each change of selection. Every switch to the tab reloads the history and
            // sets the callback again, replacing the previous one.
            tabHistorial.selectedProperty().addListener((obs, wasSelected, isNowSelected) -> {
                if (isNowSelected && historialViewController != null) {
                    historialViewController.cargarHistorial();
                    historialViewController.setOnPlantillaSeleccionada(this::alSeleccionarPlantilla);
                }
            });
        }

        // 📊 Creación e inyección de la pestaña de métricas y estadísticas
        Tab tabMetricas = new Tab("Métricas & Estadísticas");
        tabMetricas.setContent(new MetricsView(new MetricsService()));
        // Added after the tabs declared in the FXML, so it appears last.
        mainTabPane.getTabs().add(tabMetricas);
    }

    /**
     * Coordina la carga de una plantilla seleccionada en el catálogo hacia el generador principal.
     */
    private void alSeleccionarPlantilla(PlantillaDTO plantilla) {
        if (plantilla == null) {
            return;
        }
        
        System.out.println("🔄 Transferiendo plantilla al generador: " + plantilla.getNombre());

        // 1. Enviar la información de la plantilla al sub-formulario del generador
        if (templateManagerController != null) {
            // If the generator controller was not injected, the transfer is skipped, but the tab
            // still switches when both tab fields exist.
            templateManagerController.cargarPlantillaDTO(plantilla);
        }

        // 2. Forzar el cambio de pestaña a la vista del generador
        if (mainTabPane != null && tabTemplateManager != null) {
            mainTabPane.getSelectionModel().select(tabTemplateManager);
        }
    }
}
