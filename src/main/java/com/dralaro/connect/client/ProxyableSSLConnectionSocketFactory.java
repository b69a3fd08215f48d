/*
 * TLS socket factory for the HTTP client that can reach the server through a proxy. The
 * constructors pass the SSL context, and optionally a host-name verifier, to the parent and start
 * in DIRECT mode. setProxyInfo validates and stores the proxy settings, and createSocket uses them
 * to build the raw Socket. The inherited connect step then connects that socket and layers TLS on
 * it.
 */
package com.dralaro.connect.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * An extension of {@linkplain SSLConnectionSocketFactory}, providing the methods needed
 * to implement {@linkplain ProxyableConnectionSocketFactory}.
 * 
 */
public class ProxyableSSLConnectionSocketFactory extends SSLConnectionSocketFactory implements ProxyableConnectionSocketFactory
{
    private Proxy.Type proxyType;
    private String proxyHost;
    private int proxyPort;


    public ProxyableSSLConnectionSocketFactory(final SSLContext sslContext) {
        super(sslContext);

        proxyType = Proxy.Type.DIRECT;
        proxyHost = null;
        proxyPort = -1;
    }

    /**
     * The verifier given here replaces the parent's default host-name check for every socket this
     * factory secures.
     */
    public ProxyableSSLConnectionSocketFactory(SSLContext sslContext, HostnameVerifier hostnameVerifier)
    {
        super(sslContext, hostnameVerifier);

        proxyType = Proxy.Type.DIRECT;
        proxyHost = null;
        proxyPort = -1;
    }


    @Override
    public void setProxyInfo(Proxy.Type proxyType, String proxyHost, int proxyPort) {
        if (proxyType == null)
            throw new IllegalArgumentException("proxyType cannot be null");

        // Validation runs before any field is written, so an invalid host or port leaves earlier
        // proxy settings unchanged. For DIRECT, the host and port arguments are not checked at
        // all.
        if (proxyType != Proxy.Type.DIRECT) {
            if (proxyHost == null)
                throw new IllegalArgumentException("proxyHost cannot be null when proxyType is not DIRECT");
            if (proxyPort < 1 || proxyPort > 65535)
                throw new IllegalArgumentException("proxyPort must be between 1 and 65535 when proxyType is not DIRECT (got " + proxyPort + ")");
        }

        this.proxyType = proxyType;
        if (proxyType != Proxy.Type.DIRECT) {
            this.proxyHost = proxyHost;
            this.proxyPort = proxyPort;
        } else {
            // Clearing the host and port for DIRECT keeps stale proxy details from surviving a
            // switch back to a direct connection.
            this.proxyHost = null;
            this.proxyPort = -1;
        }
    }


    @Override
    public Socket createSocket(HttpContext context) throws IOException
    {
        if (proxyType == null)
            throw new IllegalStateException("proxyType cannot be null");

        if (proxyType != Proxy.Type.DIRECT) {
            InetSocketAddress proxyAddr = new InetSocketAddress(proxyHost, proxyPort);
            Proxy proxy = new Proxy(proxyType, proxyAddr);
            // A plain Socket is returned even though this factory is for TLS. The inherited
            // connect step opens the connection first and only then wraps the socket in TLS, so
            // the same path serves both direct and proxied sockets.
            return new Socket(proxy);
        } else {
            return new Socket();
        }
    }
}
