/*
 * Wraps one Apache HttpClient, held by a lazily created shared instance, for GET and form-encoded
 * POST requests that return the body as a string or a byte array. Each request builds an entity;
 * only a 200 response's entity is returned, and other statuses are drained and turned into null.
 * urlReturn or getUrlByteArray then reads the entity. After shutdownHttpClient or takeInstance,
 * the next request recreates the client rather than failing.
 */
package com.tordavan.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class Http {
    private HttpClient httpClient;
    private static Http httpInstance;

    public Http() {
        httpClient = createHttpClient();
    }

    /**
     * Lazy creation without locking.
     */
    public static Http getInstance() {
        if (httpInstance == null) {
            httpInstance = new Http();
        }

        return httpInstance;
    }

    /**
     * Hands the shared instance to the caller and lets the next getInstance() make a new one, so
     * the caller can shut it down without touching requests made after this call.
     */
    public static Http takeInstance() {
        Http http = getInstance();
        httpInstance = null;
        return http;
    }

    private HttpClient createHttpClient() {
        HttpParams mHttpParams = new BasicHttpParams();

        // 设置使用http1.1
        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);

        // 设置字符集编码
        HttpProtocolParams.setContentCharset(mHttpParams, HTTP.ISO_8859_1);

        // Connection timeout is 10 s, socket read timeout is 30 s, and the socket buffer is 10
        // KiB. The client also sends "Expect: 100-continue" before request bodies.
        HttpProtocolParams.setUseExpectContinue(mHttpParams, true);
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 10 * 1000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 30 * 1000);
        HttpConnectionParams.setSocketBufferSize(mHttpParams, 10 * 1024);

        SchemeRegistry mSchemeRegistry = new SchemeRegistry();
        mSchemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        mSchemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // A thread-safe connection manager lets a single client run requests from several threads
        // at once.
        ClientConnectionManager mClientConnectionManager = new ThreadSafeClientConnManager(mHttpParams,
                mSchemeRegistry);

        return new DefaultHttpClient(mClientConnectionManager, mHttpParams);
    }

    public void shutdownHttpClient() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
            // Clearing the client lets getHttpEntity and postHttpEntity build a fresh one. The
            // shared reference is dropped only when it still points to this instance.
            httpClient = null;
            if (httpInstance == this) httpInstance = null;
        }
    }

    private HttpEntity getHttpEntity(String vURL) {
        HttpGet vGet = new HttpGet(vURL);
        HttpResponse vResponse;

        try {
            // A client shut down by another screen is replaced, not left null.
            if (httpClient == null) httpClient = createHttpClient();
            vResponse = httpClient.execute(vGet);
            // Only status 200 returns the entity. Any other status, or any exception, gives null,
            // so callers cannot tell an error status from a network failure.
            if (vResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return vResponse.getEntity();
            }
            // Draining the entity of a non-200 response releases its connection back to the
            // manager.
            if (vResponse.getEntity() != null) vResponse.getEntity().consumeContent();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    private HttpEntity postHttpEntity(String vURL, HashMap<String, String> vParams) {
        HttpPost vPost = new HttpPost(vURL);
        HttpResponse vResponse;
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // A current-time parameter is always added first. A caller entry with the same name is
        // added as a second pair rather than replacing it.
        params.add(new BasicNameValuePair("System_currentTimeMillis", "" + System.currentTimeMillis()));

        for (String key : vParams.keySet()) {
            params.add(new BasicNameValuePair(key, vParams.get(key)));
        }

        Log.e("test", vURL);

        try {
            // The form body is encoded as UTF-8, separately from the ISO-8859-1 default content
            // charset set on the client.
            vPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            if (httpClient == null) httpClient = createHttpClient();
            vResponse = httpClient.execute(vPost);
            if (vResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return vResponse.getEntity();
            }
            if (vResponse.getEntity() != null) vResponse.getEntity().consumeContent();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public String getUrlContent(String vURL) {
        HttpEntity entity = getHttpEntity(vURL);

        return urlReturn(entity);
    }

    public String postUrlContent(String vURL, HashMap<String, String> vParams) {
        HttpEntity entity = postHttpEntity(vURL, vParams);

        return urlReturn(entity);
    }

    private String urlReturn(HttpEntity entity) {
        if (entity != null) {
            try {
                StringBuilder sb = new StringBuilder();
                // The response is always decoded as UTF-8, whatever charset it declares.
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "utf-8"));

                String line = null;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line terminators, so "a\nb" comes back as "ab".
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public byte[] getUrlByteArray(String vURL) {
        HttpEntity mHttpEntity = getHttpEntity(vURL);
        if (mHttpEntity != null) {
            try {
                ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
                InputStream mInputStream = mHttpEntity.getContent();
                byte[] mByteArray = new byte[1024];
                int count = 0;

                // Copies the entity in 1 KB chunks into memory; the whole body is held in the
                // returned array.
                while ((count = mInputStream.read(mByteArray)) != -1) {
                    mByteArrayOutputStream.write(mByteArray, 0, count);
                }

                mByteArrayOutputStream.close();
                mInputStream.close();

                return mByteArrayOutputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    /**
     * Returns null after shutdownHttpClient until the next request recreates the client.
     */
    public HttpClient getHttpClient() {
        return httpClient;
    }

}
