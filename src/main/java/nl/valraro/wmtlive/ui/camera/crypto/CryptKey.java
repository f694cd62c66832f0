package nl.valraro.wmtlive.ui.camera.crypto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The bonding server's public RSA key (X.509, DER), read from the key file. It encrypts the key
 * exchange block, which only the server can read.
 */
public class CryptKey {
    private final PublicKey mKey;

    public CryptKey(InputStream keyFile) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int count; (count = keyFile.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, count);
        }
        keyFile.close();
        mKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes.toByteArray()));
    }

    /**
     * Encrypts len bytes of src from off into dst and returns the number of bytes written.
     */
    public int encrypt(byte[] src, int off, int len, byte[] dst) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, mKey);
            return cipher.doFinal(src, off, len, dst, 0);
        } catch (Exception e) {
            throw new IllegalStateException("Key exchange encryption failed", e);
        }
    }
}
