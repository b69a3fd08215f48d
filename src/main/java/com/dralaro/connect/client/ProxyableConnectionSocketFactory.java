package com.dralaro.connect.client;

import java.net.Proxy;

import org.apache.http.conn.socket.ConnectionSocketFactory;

/**
 * An extension of ConnectionSocketFactory that supports being given proxy information.  In particular,
 * it is given that in {@linkplain #setProxyInfo(Type, String, int)} before any {@linkplain #createSocket(HttpContext)}
 * requests are made.
 * 
 */
public interface ProxyableConnectionSocketFactory extends ConnectionSocketFactory
{
    /**
     * Gives this ConnectionSocketFactory its proxy-information
     * 
     * @param proxyType The type of proxy to configure this proxy-type for.
     * @param proxyHost The host-address of the proxy.  Ignored when proxyType is DIRECT.
     * @param proxyPort The port-number of the proxy.  Ignored when proxyType is DIRECT.
     */
    void setProxyInfo(Proxy.Type proxyType, String proxyHost, int proxyPort);

}
