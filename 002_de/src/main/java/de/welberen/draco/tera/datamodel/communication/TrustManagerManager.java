/*
 * Loads a trust store and builds a TLS 1.2 SSLContext whose only trust manager is a
 * SavingTrustManager wrapping the platform default one. It can later write the certificate chain
 * that manager reports into a store file. loadingKeyStore must run first, because it sets the key
 * store and trust manager fields that isTrusted and saveCertificates read. Without it,
 * saveCertificates only logs a warning. The writable store sits in the directory named by the
 * system property, or in the working directory when that property is unset.
 */
package de.welberen.draco.tera.datamodel.communication;

import de.welberen.draco.multiviewer.datamodel.communication.ssl.SavingTrustManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.System.Logger.Level;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManagerManager {

    private static final System.Logger LOG = System.getLogger(TrustManagerManager.class.getName());
    private static final String PASSPHRASE = "changeit";
    private static final String TOOL_CERT_FILENAME = "jssecacerts";
    private static final String DEFAULT_CERT_FILENAME = "cacerts";
    // directory of the jssecacerts file
    public static final String CUSTOM_SSL_CERTIFICATE_PATH_SYSTEM_PROPERTY_KEY = "custom.csl.certificate.path";

    private KeyStore ks;
    private SavingTrustManager tm;

    /**
     * Returns an empty string when the property is unset, so Paths.get(getCustomPath(), name)
     * becomes the bare relative name, resolved against the working directory.
     */
    private String getCustomPath() {
        String customPath = System.getProperty(CUSTOM_SSL_CERTIFICATE_PATH_SYSTEM_PROPERTY_KEY);
        LOG.log(Level.INFO, (customPath != null) ? customPath : "<empty>");
        return customPath != null ? customPath : "";
    }

    /**
     * True only after loadingKeyStore has run and the wrapped manager reports a non-null chain,
     * for example after a handshake attempt.
     */
    public boolean isTrusted() {
        return tm != null && tm.getChain() != null;
    }

    public SSLContext loadingKeyStore() throws KeyStoreException, NoSuchAlgorithmException, IOException, CertificateException, KeyManagementException {

        Path path = Paths.get(getCustomPath(), TOOL_CERT_FILENAME);

        File file = path.toFile();
        // Lookup order is jssecacerts in the custom directory, then jssecacerts under
        // java.home/lib/security, then cacerts there. If none exists, the FileInputStream below
        // throws.
        if (!file.isFile()) {
            File dir = new File(new File(System.getProperty("java.home"), "lib"), "security");
            file = new File(dir, TOOL_CERT_FILENAME);
            if (!file.isFile()) {
                file = new File(dir, DEFAULT_CERT_FILENAME);
            }
        }
        LOG.log(Level.INFO, file.getAbsolutePath());
        try (InputStream in = new FileInputStream(file)) {
            ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(in, PASSPHRASE.toCharArray());
            SSLContext context = SSLContext.getInstance("TLSv1.2");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            // Takes the factory's first trust manager and casts it, which relies on the default
            // algorithm yielding an X509 manager first.
            X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            tm = new SavingTrustManager(defaultTrustManager);
            // Passing null key managers means the context presents no client certificate, and null
            // randomness selects the default source.
            context.init(null, new TrustManager[]{tm}, null);
            return context;
        }
    }

    /**
     * Each certificate is stored under an alias of host, issuer DN and 1-based position. For
     * example, host "dev1" with issuer "CN=X" at index 0 gives "dev1-CN=X-1". The whole store is
     * rewritten to the custom-path jssecacerts after every entry, whichever file it was loaded
     * from. A failure is logged per certificate and the loop moves on.
     */
    public void saveCertificates(String hostname) {
        if (ks != null && tm != null && tm.getChain() != null) {
            for (int i = 0; i < tm.getChain().length; i++) {
                X509Certificate cert = tm.getChain()[i];
                String alias = hostname + "-" + cert.getIssuerDN() + "-" + (i+1);
                try {
                    ks.setCertificateEntry(alias, cert);
                    Path path = Paths.get(getCustomPath(), TOOL_CERT_FILENAME);
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path.toString()))) {
                        ks.store(out, PASSPHRASE.toCharArray());
                    }
                    LOG.log(Level.INFO, path.toString());
                } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
                    LOG.log(Level.ERROR, "", ex);
                }
            }
        } else {
            LOG.log(Level.WARNING, "Not saved. Some variables are not initialized");
        }
    }
}
