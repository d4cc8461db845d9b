/*
 * Downloads a URL's body into a byte array through one shared Apache HttpClient, with a cancel
 * flag and a weak view reference that can stop the transfer partway. The constructor builds the
 * client once. getUrlByteArray issues a GET, keeps the body only on status 200, and streams it in
 * 1 KB chunks while checking both stop conditions. cancel and shutdownHttpClient end use of the
 * instance: the flag is never reset and the client is set to null.
 */
package imagemanager;

import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ImageHttp {

    private HttpClient httpClient;
    /**
     * Volatile so a cancel from another thread is seen by the read loop; once set, every later
     * download on this instance returns null.
     */
    private volatile boolean cancelMark = false;

    public ImageHttp() {
        httpClient = createHttpClient();
    }

    private HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params,
                HTTP.DEFAULT_CONTENT_CHARSET);
        HttpProtocolParams.setUseExpectContinue(params, true);
        // Ten seconds to connect and twenty seconds of read inactivity before the request fails
        // with an exception, which getHttpEntity turns into null.
        HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));
        // A thread-safe connection manager lets several threads share this one client.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(
                params, schemeRegistry);
        return new DefaultHttpClient(manager, params);
    }

    public void shutdownHttpClient() {
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
            // With the client null, a later execute throws inside getHttpEntity's try block, so
            // the download yields null.
            httpClient = null;
        }
    }
    public void cancel(){
        cancelMark = true;
    }
    private HttpEntity getHttpEntity(String url) {
        HttpGet httpGet = new HttpGet(url);
        HttpEntity httpEntity = null;
        try {
            HttpResponse myResponse = httpClient.execute(httpGet);
            // Any status other than 200 leaves the entity null, so the caller gets no bytes.
            if (myResponse.getStatusLine().getStatusCode() == 200) {
                httpEntity = myResponse.getEntity();
            }
        } catch (Exception e) {
            e.printStackTrace();
            httpEntity = null;
        }

        return httpEntity;
    }

    public byte[] getUrlByteArray(String url,WeakReference<ImageView> imageView) {
        byte[] bytearray = null;
        HttpEntity entity = getHttpEntity(url);
        if (entity != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                InputStream instream = entity.getContent();
                byte[] buffer = new byte[1024];
                int readCount = 0;
                // 取消下載或 ImageView 已被回收時停止讀取
                while ( (readCount = instream.read(buffer)) != -1&&!cancelMark&&imageView.get()!=null) {
                    outputStream.write(buffer, 0, readCount);
                }
                outputStream.close();
                instream.close();
                // A partial body from a stopped transfer is discarded rather than returned.
                if(cancelMark||imageView.get()==null){
                    bytearray = null;
                    return null;
                }
                bytearray = outputStream.toByteArray();

            } catch (Exception e) {
                e.printStackTrace();
                bytearray = null;
            }
        }
        return bytearray;
    }
}
