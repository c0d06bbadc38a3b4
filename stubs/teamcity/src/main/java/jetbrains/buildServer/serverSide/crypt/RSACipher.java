// Stand-in for TeamCity's API type jetbrains.buildServer.serverSide.crypt.RSACipher.
package jetbrains.buildServer.serverSide.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.HexFormat;

import javax.crypto.Cipher;

/**
 * Encrypts password fields between a settings page and the server: the page encrypts with the
 * server's public key, the server decrypts with its private key. The key pair lives as long as
 * this JVM, so encrypted values are only good within one server run.
 */
public final class RSACipher {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final KeyPair KEY_PAIR = createKeyPair();

    private RSACipher() {
    }

    /**
     * @return the hex of the public key that pages encrypt password fields with
     */
    public static String getHexEncodedPublicKey() {
        return HexFormat.of().formatHex(KEY_PAIR.getPublic().getEncoded());
    }

    /**
     * Encrypts as a page does before posting a password field; gives hex text.
     */
    public static String encryptDataForWeb(String data) {
        return HexFormat.of().formatHex(run(Cipher.ENCRYPT_MODE, data.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * @return the plain text, or null when the data is null or was not encrypted with this
     * server's key
     */
    public static String decryptWebRequestData(String encrypted) {
        if (encrypted == null) {
            return null;
        }
        try {
            return new String(run(Cipher.DECRYPT_MODE, HexFormat.of().parseHex(encrypted)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? KEY_PAIR.getPublic() : KEY_PAIR.getPrivate());
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("RSA " + (mode == Cipher.ENCRYPT_MODE ? "encryption" : "decryption")
                    + " failed: " + e.getMessage(), e);
        }
    }

    private static KeyPair createKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
