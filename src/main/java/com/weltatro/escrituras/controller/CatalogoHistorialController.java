/*
 * Backs the catalogue and history view. It lists registered Word templates with a category filter,
 * registers a new .docx template together with the variables extracted from it, and shows past
 * generations in a table. Templates and history come from PlantillaRepository and
 * HistorialRepository, and both are re-read in full on every reload. When a template is picked by
 * double click or the load button, it is handed to a Consumer set from outside through
 * setOnPlantillaSeleccionada. The file chosen for registration is kept in archivoSeleccionado
 * between the chooser handler and the register handler.
 */
package com.weltatro.escrituras.controller;

import com.weltatro.escrituras.model.HistorialRegistroDTO;
import com.weltatro.escrituras.model.PlantillaDTO;
import com.weltatro.escrituras.service.DocumentProcessor;
import com.weltatro.escrituras.service.HistorialRepository;
import com.weltatro.escrituras.service.PlantillaRepository;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseButton;
import javafx.stage.FileChooser;

/**
 * Controlador para la administración del catálogo de plantillas y consulta de historial.
 */
public class CatalogoHistorialController {

    // --- Componentes de Catálogo de Plantillas ---
    @FXML private ComboBox<String> cbCategoria;
    @FXML private ListView<PlantillaDTO> listPlantillas;
    @FXML private TextField txtNombrePlantilla;
    @FXML private Label lblRutaPlantilla;
    @FXML private Button btnCargarPlantilla;

    // --- Componentes de Historial de Ejecuciones ---
    @FXML private TableView<HistorialRegistroDTO> tableHistorial;
    @FXML private TableColumn<HistorialRegistroDTO, String> colFecha;
    @FXML private TableColumn<HistorialRegistroDTO, String> colPlantilla;
    @FXML private TableColumn<HistorialRegistroDTO, String> colCliente;
    @FXML private TableColumn<HistorialRegistroDTO, String> colRuta;

    private final PlantillaRepository plantillaRepo = new PlantillaRepository();
    private final HistorialRepository historialRepo = new HistorialRepository();
    private final DocumentProcessor documentProcessor = new DocumentProcessor();

    /**
     * Set by handleSeleccionarArchivo and cleared after a successful registration;
     * handleRegistrarPlantilla refuses to save while it is null.
     */
    private File archivoSeleccionado;
    /**
     * Stays null until setOnPlantillaSeleccionada is called; each call replaces the previous
     * listener.
     */
    private Consumer<PlantillaDTO> alSeleccionarPlantillaListener;

    /**
     * Runs once after FXML injection. The history columns, the category box and the list are used
     * here without null checks, so those fx:id fields must exist in the FXML; only the event
     * wiring tolerates missing nodes.
     */
    @FXML
    public void initialize() {
        configurarTablaHistorial();
        configurarEventosCatalogo();
        cargarCategorias();
        cargarCatalogo();
        cargarHistorial();
    }

    /**
     * Establece el listener que se disparará cuando el usuario haga doble clic en una plantilla
     * o pulse el botón de carga.
     */
    public void setOnPlantillaSeleccionada(Consumer<PlantillaDTO> listener) {
        this.alSeleccionarPlantillaListener = listener;
    }

    private void configurarEventosCatalogo() {
        // Eventos en ListView de Plantillas
        if (listPlantillas != null) {
            // Cells show only the template name. Empty rows and templates without a name render
            // blank, and the text is reset each time because cells are recycled.
            listPlantillas.setCellFactory(param -> new ListCell<PlantillaDTO>() {
                @Override
                protected void updateItem(PlantillaDTO item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty || item == null || item.getNombre() == null) {
                        setText(null);
                    } else {
                        setText(item.getNombre());
                    }
                }
            });
            listPlantillas.setOnMouseClicked(event -> {
                // Only a primary-button double click counts; a single click just changes the
                // selection.
                if (event.getButton() == MouseButton.PRIMARY) {
                    if (event.getClickCount() == 2) {
                        notificarPlantillaSeleccionada();
                    }
                }
            });
        }

        // Evento en Botón de Carga
        if (btnCargarPlantilla != null) {
            btnCargarPlantilla.setOnAction(e -> notificarPlantillaSeleccionada());
        }

