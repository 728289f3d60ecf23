/*
 * The program's own cipher for its local data (the person store and the .enc files). It derives an
 * AES key from a long with SHA-256 and encrypts with AES-GCM under a random IV, which is stored in
 * front of the cipher text; the whole is returned as Base64 text. GCM authenticates the text, so a
 * wrong key or damaged text makes decryption fail with an IllegalStateException.
 */
package com.weltatro.escrituras.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado simétrico de textos con una clave derivada de un número largo.
 */
public class EnigmaReload {

    private static final String ALGORITMO = "AES/GCM/NoPadding";
    private static final int LONGITUD_IV = 12;
    private static final int BITS_ETIQUETA = 128;

    private final SecretKeySpec clave;
    private final SecureRandom aleatorio = new SecureRandom();

    public EnigmaReload(long semilla) {
        try {
            byte[] bytesSemilla = ByteBuffer.allocate(Long.BYTES).putLong(semilla).array();
            this.clave = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(bytesSemilla), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No se pudo derivar la clave de cifrado", e);
        }
    }

    /**
     * Encripta el texto y lo devuelve en Base64 (IV + texto cifrado).
     */
    public String getEncriptado(String texto) {
        try {
            byte[] iv = new byte[LONGITUD_IV];
            aleatorio.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(ALGORITMO);
            cipher.init(Cipher.ENCRYPT_MODE, clave, new GCMParameterSpec(BITS_ETIQUETA, iv));
            byte[] cifrado = cipher.doFinal(texto.getBytes(StandardCharsets.UTF_8));
            byte[] datos = ByteBuffer.allocate(iv.length + cifrado.length).put(iv).put(cifrado).array();
            return Base64.getEncoder().encodeToString(datos);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No se pudo encriptar el texto", e);
        }
    }

    /**
     * Desencripta un texto producido por getEncriptado con la misma clave.
     */
    public String getDesencriptado(String textoEncriptado) {
        try {
            byte[] datos = Base64.getDecoder().decode(textoEncriptado.trim());
            Cipher cipher = Cipher.getInstance(ALGORITMO);
            cipher.init(Cipher.DECRYPT_MODE, clave, new GCMParameterSpec(BITS_ETIQUETA, datos, 0, LONGITUD_IV));
            return new String(cipher.doFinal(datos, LONGITUD_IV, datos.length - LONGITUD_IV), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("Texto encriptado dañado o clave incorrecta", e);
        }
    }
}
