/*
 * Fills form fields from a person found in the local store. For a role such as COMPRADOR it writes
 * the person's decrypted name into the NOMBRE_COMPRADOR field, when the template has that field.
 */
package com.weltatro.escrituras.service;

import com.weltatro.escrituras.model.PersonaDTO;
import com.weltatro.escrituras.util.EnigmaReload;

import java.util.Map;

import javafx.scene.control.TextField;

/**
 * Autocompletado de los campos del formulario según el rol del compareciente.
 */
public class AutoFillService {

    private static final EnigmaReload ENIGMA = new EnigmaReload(8746578493L);

    public static void autoCompletarPorRol(String rol, PersonaDTO persona, Map<String, TextField> campos) {
        TextField campoNombre = campos.get("NOMBRE_" + rol);
        if (campoNombre != null && persona.getNombreCompleto() != null) {
            campoNombre.setText(ENIGMA.getDesencriptado(persona.getNombreCompleto()));
        }
    }
}
