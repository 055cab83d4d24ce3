package com.jalverex.connector.core.io.util.auth;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.Security;
import java.util.Base64;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;

public class PrivateKeyHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(PrivateKeyHelper.class);
    /**
     * Shared across calls; the "BC" provider is only looked up on use, after getPrivateKey has
     * registered it.
     */
    private static final JcaPEMKeyConverter keyConverter =
            new JcaPEMKeyConverter().setProvider("BC");
    private static final ResourceLoader resourceLoader = new DefaultResourceLoader();

    // Private constructor to prevent instantiation
    private PrivateKeyHelper() {
        // Utility class - prevent instantiation
    }

    /**
     * Reads a PEM file from the given file path.
     *
     * @param filePath Path to the PEM file
     * @return Parsed object from the PEM file
     * @throws IOException If the file cannot be read or parsed
     */
    public static Object readPEMFile(String filePath) throws IOException {
        // The path is resolved by Spring's loader, so prefixes such as "classpath:" or "file:"
        // apply.
        Resource resource = resourceLoader.getResource(filePath);
        if (!resource.exists()) {
            LOGGER.error("Private key file not found at path: {}", filePath);
            throw new IOException("Resource not found: " + filePath);
        }
        try (PEMParser reader =
                new PEMParser(new InputStreamReader(resource.getInputStream(), StandardCharsets.UTF_8))) {
            return reader.readObject();
        }
    }

    /**
     * Loads the private key from a PEM file.
     *
     * @param privateKeyFile Path to the PEM file
     * @param password Password for decrypting encrypted keys
     * @return PrivateKey object
     * @throws IOException If the file cannot be read or parsed
     */
    public static PrivateKey getPrivateKey(String privateKeyFile, String password)
            throws IOException {
        // Registers the provider only when absent; the converter and decryptor builders below name
        // "BC" and need it present.
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }

        Object keyObject = readPEMFile(privateKeyFile);

        // The branch order follows the object type PEMParser returned; each type needs its own
        // decryption and conversion path.
        if (keyObject instanceof PKCS8EncryptedPrivateKeyInfo) {
            // PKCS8 Encrypted key
            PKCS8EncryptedPrivateKeyInfo encryptedPrivateKeyInfo =
                    (PKCS8EncryptedPrivateKeyInfo) keyObject;
            try {
                // The password is used only for encrypted keys; a null password here throws
                // NullPointerException, while unencrypted keys ignore it.
                InputDecryptorProvider decryptProvider =
                        new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider("BC")
                                .build(password.toCharArray());
                PrivateKeyInfo privateKeyInfo =
                        encryptedPrivateKeyInfo.decryptPrivateKeyInfo(decryptProvider);
                return keyConverter.getPrivateKey(privateKeyInfo);
            } catch (PKCSException | OperatorCreationException e) {
                LOGGER.error(
                        "Failed to decrypt PKCS#8 private key at '{}'. Verify that the key password is correct.",
                        privateKeyFile);
                throw new IOException("Failed to decrypt PKCS#8 private key.", e);
            }
        } else if (keyObject instanceof PrivateKeyInfo) {
            // PKCS8 Unencrypted key
            PrivateKeyInfo privateKeyInfo = (PrivateKeyInfo) keyObject;
            return keyConverter.getPrivateKey(privateKeyInfo);
        } else if (keyObject instanceof PEMKeyPair) {
            // Unencrypted key pair
            PEMKeyPair pemKeyPair = (PEMKeyPair) keyObject;
            // A key pair also carries the public key; only the private half is returned.
            KeyPair keyPair = keyConverter.getKeyPair(pemKeyPair);
            return keyPair.getPrivate();
        } else if (keyObject instanceof PEMEncryptedKeyPair) {
            // Encrypted key pair
            PEMEncryptedKeyPair encryptedKeyPair = (PEMEncryptedKeyPair) keyObject;
            // Legacy OpenSSL-encrypted key pairs use a different decryptor from PKCS#8 ones.
            PEMDecryptorProvider provider =
                    new JcePEMDecryptorProviderBuilder().setProvider("BC")
                            .build(password.toCharArray());
            // Errors from decryptKeyPair are not caught here and reach the caller unwrapped.
            KeyPair keyPair = keyConverter.getKeyPair(encryptedKeyPair.decryptKeyPair(provider));
            return keyPair.getPrivate();
        } else {
            LOGGER.error(
                    "Unsupported PEM file type at '{}'. Expected PKCS#8, PEM key pair, or encrypted key pair.",
                    privateKeyFile);
            throw new IOException(
                    String.format("Unsupported type of PEM file: %s", privateKeyFile));
        }
    }

    /**
     * Gets an encoded string representation of a private key.
     *
     * @param privateKey The private key to encode
     * @return Base64-encoded string representation of the private key
     */
    public static String getPrivateKeyEncoded(PrivateKey privateKey) {
        // getEncoded returns the key in its standard encoding, which is then Base64 encoded with
        // no line breaks.
        return Base64.getEncoder().encodeToString(privateKey.getEncoded());
    }
}
