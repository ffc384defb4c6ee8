/*
 * Wraps an already connected socket in a client-side TLS socket. The key store of the registered
 * CertificateManager serves as client credentials, and the single TrustManager given at
 * construction checks the peer. Checked setup and I/O failures are logged and rethrown as
 * StunException, and a cancellation noticed after wrapping ends the call with CancelException.
 */
package com.dortedex.lib.remoteaccess;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.async.CancelException;
import com.dortedex.lib.remoteaccess.async.TaskCancellation;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.ice4j.StunException;

/**
 * Encapsulate a Socket into an TLS (SSL) socket. This enables TLS transport encryption for the
 * socket.
 */
public class SocketTlsEnabler {

    /**
     * Static, so one generator serves every instance and every SSLContext they create.
     */
    private static SecureRandom secureRandom = new SecureRandom();
    private TrustManager[] trustManager;

    public SocketTlsEnabler(TrustManager trustManager) {
        this.trustManager = new TrustManager[]{trustManager};
    }

    public Socket enableTlsOnSocket(Socket socket, TaskCancellation cancellation)
            throws StunException, CancelException {
        // The key store comes from initCertificateAndSHAHelper; a manager made with the
        // no-argument constructor carries none.
        KeyStore keyStore = RemoteAccessManager.getCertificateManager().getKeyStore();
        try {
            KeyManagerFactory keyManagerFactory =
                    KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // Uses BLOB_PASSWORD as the key password, the same one the PKCS12 bundle was opened
            // with.
            keyManagerFactory.init(keyStore, CertificateManager.BLOB_PASSWORD.toCharArray());

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagerFactory.getKeyManagers(), trustManager, SocketTlsEnabler.secureRandom);
            // create new SSL socket as a client, wrapping the old socket
            Socket stunSocket = context.getSocketFactory().createSocket(socket, null,
                    socket.getPort(), true);
            stunSocket.setKeepAlive(true);

            // Cancellation is checked only once, after the wrapped socket has been created.
            if (cancellation.isCancelled()) {
                AxisLog.d("cancelled");
                throw new CancelException();
            }

            return stunSocket;
        } catch (IOException | NoSuchAlgorithmException | KeyStoreException
                | UnrecoverableKeyException | KeyManagementException e) {
            AxisLog.exceptionWithStackTrace(e);
            throw new StunException(e);
        }
    }
}
