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
        String packed = "";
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
            packed = "";
            packedLength = packed.length();
            segmentLength = '\b';
            index = -1;
        }
        STRINGS = decoded;
        LOGGER = LoggerFactory.getLogger(ProxyUtil.class);
    }
}
