/*
 * Sends REST requests through one shared, statically configured HTTP client and turns TLS, HTTP
 * and service errors into service or security exceptions with fixed codes. The static initializer
 * sets up the client's timeouts, schemes, proxy routing, credential store, redirect escaping and
 * gzip handling. The public setters later replace its https scheme, route planner or stored
 * credentials, so each change applies to every later request on every thread. A request runs
 * rewriteUrl, then acquireToken (which may call generateToken), then addParamsIfUrlShort to pick
 * GET or POST, then checkResponseStatus. Callers that parse the body use checkServiceError to
 * decide whether to regenerate the token and resend. generateToken finds or reuses the token
 * service URL kept in the RequestContext, posts the credentials, parses a plain or JSON reply and
 * caches the token on the credentials.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.internal.util.UserAgentInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.CookieSpec;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

/**
 * Holds only static state and static methods; every request shares HTTP_CLIENT and its connection
 * manager.
 */
public abstract class RestRequestHelper implements Serializable {

    /**
     * Charset for form bodies, GET query strings and the client's default content charset.
     */
    public static final String ENCODING_UTF8 = "UTF-8";

    public static final String USER_AGENT = UserAgentInfo.USER_AGENT;
    public static final int SOCKET_BUFFER_SIZE = 8192;
    /**
     * 1,200,000 ms is 20 minutes, for both connecting and waiting on a socket read.
     */
    public static final int CONNECTION_TIMEOUT_MS = 1200000;
    public static final int SOCKET_TIMEOUT_MS = 1200000;
    private static final long serialVersionUID = 1L;

    /**
     * One client for all threads; the thread-safe connection manager lets concurrent requests
     * share it.
     */
    protected static final DefaultHttpClient HTTP_CLIENT;
    /**
     * The same manager the client is built on, so its scheme registry is the one registerSslStores
     * changes.
     */
    protected static final ClientConnectionManager CONNECTION_MANAGER;
    /**
     * Client id sent as "ref." plus this value, the referer parameter of JSON token requests, and
     * the referer cached with each token.
     */
    private static String referer = "ArcGIS_AndroidSDK";

