/*
 * Delegates every check and issuer query to the wrapped trust manager. On a server check it
 * records the presented chain before delegating, so a caller can read it with getChain once the
 * handshake is over, whether it passed or failed.
 */
package de.welberen.draco.multiviewer.datamodel.communication.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that keeps the certificate chain the server presented, so that it can be stored
 * afterwards, and leaves the decision to the wrapped trust manager. An untrusted chain is still
 * refused.
 */
public class SavingTrustManager implements X509TrustManager {

    private final X509TrustManager tm;
    /**
     * Only checkServerTrusted writes this field, and client checks leave it alone. Each server
     * check replaces the previous array reference.
     */
    private X509Certificate[] chain;

    public SavingTrustManager(final X509TrustManager tm) {
        this.tm = tm;
    }

    /**
     * The chain of the last server check, or null if no server was checked yet.
     */
    public X509Certificate[] getChain() {
        return chain;
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return tm.getAcceptedIssuers();
    }

    @Override
    public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        tm.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
        // The chain is kept before the check, so it is also there when the check fails.
        this.chain = chain;
        tm.checkServerTrusted(chain, authType);
    }

}