        // Evento en ComboBox de Categoría
        if (cbCategoria != null) {
            cbCategoria.setOnAction(e -> filtrarPorCategoria());
        }
    }

    /**
     * With nothing selected nothing happens; with a selection but no listener, only a warning is
     * logged.
     */
    private void notificarPlantillaSeleccionada() {
        if (listPlantillas != null) {
            PlantillaDTO seleccionada = listPlantillas.getSelectionModel().getSelectedItem();
            if (seleccionada != null && alSeleccionarPlantillaListener != null) {
                System.out.println("✅ Plantilla seleccionada en catalogo: " + seleccionada.getNombre());
                alSeleccionarPlantillaListener.accept(seleccionada);
            } else if (seleccionada != null) {
                System.err.println("\u26a0\ufe0f\ufe0f No hay ningun listener configurado para recibir la plantilla.");
            }
        }
    }

    private void filtrarPorCategoria() {
        if (cbCategoria == null || listPlantillas == null) {
            return;
        }

        String categoria = cbCategoria.getValue();
        // Each filter change reloads the full list from the repository instead of filtering the
        // current items. Categories are compared ignoring case, so choosing Poderes keeps
        // templates whose category is poderes or PODERES. Templates with a null category are
        // dropped unless Todas is chosen.
        List<PlantillaDTO> todas = plantillaRepo.obtenerTodas();

        if (categoria == null || categoria.equalsIgnoreCase("Todas")) {
            listPlantillas.setItems(FXCollections.observableArrayList(todas));
        } else {
            List<PlantillaDTO> filtradas = todas.stream()
                    .filter(p -> p.getCategoria() != null && p.getCategoria().equalsIgnoreCase(categoria))
                    .collect(Collectors.toList());
            listPlantillas.setItems(FXCollections.observableArrayList(filtradas));
        }
    }

    private void configurarTablaHistorial() {
        // PropertyValueFactory finds a fechaHoraProperty method or a getFechaHora getter by
        // reflection, so these strings must match the DTO's property names.
        colFecha.setCellValueFactory(new PropertyValueFactory<>("fechaHora"));
        colPlantilla.setCellValueFactory(new PropertyValueFactory<>("nombrePlantilla"));
        colCliente.setCellValueFactory(new PropertyValueFactory<>("clientePrincipal"));
        colRuta.setCellValueFactory(new PropertyValueFactory<>("rutaArchivoGenerado"));
    }

    private void cargarCategorias() {
        // Todas is the value that shows every template; the other entries are matched against each
        // template's stored category text.
        cbCategoria.setItems(FXCollections.observableArrayList(
                "Todas",
                "Contratos de Alquiler",
                "Traspaso de Vehiculos",
                "Poderes",
                "Hipotecas / Prenda",
                "General"
        ));
    }

    @FXML
    private void handleSeleccionarArchivo() {
        FileChooser fc = new FileChooser();
        fc.getExtensionFilters().add(new FileChooser.ExtensionFilter("Archivos Word", "*.docx"));
        // Passing null opens the dialog without an owner window. On cancel it returns null, and
        // the earlier selection is kept.
        File f = fc.showOpenDialog(null);
        if (f != null) {
            this.archivoSeleccionado = f;
            lblRutaPlantilla.setText(f.getAbsolutePath());
            if (txtNombrePlantilla.getText().isBlank()) {
                // Fills the name only when the field is blank; for example, Poder_General.docx
                // becomes Poder_General.
                txtNombrePlantilla.setText(f.getName().replace(".docx", ""));
            }
        }
    }

    @FXML
    private void handleRegistrarPlantilla() {
        if (archivoSeleccionado == null || txtNombrePlantilla.getText().isBlank()) {
            mostrarAlerta("Atencion", "Debe seleccionar un archivo .docx y asignar un nombre.");
            return;
        }

        // Extraer variables para enlazar con el generador principal
        Set<String> vars = documentProcessor.extraerVariables(archivoSeleccionado);
        // With no category chosen, the template is stored under General; any chosen value, Todas
        // included, is stored as it is.
        String cat = cbCategoria.getValue() != null ? cbCategoria.getValue() : "General";

        // A new random id is generated on every registration, and the variable set extracted above
        // is stored with the template.
        PlantillaDTO dto = new PlantillaDTO(
                UUID.randomUUID().toString(),
                txtNombrePlantilla.getText().trim(),
                cat,
                archivoSeleccionado.getAbsolutePath(),
                vars
        );

        // The list is refreshed and the form cleared only when the repository reports success; on
        // failure the form keeps its values.
        if (plantillaRepo.guardarPlantilla(dto)) {
            filtrarPorCategoria();
            limpiarFormularioPlantilla();
        }
    }

    private void cargarCatalogo() {
        listPlantillas.setItems(FXCollections.observableArrayList(plantillaRepo.obtenerTodas()));
    }

    /**
     * Public so MainController can reload the table whenever the history tab is selected.
     */
    public void cargarHistorial() {
        tableHistorial.setItems(FXCollections.observableArrayList(historialRepo.obtenerHistorial()));
    }

    private void limpiarFormularioPlantilla() {
        archivoSeleccionado = null;
        txtNombrePlantilla.clear();
        lblRutaPlantilla.setText("No se ha seleccionado archivo.");
    }

    private void mostrarAlerta(String titulo, String msj) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(titulo);
        alert.setHeaderText(null);
        alert.setContentText(msj);
        alert.showAndWait();
    }
}
