/*
 * Fetches feed text over HTTP in two ways: getXmlContent does a blocking GET and returns the body
 * or throws ApiException, while loadFeed starts a background POST whose trimmed response goes to a
 * callback together with a caller-supplied fetch type. The callback sits in a field shared with
 * the running tasks and is read only when a task finishes, so a later loadFeed call also receives
 * the results of tasks still running. In the background path, failures are logged and become an
 * empty result rather than an exception.
 */
package dk.velrilia.projects.tv2bornholm.android.nyhedsapp.dataaccess;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import dk.velrilia.projects.tv2bornholm.android.nyhedsapp.ContentListFetchedInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *
 * The ContentHandler class provides methods to load xml feeds
 *
 */
public class ContentHandler {
    private Context context;
    private ContentListFetchedInterface callback;

    public ContentHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the request runs on the shared thread pool, so several feeds can load in
     * parallel, and the fetch type comes back unchanged with the result so one callback can tell
     * the feeds apart.
     */
    public void loadFeed(String url, ContentListFetchedInterface callback, String fetchTypeDescriptor) throws IOException {
        this.callback = callback;
        new FetchFeedContent().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, fetchTypeDescriptor);
    }

    /**
     * Fetches XML from API at a given URL and returns it
     *
     * @param query fetch XML from this url
     * @return contents of XML
     * @throws ApiException on a non-OK response or a communication problem
     */
    private int HTTP_STATUS_OK = 200;
    /**
     * Read buffer shared by every getXmlContent call; each read copies at most 512 bytes into the
     * output stream.
     */
    private byte[] sBuffer = new byte[512];

    public String getXmlContent(String query) throws ApiException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(query);

        try {
            HttpResponse response = httpClient.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();

            // Any status but 200 fails here; ApiException is not an IOException, so it passes the
            // catch below unchanged while the finally still shuts the client down.
            if (statusLine.getStatusCode() != HTTP_STATUS_OK) {
                throw new ApiException("Invalid response from server: " + statusLine.toString());
            }

            InputStream inputStream = response.getEntity().getContent();

            ByteArrayOutputStream content = new ByteArrayOutputStream();

            int readBytes = 0;
            while ((readBytes = inputStream.read(sBuffer)) != -1) {
                content.write(sBuffer, 0, readBytes);
            }

            // Bytes are decoded with the platform default charset, unlike the background path,
            // which reads ISO-8859-1.
            return new String(content.toByteArray());
        } catch (IOException e) {
            throw new ApiException("Problem communicating with API", e);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    public class ApiException extends Exception {
        public ApiException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ApiException(String detailMessage) {
            super(detailMessage);
        }
    }

    private class FetchFeedContent extends AsyncTask<String, Void, String> {
        Socket socket = null;
        String strresult = "";
        DataOutputStream dataOutputStream = null;
        DataInputStream dataInputStream = null;
        String fetchType = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // The fetch type is optional; without a second parameter it stays empty.
            if (params.length >= 2) {
                fetchType = params[1];
            }
            try {
                String data = URLEncoder.encode("", "ISO-8859-1");
                data = "data=" + data;
                URL url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                // Connection attempts give up after 15000 ms, that is 15 seconds.
                con.setConnectTimeout(15000);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length is counted from the same string that is written below, so the
                // header matches the body.
                con.setRequestProperty("Content-Length", Integer.toString(data.getBytes().length));
                con.setRequestProperty("Content-Language", "en-US");
                con.setUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                //Send request
                dataOutputStream = new DataOutputStream(con.getOutputStream());
                dataOutputStream.writeBytes(data);

                //Get Response
                InputStream is = con.getInputStream();
                dataInputStream = new DataInputStream(is);
                // The reader wraps the raw stream and maps each byte to one char as ISO-8859-1.
                InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.ISO_8859_1);

                strresult = "";
                StringBuilder stringBuilder = new StringBuilder();

                int chi;
                while ((chi = inputStreamReader.read()) != -1) {
                    stringBuilder.append((char) chi);
                }
                // strresult is set only once the whole body is read; an exception before this
                // leaves it empty, and that empty string still reaches the callback.
                strresult = stringBuilder.toString().trim();

            } catch (UnknownHostException exn) {
                exn.printStackTrace();
            } catch (IOException exn) {
                exn.printStackTrace();
            } finally {
                // Each close has its own try, so one failing close does not skip the rest; this
                // runs on success and on failure.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException exn) {
                        exn.printStackTrace();
                    }
                }
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.flush();
                        dataOutputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                if (dataInputStream != null) {
                    try {
                        dataInputStream.close();
                    } catch (IOException exn) {
                        exn.printStackTrace();
                    }
                }
            }

            return strresult;
        }

        @Override
        protected void onPostExecute(String results) {
            // Runs on the main thread after doInBackground; if no callback is set, the result is
            // only logged.
            if (callback != null) {
                callback.onDownloadFinished(results, fetchType);
            }
            Log.v("DBG", "result of feed: " + results);
        }
    }
}
