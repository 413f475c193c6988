/*
 * Builds a TLS 1.2 context whose trust decisions go through a SavingTrustManager wrapped around
 * the default trust manager of a loaded keystore. The keystore is taken first from a directory
 * given by a system property, then from the JRE security directory. loadingKeyStore must run
 * first: it sets the keystore and trust-manager fields that isTrusted and saveCertificates read.
 * saveCertificates then adds the saved chain to that keystore and writes it to the custom
 * location.
 */
package de.welberen.draco.multiviewer.datamodel.communication.ssl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustManagerManager {

  private static final Logger LOG = Logger.getLogger(TrustManagerManager.class.getName());

  private static final String PASSPHRASE = "changeit";
  private static final String TOOL_CERT_FILENAME = "jssecacerts";
  private static final String DEFAULT_CERT_FILENAME = "cacerts";

  /**
   * When this property is unset, the custom path is empty, so the keystore file is resolved
   * against the working directory.
   */
  public static final String CUSTOM_SSL_CERTIFICATE_PATH_SYSTEM_PROPERTY_KEY = "custom.csl.certificate.path";

  private KeyStore ks;
  private SavingTrustManager tm;

  private String getCustomPath() {
    String customPath = System.getProperty(CUSTOM_SSL_CERTIFICATE_PATH_SYSTEM_PROPERTY_KEY);
    LOG.log(Level.INFO, (null != customPath ? customPath : "<empty>"));
    return null != customPath ? customPath : "";
  }

  /**
   * True only after loadingKeyStore has run and the wrapping manager reports a non-null chain.
   */
  public boolean isTrusted() {
    return tm != null && tm.getChain() != null;
  }

  public SSLContext loadingKeyStore() throws KeyStoreException, NoSuchAlgorithmException, IOException, CertificateException, KeyManagementException {
    Path path = Paths.get(getCustomPath(), TOOL_CERT_FILENAME);
    File file = path.toFile();

    // Fallback order: the tool file in the custom directory, then the tool file under the JRE
    // lib/security directory, then the default cacerts file there.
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

      // The first trust manager from the factory is cast to the X509 type and wrapped, so checks
      // still go to the default manager.
      X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
      tm = new SavingTrustManager(defaultTrustManager);

      context.init(null, new TrustManager[]{tm}, null);

      return context;
    }
  }

  public void saveCertificates() {
    if (null != ks && null != tm) {
      // Each certificate gets a numbered alias starting at 1. The whole keystore is written again
      // after every entry, so a failure on one certificate is logged and the loop carries on.
      for (int i = 0; i < tm.getChain().length; i++) {
        X509Certificate cert = tm.getChain()[i];
        final String alias = "ihse1-" + (i + 1);

        try {
          ks.setCertificateEntry(alias, cert);

          Path path = Paths.get(getCustomPath(), TOOL_CERT_FILENAME);
          try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path.toString()))) {
            ks.store(out, PASSPHRASE.toCharArray());
          }

          LOG.log(Level.INFO, path.toString());
        } catch (IOException | KeyStoreException | NoSuchAlgorithmException | CertificateException ex) {
          LOG.log(Level.SEVERE, null, ex);
        }
      }
    } else {
      LOG.log(Level.WARNING, "Not saved. Some variables are not initialized");
    }
  }
}
