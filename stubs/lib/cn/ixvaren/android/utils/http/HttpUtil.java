/* Stand-in for the maker's own library, which cannot be had: a small working replacement (see README). */
package cn.ixvaren.android.utils.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.util.Map;

import cn.ixvaren.android.utils.http.model.DownloadRequestForm;
import cn.ixvaren.android.utils.http.model.IDownloadCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Requests through OkHttp; a null client means the default one. */
public class HttpUtil {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient DEFAULT_CLIENT = new OkHttpClient();

    public static Response get(OkHttpClient client, String url, Map<String, Object> headers) throws IOException {
        return execute(client, request(url, headers).get());
    }

    public static Response bodyPost(OkHttpClient client, String url, Map<String, Object> headers, String body)
            throws IOException {
        return execute(client, request(url, headers).post(RequestBody.create(JSON, body)));
    }

    /** Writes the body to the form's file, reporting progress; a non-2xx answer fails. */
    public static void downloadSync(DownloadRequestForm form, IDownloadCallback callback) throws IOException {
        if (callback != null) {
            callback.onPreDownload(form);
        }
        try (Response response = execute(null, request(form.getUrl(), null).get())) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            form.setTotalSize(response.body().contentLength());
            form.getTargetFile().getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(form.getTargetFile())) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    form.setCurrentDownloadSize(form.getCurrentDownloadSize() + read);
                    if (callback != null) {
                        callback.onProgress(form);
                    }
                }
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onDownloadFailure(form);
            }
            throw e;
        }
        if (callback != null) {
            callback.onDownloadSuccess(form);
        }
    }

    private static Request.Builder request(String url, Map<String, Object> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, Object> header : headers.entrySet()) {
                builder.header(header.getKey(), String.valueOf(header.getValue()));
            }
        }
        return builder;
    }

    private static Response execute(OkHttpClient client, Request.Builder builder) throws IOException {
        return (client == null ? DEFAULT_CLIENT : client).newCall(builder.build()).execute();
    }
}
