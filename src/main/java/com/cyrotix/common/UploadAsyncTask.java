/*
 * Posts text fields and files as one multipart HTTP request off the UI thread and passes the
 * response body or the error to a listener. doInBackground runs upload, keeps any exception in
 * mError and returns null in that case; onPostExecute picks onSuccess or onError from that result.
 * upload adds the app's cookies and user agent as headers and reads the whole body into a string.
 */
package com.cyrotix.common;

import android.os.AsyncTask;

import com.cyrotix.android.AppAllBuy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;

public class UploadAsyncTask extends AsyncTask<Void, Void, String> {
    /** 上传文件的url */
    private String url;
    /** 上传的文本键值对 */
    private Map<String, String> text;
    /** 键是字段名, 值是文件路径 */
    private Map<String, String> file;
    private CookieManager mCookieManager;
    private HttpMethod mHttpMethod;
    private UploadFileListener listener;
    private Exception mError;

    public UploadAsyncTask(String url, Map<String, String> text, Map<String, String> file, UploadFileListener listener) {
        this.mCookieManager = CookieManager.getInstance(AppAllBuy.getResource());
        this.mHttpMethod = new HttpMethod();
        this.url = url;
        this.text = text;
        this.file = file;
        this.listener = listener;
    }

    /**
     * The text map stays null, so only file parts are sent.
     */
    public UploadAsyncTask(String url, Map<String, String> file, UploadFileListener listener) {
        this.mCookieManager = CookieManager.getInstance(AppAllBuy.getResource());
        this.mHttpMethod = new HttpMethod();
        this.url = url;
        this.file = file;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        String resp = null;
        // All three catches do the same thing: whatever upload throws, the result is null and the
        // exception is kept for onPostExecute.
        try {
            resp = this.upload();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            mError = e;
        } catch (IOException e) {
            e.printStackTrace();
            mError = e;
        } catch (Exception e) {
            e.printStackTrace();
            mError = e;
        }

        return resp;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A null result from any failure is reported with its caught exception on the UI thread.
        if (result != null) {
            listener.onSuccess(result);
        } else {
            listener.onError(mError != null ? mError : new RuntimeException());
        }
    }

    public String upload() throws ClientProtocolException, IOException, Exception {
        MultipartEntity multiEntity = new MultipartEntity();

        if (text != null) {
            Iterator<Map.Entry<String, String>> textMapItr = text.entrySet().iterator();
            while (textMapItr.hasNext()) {
                Map.Entry<String, String> textEntry = textMapItr.next();
                // Each entry becomes one part named by its key, and the value is encoded as UTF-8
                // so that non-ASCII text keeps its bytes.
                StringBody textBody = new StringBody(textEntry.getValue(), Charset.forName("utf-8"));
                multiEntity.addPart(textEntry.getKey(), textBody);
            }
        }

        if (file != null) {
            Iterator<Map.Entry<String, String>> fileMapItr = file.entrySet().iterator();
            while (fileMapItr.hasNext()) {
                Map.Entry<String, String> fileEntry = fileMapItr.next();
                // Each value is a file path wrapped as a file part under its map key.
                FileBody fileBody = new FileBody(new File(fileEntry.getValue()));
                multiEntity.addPart(fileEntry.getKey(), fileBody);
            }
        }

        HttpClient httpClient = new DefaultHttpClient();

        try {
            // 设置HTTP1.1
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            // 超时时间为30秒
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
            // The request goes to AppAllBuy.toServer(url), but cookies are looked up with the url
            // as given.
            HttpPost httpPost = new HttpPost(AppAllBuy.toServer(url));
            Map<String, String> headers = mCookieManager.getCookies(url);
            // The User-agent header is added to the map returned by getCookies, and the map
            // returned by replaceNull is the one sent.
            headers.put("User-agent", mHttpMethod.getUserAgent());
            headers = mHttpMethod.replaceNull(headers);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.addHeader(entry.getKey(), entry.getValue());
            }

            httpPost.setEntity(multiEntity);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity resEntity = httpResponse.getEntity();

            if (resEntity == null) {
                // A reply without a body becomes a RuntimeException, which doInBackground catches,
                // so the listener gets onError.
                throw new RuntimeException();
            }

            InputStream is = resEntity.getContent();

            // 获取输入流数据
            byte[] data = new byte[1024];
            int length = 0;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The stream is read in 1024-byte chunks until read returns -1, which marks the end.
            while ((length = is.read(data)) != -1) {
                stream.write(data, 0, length);
            }
            stream.close();
            is.close();

            // new String(byte[]) decodes with the platform's default charset.
            return new String(stream.toByteArray());
        } finally {
            // A new client is made for each upload, and its connections are shut down here whether
            // the body was read or an exception was thrown.
            if (httpClient != null) {
                if (httpClient.getConnectionManager() != null) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }

    public interface UploadFileListener {
        void onSuccess(String responseString);
        void onError(Exception e);
    }
}
