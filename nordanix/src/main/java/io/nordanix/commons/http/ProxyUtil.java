package io.nordanix.commons.http;

import io.nordanix.testrail.client.api.impl.model.BaseEntity;

import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyUtil {
    private ProxyUtil() {
    }

    public static CloseableHttpClient createHttpClient(HttpClientContext context, ProxySettings settings) {
        return createHttpClient(context, 0, settings);
    }

    public static CloseableHttpClient createHttpClient(HttpClientContext context, int connTimeout, ProxySettings settings) {
        return createHttpClient(context, connTimeout, true, settings);
    }

    public static CloseableHttpClient createHttpClient(HttpClientContext context, int connTimeout, boolean retryEnabled, ProxySettings settings) {
        int flag = b;
        CloseableHttpClient client;
        try {
            RequestConfig.Builder rc = RequestConfig.custom().setCookieSpec(STRINGS[10]);
            if (connTimeout > 0)
                rc.setConnectTimeout(connTimeout * 1000);
            SSLContext sslContext = createSslContext();

            PoolingHttpClientConnectionManager manager = createConnectionManager(sslContext);

            HttpClientBuilder builder = HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(rc.build()).setSSLContext(sslContext);
            if (!retryEnabled)
                builder.disableAutomaticRetries();
            client = addProxySettings(context, builder, settings).build();
        } catch (Exception e) {
            throw new RuntimeException(STRINGS[3] + e.getMessage(), e);
        }
        if (flag != 0) {
            BaseEntity.b++;
        }
        return client;
    }

    public static Socket createSocket(HttpContext context, Socket socket) {
        Object addressObj = context.getAttribute(STRINGS[2]);
        if (addressObj != null) {
            InetSocketAddress address = (InetSocketAddress) addressObj;
            Proxy proxy = new Proxy(Proxy.Type.SOCKS, address);
            return new Socket(proxy);
        }
        return socket;
    }

    private static SSLContext createSslContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance(STRINGS[4]);
            sslContext.init(new KeyManager[0], null, new SecureRandom());
            return sslContext;
        } catch (Exception e) {
            throw new RuntimeException(STRINGS[23] + e.getMessage(), e);
        }
    }

    private static PoolingHttpClientConnectionManager createConnectionManager(SSLContext sslContext) {
        Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create().register(STRINGS[9], HttpConnectionSocketFactory.INSTANCE).register(STRINGS[7], new HttpsConnectionSocketFactory(sslContext)).build();

        return new PoolingHttpClientConnectionManager(registry);
    }

    private static HttpClientBuilder addProxySettings(HttpClientContext context, HttpClientBuilder builder, ProxySettings settings) {
        showProxySettings(settings);
        if (settings == null) {
            setJvmProxyAuth(context);
            return builder.useSystemProperties();
        }
        if (isSocksProtocol(settings.getProtocol())) {
            setSocksProxy(context, settings);
            return builder;
        } else {
            HttpHost host = createHttpHost(settings);
            if (host == null) {
                LOGGER.warn(STRINGS[0], settings.getHost(), settings.getPort());
                return builder;
            }
            setHttpProxyAuth(context, settings);
            return builder.setRoutePlanner(new DefaultProxyRoutePlanner(host));
        }
    }

    private static boolean isSocksProtocol(String value) {
        return value.toLowerCase().startsWith(STRINGS[15]);
    }

    private static HttpHost createHttpHost(ProxySettings settings) {
        if (settings == null)
            return null;
        String host = settings.getHost();
        if (StringUtils.isEmpty(host))
            return null;
        return new HttpHost(settings.getHost(), settings.getPort(), settings.getProtocol());
    }

    private static void showProxySettings(ProxySettings settings) {
        if (settings == null)
            return;
        LOGGER.debug(STRINGS[16] + settings.getProtocol() + STRINGS[22] + settings.getHost() + STRINGS[21] + settings.getPort() + STRINGS[5] + settings.getUserName());
    }

    public static void setSocksProxy(HttpContext context, ProxySettings settings) {
        InetSocketAddress address = new InetSocketAddress(settings.getHost(), settings.getPort());
        context.setAttribute(STRINGS[6], address);
        setAuthenticator(settings.getUserName(), settings.getPassword());
    }

    public static void setHttpProxyAuth(HttpClientContext context, ProxySettings settings) {
        setCredentialsProvider(context, settings.getHost(), settings.getPort(), settings.getUserName(), settings.getPassword());
    }

    public static void setJvmProxyAuth(HttpClientContext context) {
        setJvmSockProxyAuth();
        setJvmHttpProxyAuth(context, STRINGS[20]);
        setJvmHttpProxyAuth(context, STRINGS[8]);
    }

    private static void setJvmSockProxyAuth() {
        setAuthenticator(System.getProperty(STRINGS[1]), System.getProperty(STRINGS[18]));
    }

    private static void setJvmHttpProxyAuth(HttpClientContext context, String protocol) {
        String host = System.getProperty(protocol + STRINGS[14]);
        String port = System.getProperty(protocol + STRINGS[13]);
        String user = System.getProperty(protocol + STRINGS[17]);
        String pass = System.getProperty(protocol + STRINGS[11]);
        if (StringUtils.isNumeric(port))
            setCredentialsProvider(context, host, Integer.parseInt(port), user, pass);
    }

    private static void setCredentialsProvider(HttpClientContext context, String host, int port, String user, String pass) {
        if (!(StringUtils.isNotEmpty(host) && port > 0))
            return;
        if (!StringUtils.isNotEmpty(user))
            return;
        LOGGER.debug(STRINGS[19], user, host, port);
        AuthScope authScope = new AuthScope(host, port, AuthScope.ANY_REALM, AuthScope.ANY_SCHEME);
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(user, pass);
        context.getCredentialsProvider().setCredentials(authScope, creds);
    }

    private static void setAuthenticator(String username, String password) {
        if (!StringUtils.isNotEmpty(username))
            return;
        LOGGER.debug(STRINGS[12], username);
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // Only a SOCKS proxy handshake gets the proxy credentials, not other servers
                if (!isSocksProtocol(StringUtils.defaultString(getRequestingProtocol())))
                    return null;
                String pass = StringUtils.isNotEmpty(password) ? password : "";
                return new PasswordAuthentication(username, pass.toCharArray());
            }
        });
    }

    private static final Logger LOGGER;
    private static final String[] STRINGS;
    public static int b;

    // Decodes the packed string table: two packed blocks, each made of
    // length-prefixed segments XOR-ed with a 7-byte key.
    static {
        String[] decoded = new String[24];
        int count = 0;
        String packed = "\u002a\u0038\u0059\u000e\u005b\u0063\u0028\u0015\u0039\u0042\u0056\u0005\u0038\u003d\u005d\u006a\u0059\u0004\u0002\u0033\u002f\u0008\u003e\u0016\r\u005f\u0063\u002e\u0015\u003e\u0016\u0003\u0051\"\"\u0016\u002f\u001a\u0056\u0052\u0031\u002f\u0002\u0033\u0016\u0018\u004d\u0037\u0060\u0009\u002f\u0042\u0058\u0017\u0010\u002b\u0040\u0017\u000c\u002d\u0025\u000e\u0064\u0045\u0019\u0041\u0028\u0033\u0054\u003f\u0045\u0013\u0050\u002d\u0021\u0017\u002f\u0016\u0014\u0025\u0044\u0012\u0043\u002d\u0029\u0002\u0064\u0045\u0019\u0041\u0028\u0033\u0054\u002b\u0052\u0012\u0050\u0026\u0033\u0009\"\u0039\u0025\u0043\u001a\u0046\u0063\u002e\u0015\u003e\u0016\u0015\u0050\u0026\u0021\u000e\u002f\u0016\u0002\u004a\u0026\u0060\u0032\u001e\u0062\u0026\u0002\u0020\u002c\u0013\u002f\u0058\u0002\u0018\u0063\u0003\u002e\u0006\u0065\u0008\u0056\u006a\u0043\u0005\u0047\u0031\u007a\u005a\u0016\u0014\u0025\u0044\u0012\u0043\u002d\u0029\u0002\u0064\u0045\u0019\u0041\u0028\u0033\u0054\u002b\u0052\u0012\u0050\u0026\u0033\u0009\u0005\u0012\u003e\u0042\u0006\u0051\u0005\u0012\u003e\u0042\u0006\u0051\u0004\u0012\u003e\u0042\u0006";
        int packedLength = packed.length();
        int segmentLength = '5';
        int index = -1;
        boolean secondBlock = false;
        while (true) {
            index++;
            String segment = packed.substring(index, index + segmentLength);
            char[] chars = segment.toCharArray();
            int j = 0;
            do {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 118;
                        break;
                    case 4:
                        key = 34;
                        break;
                    case 5:
                        key = 67;
                        break;
                    default:
                        key = 64;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += segmentLength) < packedLength) {
                segmentLength = packed.charAt(index);
                continue;
            }
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            packed = "\u0009\u003e\u0057\u0018\u0046\"\u0032\u001e\u000e\u0054\u003a\u0044\u0019\u005a\u003a\u0010\u001b\u0039\u0045\u0001\u004d\u0031\u0024\u002b\u0029\u002f\u0042\u0002\u004b\u002d\u0027\u005a\u003e\u005e\u0013\u0002\u0033\u0032\u0015\u0032\u004f\u0056\u0043\u0036\u0034\u0012\u002f\u0058\u0002\u004b\u0020\u0021\u000e\u0025\u0044\u0056\u0044\u002c\u0032\u005a\u003f\u0045\u0013\u0050\u0063\u003b\u0007\n\u0054\u003a\u0044\u0019\u005a\u003a\u0010\u0015\u0038\u0042\n\u0054\u003a\u0044\u0019\u005a\u003a\u0008\u0015\u0039\u0042\u0005\u0009\u0025\u0055\u001d\u0051\u001a\u002a\u0038\u0059\u000e\u005b\u0063\u0033\u001f\u003e\u0042\u001f\u004c\u0024\u0033\u0040\u006a\u0046\u0004\u004d\u0037\u002f\u0019\u0025\u005a\u004c\u0002\n\u0054\u003a\u0044\u0019\u005a\u003a\u0015\u0009\u002f\u0044\u0017\u0010\u002b\u0040\u0017\u000c\u002d\u0025\u000e\u0064\u0045\u0019\u0041\u0028\u0033\u0054\u003a\u0057\u0005\u0051\u0034\u002f\u0008\u002e\u002c\u002f\u0039\u005f\u0018\u0045\u0063\u0030\u0008\u0025\u004e\u000f\u0002\u0020\u0032\u001f\u002e\u0053\u0018\u0056\u002a\u0021\u0016\u0039\u0016\u0019\u0044\u0063\u0035\u0009\u002f\u0044\u0056\u0059\u003e\u0060\u001c\u0025\u0044\u0056\u0059\u003e\u007a\u0001\u0037\u0004\u0012\u003e\u0042\u0006\u0008\u0056\u006a\u0046\u0019\u0050\u0037\u007a\u005a\u0008\u0056\u006a\u005e\u0019\u0051\u0037\u007a\u005a\"\u0039\u0025\u0043\u001a\u0046\u0063\u002e\u0015\u003e\u0016\u0015\u0050\u0026\u0021\u000e\u002f\u0016\u0002\u004a\u0026\u0060\u0029\u0019\u007a\u0056\u0041\u002c\u002e\u000e\u002f\u004e\u0002\u0018\u0063";
            packedLength = packed.length();
            segmentLength = '\b';
            index = -1;
        }
        STRINGS = decoded;
        LOGGER = LoggerFactory.getLogger(ProxyUtil.class);
    }
}
