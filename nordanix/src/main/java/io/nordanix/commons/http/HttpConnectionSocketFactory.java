package io.nordanix.commons.http;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * Plain sockets that go through the SOCKS proxy when the context names one.
 */
public class HttpConnectionSocketFactory extends PlainConnectionSocketFactory {

    public static final HttpConnectionSocketFactory INSTANCE = new HttpConnectionSocketFactory();

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        return ProxyUtil.createSocket(context, super.createSocket(context));
    }
}