    static {

        final HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, ENCODING_UTF8);
        // Stale checking is off, so a pooled connection the server has closed is not probed before
        // reuse.
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT_MS);
        HttpConnectionParams.setSocketBufferSize(httpParams, SOCKET_BUFFER_SIZE);
        // Redirects are off by default, so checkResponseStatus sees 301 and 302 itself; executeGet
        // turns them back on per request.
        HttpClientParams.setRedirecting(httpParams, false);
        HttpProtocolParams.setUserAgent(httpParams, USER_AGENT);

        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        final SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        // Plain http on 80 and https on 443; registerSslStores later replaces the https entry.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", socketFactory, 443));

        CONNECTION_MANAGER = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        HTTP_CLIENT = new DefaultHttpClient(CONNECTION_MANAGER, httpParams);

        // Routes follow the JVM default ProxySelector until setProxy or setProxyWithScheme
        // replaces this planner.
        ProxySelectorRoutePlanner routePlanner = new ProxySelectorRoutePlanner(HTTP_CLIENT
                .getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
        HTTP_CLIENT.setRoutePlanner(routePlanner);

        // Null credentials remove those of their scope (setCredentials2): the provider's own store
        // refuses null, so it is filled again from the credentials kept here.
        HTTP_CLIENT.setCredentialsProvider(new BasicCredentialsProvider() {
            // Mirror of every non-null entry, used to rebuild the parent's store after a removal.
            private final Map<AuthScope, Credentials> kept = new HashMap<AuthScope, Credentials>();

            @Override
            public synchronized void setCredentials(AuthScope authscope, Credentials credentials) {
                // A non-null value replaces any earlier one for an equal scope, in both the mirror
                // and the parent.
                if (credentials != null) {
                    kept.put(authscope, credentials);
                    super.setCredentials(authscope, credentials);
                } else if (kept.remove(authscope) != null) {
                    clear();
                    for (Map.Entry<AuthScope, Credentials> entry : kept.entrySet()) {
                        super.setCredentials(entry.getKey(), entry.getValue());
                    }
                }
            }
        });

        // Used only when a request turns redirects on, as executeGet does.
        final DefaultRedirectHandler redirectHandler = new DefaultRedirectHandler() {
            @Override
            public URI getLocationURI(HttpResponse response, HttpContext context)
                    throws ProtocolException {

                Header locationHeader = response.getFirstHeader("location");
                if (locationHeader != null) {
                    String encodedLocation = locationHeader.getValue();
                    if (encodedLocation != null) {
                        try {
                            // Only a Location that fails to parse as a URI is re-escaped.
                            new URI(encodedLocation); // a URI as given is followed as given
                        } catch (URISyntaxException notEscaped) {
                            try {
                                // else what a URI can't hold (a space) is escaped; the query keeps its '?'
                                final int query = encodedLocation.indexOf('?');
                                // The multi-argument URI constructors quote illegal characters, so
                                // "/x/a b?q=c d" becomes "/x/a%20b?q=c%20d"; splitting at the
                                // first '?' keeps that '?' from being escaped into the path.
                                encodedLocation = (query < 0 ? new URI(null, null, encodedLocation, null)
                                        : new URI(null, null, encodedLocation.substring(0, query),
                                                encodedLocation.substring(query + 1), null)).toString();

                            } catch (URISyntaxException e) {
                                // If escaping also fails, the raw value is put back and the parent
                                // handler reports the parse error.
                                e.printStackTrace();
                            }
                        }
                    }
                    // The header is swapped so the parent handler reads the escaped value.
                    response.removeHeader(locationHeader);
                    response.addHeader("location", encodedLocation);
                }

                return super.getLocationURI(response, context);

            }
        };

        HTTP_CLIENT.setRedirectHandler(redirectHandler);

        HTTP_CLIENT.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(final HttpRequest request, final HttpContext context) {
                // A caller's own Accept-Encoding header is left as it is.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }

        });

        // Registers a cookie spec under the name "lenient" and makes it the client's default
        // policy below.
        HTTP_CLIENT.getCookieSpecs().register("lenient", new CookieSpecFactory() {
            @Override
            public CookieSpec newInstance(HttpParams params) {
                return new LenientCookieSpec();
            }
        });

        HttpClientParams.setCookiePolicy(HTTP_CLIENT.getParams(), "lenient");

        // Runs on every response before the caller sees it, so both steps also apply to token and
        // info requests.
        HTTP_CLIENT.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(final HttpResponse response, final HttpContext context) {

                // Intercept job submissions via GP
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
                    final Header[] headers = response.getHeaders("Location");
                    if (headers != null) {
                        for (final Header header : headers) {
                            if (header.getValue().contains("GPServer")
                                    && header.getValue().contains("job")) {
                                final HttpHost host = (HttpHost) context
                                        .getAttribute(ExecutionContext.HTTP_TARGET_HOST);
                                final String correctLocation = host.getSchemeName() + "://"
                                        + host.getHostName()
                                        + (host.getPort() != -1 ? (":" + host.getPort()) : "")
                                        + header.getValue();
                                // The absolute URL goes into the reason phrase, where
                                // checkResponseStatus reads it and cuts it at its first '?'.
                                response.setReasonPhrase(correctLocation);
                            }
                        }
                    }
                }

                // Handle GZIP encoded responses

                final HttpEntity entity = response.getEntity();
                final Header ceheader = entity == null ? null : entity.getContentEncoding(); // none: 204, HEAD
                if (ceheader != null) {
                    final HeaderElement[] codecs = ceheader.getElements();
                    // The first gzip element found wraps the entity once and stops, so content is
                    // never decompressed twice.
                    for (int i = 0; i < codecs.length; i++) {
                        if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(new GzipEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles the common functionality of executing an HTTP GET or POST request,
     * catching the exceptions and checking the returned HTTP code.
     * 
     * @param url
     *            the url to get.
     * @param allParams
     *            the parameters.
     * @param context
     *            the request context.
     * @return the input stream.
     * @throws Exception
     *             if an error occurred.
     */
    public static final InputStream openStream(final String url,
            final Map<String, String> allParams, final RequestContext context)
            throws Exception {

        try {

            // Steps run in this order: the context may rewrite the URL, and the token is added
            // before the GET or POST choice, because it counts toward the URL length.
            final String fixedUrl = rewriteUrl(url, context);
            HttpResponse response;
            final List<NameValuePair> pars = new ArrayList<NameValuePair>();
            final String token = acquireToken(context);
            // When a token exists and the caller passed a map, "token" is put into that same map,
            // so the caller sees the change.
            Map<String, String> params = allParams;
            if (token != null) {
                if (params == null) {
                    params = new HashMap<String, String>();
                }
                params.put("token", token);
            }
            // Fills pars in both cases; true sends a GET with a query string, false sends the same
            // pairs as a form POST body.
            if (RestRequestHelper.addParamsIfUrlShort(fixedUrl,
                    params, pars)) {
                final HttpUriRequest get = RestRequestHelper.createGetRequest(fixedUrl,
                        pars, RestRequestHelper.getReferer(context));
                response = RestRequestHelper.HTTP_CLIENT.execute(get);
            } else {
                final HttpUriRequest post = RestRequestHelper.createPostRequest(fixedUrl,
                        pars, RestRequestHelper.getReferer(context));
                response = RestRequestHelper.HTTP_CLIENT.execute(post);
            }
            // Throws for error codes, missing content and redirects before the stream is handed
            // out.
            RestRequestHelper.checkResponseStatus(response);
            // The caller owns this stream and must close it to free the pooled connection; for
            // gzip responses it is already decompressing.
            return response.getEntity().getContent();
        } catch (SSLException sslEx) {
            // TLS failures, such as a certificate that fails validation, map to code -10004.
            throw new EsriSecurityException(
                    -10004,
                    "Untrusted server certificate from " + url, sslEx);
        } catch (HttpResponseException httpEx) {
            // Only an HTTP error whose message contains "Unauthorized" becomes a credentials
            // error; others are rethrown unchanged.
            if (httpEx.getMessage().contains("Unauthorized")) {
                throw new EsriSecurityException(
                        -10001,
                        "Invalid or missing user credentials", httpEx);
            }
            throw httpEx;
        } catch (EsriServiceException esSx) {
            // A status or service code of 401, or "Unauthorized" in the message, maps to code
            // -10001.
            if (esSx.getCode() == 401 || esSx.getMessage().trim().contains("Unauthorized")) {
                throw new EsriSecurityException(
                        -10001,
                        "Invalid or missing user credentials", esSx);
            }
            throw esSx;
        }
    }

    /**
     * Decompresses a gzip body on the fly, wrapping the entity the response interceptor found.
     */
    private static class GzipEntity extends HttpEntityWrapper {
        // One decoding stream: closing the response asks for the content again to consume it
        private InputStream content;

        public GzipEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException,
                IllegalStateException {
            if (content == null) {
                final InputStream wrappedin = wrappedEntity.getContent();
                content = new GZIPInputStream(wrappedin);
            }
            return content;
        }

        @Override
        public long getContentLength() {
            // -1 means unknown length, since the wrapped entity's length is that of the compressed
            // bytes.
            return -1;
        }
    }

    /**
     * Executes a GET HTTP request.
     * 
     * @param urlStr
     *            the service url.
     * @param params
     *            the request parameters.
     * @return an HttpResponse object.
     * @throws ClientProtocolException
     *             if the protocol is invalid.
     * @throws IOException
     *             if an I/O error occurs.
     */
    public static HttpResponse executeGet(final String urlStr,
            final List<NameValuePair> params, final String referer)
            throws ClientProtocolException, IOException {

        HttpGet httpget = createGetRequest(urlStr, params, referer);
        HttpParams httpParams = httpget.getParams();
        // Turns redirects on for this request only, overriding the client default, so the escaping
        // redirect handler is used.
        httpParams.setParameter("http.protocol.handle-redirects", true);

        return HTTP_CLIENT.execute(httpget);
    }

    /**
     * Creates a GET HTTP request.
     * 
     * @param urlStr
     *            the service url.
     * @param params
     *            the request parameters.
     * @return an HttpGet object.
     */
    public static HttpGet createGetRequest(String urlStr,
            List<NameValuePair> params, String referer) {
        // An empty list adds no '?'; otherwise pairs are URL-encoded in UTF-8 and appended, so
        // urlStr must not already carry a query.
        String paramsStr = params.isEmpty() ? ""
                : ("?" + URLEncodedUtils.format(params, ENCODING_UTF8));
        urlStr = urlStr + paramsStr;
        final HttpGet httpget = new HttpGet(urlStr);
        // A null referer sends no Referer header.
        if (referer != null) {
            httpget.addHeader("Referer", referer);
        }

        return httpget;
    }

    /**
     * Creates a POST HTTP request.
     * 
     * @param urlStr
     *            the service url.
     * @param params
     *            the request parameters.
     * @return an HttpPost object.
     */
    public static HttpPost createPostRequest(String urlStr,
            List<NameValuePair> params, String referer) throws Exception {

        // The pairs go form-encoded in the body, so nothing is added to the URL.
        UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params,
                ENCODING_UTF8);
        HttpPost post = new HttpPost(urlStr);
        post.setEntity(ent);

        if (referer != null) {
            post.addHeader("Referer", referer);
        }

        return post;
    }

    /**
     * Adds the request parameters whose key is not empty and whose value is
     * not null to the parameters list. Returns true if the url with these
     * parameters is short enough for a GET request.
     * 
     * @param url
     *            the service url.
     * @param allParams
     *            the request paramters.
     * @param pars
     *            the list the parameter pairs are added to.
     * @throws Exception
     */
    public static final boolean addParamsIfUrlShort(final String url,
            final Map<String, String> allParams, final List<NameValuePair> pars)
            throws Exception {
        // A null or empty map leaves pars untouched and asks for GET.
        if (allParams == null || allParams.isEmpty()) {
            return true;
        }
        // Estimates the GET URL length from raw, unencoded lengths plus 2 per pair for "=" and "&"
        // or "?"; a 40-character URL with f=json gives 40 + 1 + 4 + 2 = 47, below 2000, so GET.
        int length = url.length();
        for (final Map.Entry<String, String> ent : allParams.entrySet()) {
            final String key = ent.getKey();
            final String value = ent.getValue();
            // Pairs with an empty or null key or a null value are dropped from both the estimate
            // and the list.
            if (isNullOrEmpty(key) || value == null) {
                continue;
            }

            length += key.length() + value.length() + 2;
            // Every kept pair is added even when the total goes over the limit, so a POST body
            // still has all of them.
            pars.add(new BasicNameValuePair(key, value));

        }
        // 2000 or more characters in the estimate means POST.
        return length < 2000;
    }

    private static final boolean isNullOrEmpty(final String s) {
        return s == null || s.length() < 1;
    }

    public static void registerSslKeyStore(final KeyStore truststore)
            throws EsriSecurityException {
        // Only a trust store: no client key store or password is given.
        registerSslStores(null, null, truststore);
    }

    public static void registerSslStores(final KeyStore keystore,
            final String keysotorePassword, final KeyStore trustStore)
            throws EsriSecurityException {

        SSLSocketFactory socketFactory;
        try {
            // Registering under "https" replaces the existing entry in the shared registry, so
            // every later https connection uses these stores.
            socketFactory = new SSLSocketFactory(keystore, keysotorePassword,
                    trustStore);
            HTTP_CLIENT.getConnectionManager().getSchemeRegistry()
                    .register(new Scheme("https", socketFactory, 443));
        } catch (Exception e) {
            // Any failure, such as a wrong password or bad store, is wrapped in a security
            // exception.
            throw new EsriSecurityException(e);
        }
    }

    /**
     * If the response contain an error information, handles it. Returns true if
     * the request should be sent again otherwise false. Throws
     * EsriServiceException if the response indicates an error other than an
     * authorization error; for those an EsriSecurityException is stored in esx.
     * 
     * @throws Exception
     */
    /*package private*/
    static final boolean checkServiceError(final String response,
            final JsonParser parser, final String url,
            final EsriSecurityException[] esx, final int retryCount,
            final RequestContext context) throws Exception {

        // Looks for "error" only in the first 15 characters, so the error key must open the reply;
        // substring(0, 15) needs at least 15 characters, which the length test ensures.
        if (response.length() > 14
                && response.substring(0, 15).indexOf("\"error\"") > -1) {

            // The parser must be positioned for fromJson to read the error object.
            final EsriServiceException sx = EsriServiceException.fromJson(parser);
            // Authorization errors are the message text or codes 401, 499 and 403.
            if (sx.getMessage().trim().contains("Unauthorized access")
                    || sx.getCode() == 401 || sx.getCode() == 499
                    || sx.getCode() == 403) {
                // A new token is made only when the context has a service URL and retryCount is 1;
                // returning true tells the caller to resend.
                if (getBaseUrl(context) != null && retryCount == 1) {
                    // An interrupted thread stops here instead of starting a token request.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException();
                    }
                    generateToken(context);
                    return true;
                }
                // Otherwise the exception goes into esx[0], which needs at least one slot, and
                // false tells the caller not to resend.
                esx[0] = new EsriSecurityException(
                        -10001,
                        "Unauthorized access to a secure service - " + url);
                return false;
            }

            // Token errors are the message text or code 498, and a retry needs a known token
            // service URL rather than a service URL.
            if (sx.getMessage().trim().contains("Invalid token")
                    || sx.getCode() == 498) {
                if (getRequestUrl(context) != null && retryCount == 1) {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    generateToken(context);
                    return true;
                }
                esx[0] = new EsriSecurityException(
                        -10002,
                        "Invalid token used to access a secure service - "
                                + url);
                return false;
            }
            // Any other service error is thrown as parsed; a reply without the error key returns
            // false.
            throw sx;
        }
        return false;
    }

    /**
     * Handles server error codes. Codes lower than 400 with content are
     * accepted, except redirects (301 and 302), which are reported with their
     * location.
     * 
     * @param response
     *            The <code>HttpResponse</code>.
     * @throws EsriServiceException
     *             if it finds an error or redirect code or it did not find the content.
     */
    /*package private*/
    static final void checkResponseStatus(final HttpResponse response) {
        final StatusLine line = response.getStatusLine();
        // Any status of 400 or above, or a response with no entity, is an error; the entity is
        // consumed first so the pooled connection is released.
        if (line.getStatusCode() >= 400 || response.getEntity() == null) {
            EntityUtils.consumeQuietly(response.getEntity());
            throw new EsriServiceException(line.getStatusCode(),
                    line.getReasonPhrase());
        }
        // Redirects reach here only while redirect handling is off, the client default.
        if (line.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY
                || line.getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
            EntityUtils.consumeQuietly(response.getEntity());
            String message = line.getReasonPhrase();
            // A reason phrase without '?' is replaced by the Location header when there is one; a
            // rewritten phrase from the response interceptor is kept.
            if (!message.contains("?")) {
                final Header locationHeader = response.getFirstHeader("Location");
                if (locationHeader != null) {
                    message = locationHeader.getValue();
                }
            }
            // Only the part before the first '?' is reported, so a query with a token is not put
            // in the message.
            if (message.contains("?")) {
                message = message.substring(0, message.indexOf("?"));
            }

            throw new EsriServiceException(line.getStatusCode(), message);
        }
    }

    /**
     * Sets proxy server and port.
     * 
     * @param proxyHost
     *            the proxy server name.
     * @param proxyPort
     *            the port.
     */
    public static void setProxy(final String proxyHost, final int proxyPort) {
        // Uses the http scheme for the proxy itself.
        setProxyWithScheme(proxyHost, proxyPort, "http");
    }

    /**
     * Sets proxy server, port and scheme.
     *
     * @param proxyHost
     *            the proxy server name.
     * @param proxyPort
     *            the port.
     */
    public static void setProxyWithScheme(final String proxyHost, final int proxyPort, final String proxyScheme) {
        // The new planner sends every target through this proxy and replaces the ProxySelector
        // planner for all later requests.
        final HttpHost proxy = new HttpHost(proxyHost, proxyPort, proxyScheme);
        HTTP_CLIENT.setRoutePlanner(new HttpRoutePlanner() {
            public HttpRoute determineRoute(HttpHost target,
                    HttpRequest request, HttpContext context) {
                // The route is marked secure for https targets only.
                return new HttpRoute(target, null, proxy,
                        "https".equalsIgnoreCase(target.getSchemeName()));
            }
        });
    }

    /**
     * Gets a fresh token for the context's credentials, caches it on them and returns it; it also
     * stores the token service URL and ssl flag on the context.
     */
    public static String generateToken(final RequestContext context) throws EsriSecurityException {
        URL url = null;
        // Stays 0 when the reply gives no "expires".
        long tokenExpiry = 0;
        boolean addToCache = true;
        final UserCredentials credentials = context.credentials;
        // Set only when the URL is found rather than taken from the context; the http to https
        // retry below depends on it.
        String tokenUrl = null;
        String restServicesUrl = context.serviceUrl;
        try {
            if (context.getTokenServiceUrl() != null) {
                url = new URL(context.getTokenServiceUrl());
            }

            String rest = null;
            // Without a stored token service URL, the server's info operation is asked for one.
            if (url == null) {
                // Try to query the server in order to get the tokens url
                rest = restServicesUrl.substring(0, restServicesUrl.lastIndexOf("rest/") + 5); // up to and including "rest/"
                final String infoUrl = rest + "info";
                final List<NameValuePair> pars = new ArrayList<NameValuePair>();
                final Map<String, String> params = new HashMap<String, String>();
                params.put("f", "json");
                // The pair list is built here; the returned length check is not used.
                addParamsIfUrlShort(restServicesUrl, params, pars);

                String infoResp = null;
                try {
                    // Any failure of the info request is only logged, and the code falls back to a
                    // guessed URL.
                    infoResp = HTTP_CLIENT.execute(createGetRequest(infoUrl, pars,
                            getReferer(context)), new BasicResponseHandler());
                } catch (Exception ex) {
                    System.err.println("Server does not support the info operation "
                            + infoUrl);
                }

                // A missing reply, or one opening with an error key, means the info operation gave
                // nothing useful.
                if (infoResp == null
                        || (infoResp.length() > 14 && infoResp.substring(0, 15).indexOf(
                                "\"error\"") > -1)) {
                    // In case of info operation is not supported try a guess and
                    // see what will happen
                    tokenUrl = restServicesUrl.substring(0, restServicesUrl.lastIndexOf(extractRestBase(restServicesUrl)))
                            + "/tokens";
                } else {
                    JsonParser jsonParser = null;
                    try {
                        // Walks the top-level object, reads authInfo.tokenServicesUrl, and skips
                        // every other value with skipChildren.
                        jsonParser = JsonUtils.createParser(infoResp);
                        jsonParser.nextToken();
                        if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                            while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                                String name = jsonParser.getCurrentName();
                                jsonParser.nextToken(); // move to value
                                if (name.equals("authInfo")) {
                                    if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                                        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                                            name = jsonParser.getCurrentName();
                                            jsonParser.nextToken(); // move to value
                                            if (name.equals("tokenServicesUrl")) {
                                                tokenUrl = jsonParser.getText();
                                            } else { // Unknown tag, skip it
                                                jsonParser.skipChildren();
                                            }
                                        }
                                    }
                                } else {
                                    jsonParser.skipChildren();
                                }
                            }
                        }

                    } catch (JsonParseException jpe) {
                        // Malformed JSON falls back to the same guessed URL.
                        tokenUrl = restServicesUrl.substring(0, restServicesUrl.lastIndexOf(extractRestBase(restServicesUrl)))
                                + "/tokens";
                    }
                }

                // If the info reply had no tokenServicesUrl, tokenUrl is still null here; the URL
                // constructor throws and the outer handler reports a general token error.
                url = new URL(tokenUrl);
                // Initialize url
                context.setTokenServiceUrl(url.toExternalForm());
            }

            boolean isServerToken = false;
            ServerTokenCredentials stc = null;
            // Server-token credentials get different parameters and, when the service reports an
            // error, fall back to their existing token.
            if ((credentials != null && credentials instanceof ServerTokenCredentials)) {
                isServerToken = true;
                stc = (ServerTokenCredentials) credentials;
            }
            final List<NameValuePair> pars = new ArrayList<NameValuePair>();
            final Map<String, String> params = new HashMap<String, String>();
            // Username and password are sent unless the credentials are server-token ones whose
            // portal URL does not end with the domain tested here.
            if (!isServerToken || (isServerToken && (stc != null && stc.portal.getUrl().endsWith("arcgis.com")))) {
                params.put("username", credentials.getUserName());
                params.put("password", credentials.getPassword());
            }
            params.put("clientid", "ref." + referer);
            params.put("_servicesUrl", "1");
            params.put("request", "gettoken");
            // A URL ending in "generateToken" expects JSON and the extra parameters; any other URL
            // is sent the same pairs and is read as plain text.
            final boolean gettoken = url.toExternalForm().endsWith("generateToken");
            // If generate token than set the f to json
            if (gettoken) {
                // Server-token credentials against another portal send the portal token and server
                // URL in place of a password.
                if (isServerToken && (stc != null && !stc.portal.getUrl().endsWith("arcgis.com"))) {
                    params.put("token", getTokenFromCredentials(credentials));
                    params.put("serverUrl", stc.getServerUrl());
                }
                params.put("referer", referer);
                params.put("f", "json");
                // generateToken is always requested over https
                url = new URL(url.toExternalForm().replace("http://", "https://"));
            }
            // Called for the pair list only; the request below is always a POST.
            addParamsIfUrlShort(url.toExternalForm(), params, pars);
            // Get the token and parse the result
            String response = null;
            try {
                // Posted to every token service: the credentials go in the body, not in the URL
                final HttpUriRequest httpReq = RestRequestHelper.createPostRequest(
                        url.toExternalForm(), pars, getReferer(context));
                // BasicResponseHandler returns the body as a string and throws
                // HttpResponseException for status 300 or above.
                response = HTTP_CLIENT.execute(httpReq,
                        new BasicResponseHandler());

            } catch (HttpResponseException httpEx) {
                // Retry just in case token services url may use https; one on https is never
                // retried over http, which would send the credentials in cleartext
                if (tokenUrl != null && !tokenUrl.startsWith("https")) {
                    // Try with its opposite http -> https
                    URL alturl = new URL(tokenUrl.replace("http", "https"));

                    try {
                        response = HTTP_CLIENT.execute(createPostRequest(
                                alturl.toExternalForm(), pars, getReferer(context)),
                                new BasicResponseHandler());
                        // Set the tokens url based on this result
                        context.setTokenServiceUrl(alturl.toExternalForm());
                    } catch (HttpResponseException ex) {
                        throw new EsriSecurityException(
                                -10001,
                                "Error while generating a token from " + alturl,
                                ex);
                    }
                } else {
                    // generateToken operation is not supported
                    if (httpEx.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                        throw new EsriSecurityException(
                                -10003,
                                "Could not find a token service running on "
                                        + url);
                    }
                    else { // 401, or any other error status
                        throw new EsriSecurityException(
                                -10001,
                                "Error while generating a token from " + url,
                                httpEx);
                    }
                }
            }

            // Surrounding whitespace is trimmed before the token is checked or parsed.
            String token = response == null ? null : response.trim();
            // Expect JSON string
            if (gettoken) {
                // A JSON reply is read field by field; "token", "ssl" and "expires" are picked out
                // and unknown values are skipped.
                final JsonParser jp = JsonUtils.createParser(token);
                if (JsonUtils.isObjectStart(jp)) {
                    String jtoken = null;
                    while (jp.nextToken() != JsonToken.END_OBJECT) {
                        final String name = jp.getCurrentName();
                        jp.nextToken(); // Move to value
                        if (name.equals("token")) {
                            jtoken = jp.getText();
                        } else if (name.equals("ssl")) {
                            // The context records whether the reply says ssl is required.
                            context.setSsl(jp.getBooleanValue());
                        } else if (name.equals("expires")) {
                            tokenExpiry = jp.getLongValue();
                        } else if (name.equals("error")) {
                            // For server-token credentials an error reply is not thrown; the
                            // existing token and its expiry are reused, or, if there is none,
                            // caching is turned off.
                            if (isServerToken) {// It is server token
                                final String serverToken = stc.getExistingToken();
                                if (serverToken != null) {
                                    token = serverToken;
                                    tokenExpiry = stc.getTokenExpiry();
                                } else {// Do not add failed token
                                    addToCache = false;
                                }
                                jp.nextToken();
                            } else {
                                String message = null;
                                String details = null;
                                // The message and the details array are read and joined with ", ",
                                // for example ["a","b"] gives "a, b", then thrown as a credentials
                                // error.
                                while (jp.nextToken() != JsonToken.END_OBJECT) {
                                    final String fieldName = jp.getCurrentName();
                                    jp.nextToken(); // move to value
                                    if (fieldName.equals("message")) {
                                        message = jp.getText();
                                    } else if (fieldName.equals("details")) {
                                        details = "";
                                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                                            details += jp.getText() + ", ";
                                        }

                                        if (details.endsWith(", ")) {
                                            details = details.substring(
                                                    0,
                                                    details.lastIndexOf(", "));
                                        }
                                    }
                                }
                                throw new EsriSecurityException(
                                        -10001,
                                        "Message: " + message + " Details: "
                                                + details);
                            }
                        } else { // Unknown tag, skip it
                            jp.skipChildren();
                        }
                    }

                    // Only a non-empty "token" field replaces the value; otherwise token still
                    // holds the raw reply text.
                    if (jtoken != null && !"".equals(jtoken)) {
                        token = jtoken;
                    }
                }
            } else if (token != null && token.length() > 0) {
                // Token result is a plain string
            }

            // A missing result, or one with a space, is not taken as a token: server-token
            // credentials fall back to their existing token, and all others throw with the result
            // as the message.
            if (token == null || token.contains(" ")) {
                if (isServerToken) {// It is server token
                    final String serverToken = stc.getExistingToken();
                    if (serverToken != null) {
                        token = serverToken;
                        tokenExpiry = stc.getTokenExpiry();
                    } else {// Do not add failed token
                        addToCache = false;
                    }
                } else {
                    throw new EsriSecurityException(
                            -10001,
                            token);
                }
            }
            // Skipped only when a server-token fallback had no existing token; the token is stored
            // with its expiry and the static referer.
            if (addToCache) {
                credentials.setUserToken(token, tokenExpiry, referer);
            }

            return token;
        } catch (Exception ex) {
            // Security exceptions pass through unchanged; TLS errors become -10004, refused
            // connections -10003, and anything else, including a malformed URL, -10001.
            if (ex instanceof EsriSecurityException) {
                throw (EsriSecurityException) ex;
            } else if (ex instanceof SSLException) {
                throw new EsriSecurityException(
                        -10004,
                        "Untrusted server certificate from " + url, ex);
            } else if (ex instanceof HttpHostConnectException) {
                throw new EsriSecurityException(
                        -10003,
                        "Could not find a token service running on " + url);
            } else {
                throw new EsriSecurityException(
                        -10001,
                        "Error while generating a token", ex);
            }
        }
    }

    private final static String extractRestBase(final String url) {
        // The greedy ".*" makes the group the last "/...rest/" segment, and the loop keeps the
        // last match; with none the result is "".
        final Pattern p = Pattern.compile(".*(/.*?rest/)");
        final Matcher m = p.matcher(url);
        String ret = "";
        while (m.find()) {
            ret = m.group(1);
        }
        return ret;
    }

    private final static String getTokenFromCredentials(
            final UserCredentials credentials) {
        // Callers pass only server-token credentials; the portal credentials' token is used when
        // present, otherwise the credentials' own token.
        final UserCredentials arcgisCreds = ((ServerTokenCredentials) credentials)
                .getPortalCredentials();
        if (arcgisCreds == null) {
            return credentials.getToken();
        }
        return arcgisCreds.getToken();
    }

    /**
     * Returns the token of the context's credentials, generating one if the
     * credentials use token authentication and have none yet. Called during
     * the request.
     * 
     * @return the token or null.
     * @throws EsriSecurityException
     */
    static final String acquireToken(final RequestContext context)
            throws EsriSecurityException {
        // A null context means no authentication, so no token is added.
        if (context == null) {
            return null;
        }
        // A cached token on the credentials is reused without any request; a non-null context must
        // have non-null credentials.
        String token = context.credentials.getToken();
        if (token != null) {
            return token;
        }
        // Only token authentication generates one; for other types null is returned and the
        // request goes out without a token.
        if (context.credentials.verifyAuthenticationType() == UserCredentials.AuthenticationType.TOKEN) {
            token = generateToken(context);
            // A null result is reported with code -10003.
            if (token == null) {
                throw new EsriSecurityException(
                        -10003);
            }
        }
        return token;
    }

    /**
     * Returns the token service url of the context.
     * 
     * @return the token service url.
     */
    static final String getRequestUrl(final RequestContext context) {
        return context != null ? context.getTokenServiceUrl() : null;
    }

    /**
     * Returns request referer.
     * 
     * @return the referer string.
     */
    static final String getReferer(final RequestContext context) {
        return context != null ? context.credentials.getReferer() : null;
    }

    /**
     * Returns base url.
     * 
     * @return base url.
     */
    static final String getBaseUrl(final RequestContext context) {
        return context != null ? context.serviceUrl : null;
    }

    /**
     * @return true if the context's credentials use token authentication.
     */
    static final boolean isTokenAuth(final RequestContext context) {
        // A null context counts as no token authentication.
        return context != null ? context.credentials.verifyAuthenticationType() == UserCredentials.AuthenticationType.TOKEN
                : false;
    }

    /**
     * Sets credentials for the server username and password broker.
     * 
     * @param serverUrl
     *            the server address to use the credentials.
     * @param credentials
     *            the credentials to add, if null remove from the store.
     * @throws EsriSecurityException
     *             if the input url is malformed.
     */
    public static final void setCredentials2(final String serverUrl,
            final UserCredentials credentials) throws EsriSecurityException {

        URL url;
        try {
            // A malformed server URL is reported as code -10001 without its cause.
            url = new URL(serverUrl);
        } catch (MalformedURLException e) {
            throw new EsriSecurityException(
                    -10001);
        }

        // Credentials with HTTP or no authentication type are stored as username and password for
        // that host and port.
        if (credentials != null
                && (credentials.verifyAuthenticationType() == null || credentials.verifyAuthenticationType() == UserCredentials.AuthenticationType.HTTP)) {
            HTTP_CLIENT
                    .getCredentialsProvider()
                    .setCredentials(
                            new AuthScope(url.getHost(),
                                    url.getPort() != -1 ? url.getPort() : -1,
                                    AuthScope.ANY_REALM, AuthScope.ANY_SCHEME),
                            new UsernamePasswordCredentials(
                                    credentials.getUserName(), credentials
                                            .getPassword()));

        } else {
            // Null credentials, or those of another type, remove whatever was stored for the same
            // scope.
            final AuthScope authScope = new AuthScope(url.getHost(),
                    url.getPort() != -1 ? url.getPort() : -1,
                    AuthScope.ANY_REALM, AuthScope.ANY_SCHEME);
            // The lookup avoids a removal when nothing matches; the provider's override ignores
            // unknown scopes anyway.
            if (HTTP_CLIENT.getCredentialsProvider().getCredentials(authScope) != null) {
                HTTP_CLIENT.getCredentialsProvider().setCredentials(authScope,
                        null);
            }
        }
    }

    /**
     * Lets the context rewrite the request's URL; without a context the URL is
     * returned unchanged.
     */
    static final String rewriteUrl(final String requestUrl, final RequestContext context) {
        // A null context leaves the URL as given.
        return context == null ? requestUrl : context.resolveUrl(requestUrl);
    }
}
