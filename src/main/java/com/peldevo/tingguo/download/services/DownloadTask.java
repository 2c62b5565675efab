/*
 * An Android AsyncTask that downloads one URL into a local file and can resume a partial file with
 * an HTTP Range request. onPreExecute records the start time and notifies the listener. The
 * download runs on the background thread, and its bytes go through ProgressRandomAccessFile, which
 * publishes the byte count at most once every two seconds. onProgress runs on the UI thread and
 * turns that count into a percentage and a speed. onFinished then decides between onComplete and
 * onError from the result and the stored error. Failures are caught and kept in the error field,
 * to be reported once the work ends.
 */
package com.peldevo.tingguo.download.services;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.util.Log;

import com.peldevo.tingguo.download.exceptions.DownloadFailureException;
import com.peldevo.tingguo.download.exceptions.EmptyDownloadException;
import com.peldevo.tingguo.util.FileUtils;
import com.peldevo.tingguo.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

@SuppressWarnings("rawtypes")
public class DownloadTask extends AsyncTask {

    /**
     * The address used for the HTTP requests. setUrl can replace it, but url and localFile keep
     * the values derived in the constructor.
     */
    private String urlString;
    private long startTime;
    private long elapsedTime; // in milliseconds
    /**
     * Percent from 0 to 100. When the total size is not positive it instead goes up by one on each
     * update and stops at 99.
     */
    private long progress;
    /**
     * Bytes written during this run only, as published by ProgressRandomAccessFile; bytes already
     * on disk from an earlier run are held in resumeOffset.
     */
    private long downloadedBytes;
    /**
     * Content length of the first, unranged response, so it stays the full file size even after a
     * ranged request; -1 means unknown.
     */
    private long totalSize;
    private long speed; // download speed in bytes per second
    // the next variable is set to the length of an incomplete local file when the download is resumed.
    private long resumeOffset = 0;
    private URL url;
    private File localFile;

    private DownloadCallback listener;

    /**
     * Written on the background thread by runDownload and read on the UI thread in onFinished,
     * which AsyncTask runs after the background work ends.
     */
    private Throwable error = null;
    /**
     * Opened in fetchFile. It is closed by writeStream and again in runDownload's finally block,
     * which covers the case where writeStream never ran.
     */
    private RandomAccessFile outputFile;
    /**
     * writeStream sets this to null after closing it, so runDownload's finally only closes a
     * client that writeStream did not reach.
     */
    private AndroidHttpClient httpClient;
    private HttpGet httpGet;
    private HttpResponse httpResponse;
    private boolean cancelled = false;
    private boolean completed = false;

    private Context context;

    /**
     * Fails with MalformedURLException before any state is set if the URL can't be parsed.
     */
    public DownloadTask(Context context, String url, DownloadCallback listener) throws MalformedURLException {

        this.urlString = url;
        this.url = new URL(url);
        this.localFile = FileUtils.getLocalFile(url);
        this.listener = listener;

        this.context = context;
    }

    public String getUrl() {

        return urlString;
    }

    /**
     * Replaces only urlString, so it must be called before execute to change the request. The
     * local file stays the one picked for the constructor URL.
     */
    public void setUrl(String url) {

        Log.d("DownloadTask", "URL before LB:" + urlString);
        urlString = url;
        Log.d("DownloadTask", "URL after LB:" + urlString);
    }

    /**
     * Compares the host parts of the two URLs without regard to case.
     */
    public boolean isSameHost(String anotherUrl) {

        return NetworkUtils.getHost(urlString).equalsIgnoreCase(NetworkUtils.getHost(anotherUrl));
    }

    public long getProgress() {

        return progress;
    }

    /**
     * Total bytes now on disk. For example, 300000 bytes resumed plus 200000 written in this run
     * gives 500000.
     */
    public long getDownloadedBytes() {

        return downloadedBytes + resumeOffset;
    }

    public long getTotalSize() {

        return totalSize;
    }

    public long getSpeed() {

        return speed;
    }

    @Override
    protected Long doInBackground(Object... params) {

        return runDownload((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {

        onFinished((Long) result);
    }

    @Override
    protected void onProgressUpdate(Object... values) {

        // publishProgress is always called with Integer[] arrays, so the varargs array can be cast
        // back.
        onProgress((Integer[]) values);
    }

    @Override
    protected void onPreExecute() {

        // Runs on the UI thread before doInBackground, so onProgress can measure elapsed time from
        // this moment.
        startTime = System.currentTimeMillis();
        if (listener != null)
        	listener.onStart(this);
    }

    /**
     * Returns fetchFile's result, or -1 once one of the listed checked exceptions is caught and
     * stored. Unchecked exceptions are not caught here.
     */
    protected Long runDownload(Void... param) {

        // try to download the file, catching some relevant exceptions
        long result = -1;

        try {
            result = fetchFile();
        } catch (NetworkErrorException e) {
            Log.e("DownloadTask", "error; NetworkErrorException with the URL: " + urlString);
            error = e;
        } catch (EmptyDownloadException e) {
            Log.e("DownloadTask", "error; FileAlreadyExistException with the URL: " + urlString);
            error = e;
        } catch (DownloadFailureException e) {
            Log.e("DownloadTask", "error; NoMemoryException with the URL: " + urlString);
            error = e;
        } catch (IOException e) {
            Log.e("DownloadTask", "error; IOException with the URL: " + urlString);
            error = e;
        } finally {
            // always cleanly close the connection
            if (httpClient != null) {
                httpClient.close();
            }
            // writeStream closes the file, but not when the content stream failed before it.
            if (outputFile != null) {
                try {
                    outputFile.close();
                } catch (IOException e) {
                    // the download's own result and error stand
                }
            }
        }

        return result;
    }

    protected void onProgress(Integer... values) {

        // publishProgress(...) was called with two values meaning we have just obtained the length of the file
        if (values.length > 1) {
            // The size arrives as an int because fetchFile casts it when publishing.
            totalSize = values[1].intValue();

            // a total size of -1 is reported as an error
            if (totalSize == -1 && listener != null) {
                Log.e("DownloadTask", "error; totalSize = -1 with the URL: " + urlString);
                // The error field may still be null at this point, because no exception has been
                // stored yet.
                listener.onError(this, this.error);
            }
        }
        // otherwise, publishProgress(...) was called with one value: we have just obtained the number of downloaded bytes
        else {
            elapsedTime = System.currentTimeMillis() - startTime;
            downloadedBytes = values[0].intValue();
            // For example, with an unknown size, the 120th update still shows 99.
            if (totalSize <= 0) { // 99%封頂
                if (progress < 99) {
                    progress += 1;
                } else {
                    progress = 99;
                }
            } else {
                // For example, resumeOffset 400000 plus 100000 bytes downloaded, out of a total of
                // 1000000, gives 100 * 500000 / 1000000 = 50.
                progress = (100 * (downloadedBytes + resumeOffset)) / totalSize;
            }
            // This is bytes per second using integer division, e.g. 150000 bytes in 3000 ms
            // gives 50000. Updates come at least 2 s after startTime, so elapsedTime is never zero
            // here.
            speed = downloadedBytes * 1000 / elapsedTime;
			if (listener != null)
				listener.onProgress(this);
        }
    }

    protected void onFinished(Long result) {

        // The task succeeds only with a result other than -1, no cancel and no stored error. A
        // cancelled task logs but does not call onError.
        if (result == -1 || cancelled || error != null) {
            if (error != null) {
                Log.e("DownloadTask", "Download failed." + error.getMessage());
            }
            if (cancelled) {
                Log.e("DownloadTask", "Task interrupted.");
            }
            if (listener != null && !cancelled) {
                listener.onError(this, this.error);
            }
        } else {
			if (listener != null)
				listener.onComplete(this);
        }
    }

    @Override
    public void onCancelled() {

        super.onCancelled();
        // AsyncTask calls this only after doInBackground ends, so writeStream checks isCancelled()
        // between buffers to stop reading.
        cancelled = true;
    }

    /**
     * Returns 1 when the local file already matches the remote length, otherwise the number of
     * bytes written in this run. It throws on no network, too little storage or a short download.
     */
    private long fetchFile() throws NetworkErrorException, EmptyDownloadException, DownloadFailureException, IOException {
        Log.v("DownloadTask", "totalSize: " + totalSize);

        if (!NetworkUtils.isNetworkAvailable(context)) {
            throw new NetworkErrorException("Network blocked.");
        }

        httpClient = AndroidHttpClient.newInstance("DownloadTask");
        httpGet = new HttpGet(urlString);

        // logic of getting a file & resuming from a breakpoint
        httpResponse = httpClient.execute(httpGet);
        // This first request serves only to learn the full length. Its body is never read.
        totalSize = httpResponse.getEntity().getContentLength();
        long size = 0;

        // A size of 1 keeps the result away from -1, so onFinished reports success without
        // downloading anything.
        if (localFile.exists() && totalSize == localFile.length()) {
            size = 1;
            Log.v("DownloadTask", "Output file already exists. Skipping download.");
        } else {
            if (localFile.exists()) {
                // 斷點續傳~~
                httpGet.addHeader("Range", "bytes=" + localFile.length() + "-");
                resumeOffset = localFile.length();

                // Closing the first client drops the unread first response, and the ranged request
                // goes out on a new client.
                httpClient.close();
                httpClient = AndroidHttpClient.newInstance("DownloadTask");
                httpResponse = httpClient.execute(httpGet);
                Log.v("DownloadTask", "File is not complete, download now.");
                Log.v("DownloadTask", "File length:" + localFile.length() + " totalSize:" + totalSize);
            }

            // check for free space on the SD card
            long storage = FileUtils.getAvailableStorage();
            Log.i(null, "storage:" + storage + " totalSize:" + totalSize);
            // Only the missing part must fit. For example, a total of 1000000 with 300000 on disk
            // needs 700000 bytes free.
            if (totalSize - localFile.length() > storage) {
                throw new DownloadFailureException("SD card no memory.");
            }

            outputFile = new ProgressRandomAccessFile(localFile, "rw");
            // Two values tell onProgress to take the total size, before any bytes arrive.
            publishProgress(new Integer[] { 0, (int) totalSize });

            // Now write the stream to the file

            int count = writeStream(httpResponse.getEntity().getContent(), outputFile);

            // a total size of -1 means the length is unknown
            if (resumeOffset + count != totalSize && totalSize != -1 && !isCancelled()) {
                throw new IOException("Download incomplete: " + count + " != " + totalSize);
            }
            Log.v("DownloadTask", "Download completed successfully.");
            size = count;
        }
        return size;
    }

    /**
     * Appends the stream to the file and returns the bytes written, or -1 if either argument is
     * null. The connection, the file and both streams are closed on every exit from the loop.
     */
    public int writeStream(InputStream inputStream, RandomAccessFile outputFile) throws IOException, NetworkErrorException {
        if (inputStream == null || outputFile == null) {
            return -1;
        }

        int count = 0, n = 0;
        long lastRead = -1;
        byte[] buffer = new byte[8192];
        final int bufferSize = 8192;

        BufferedInputStream in = new BufferedInputStream(inputStream, bufferSize);

        Log.v("DownloadTask", "length" + outputFile.length());

        try {
            // Writing begins at the end of the file, so the ranged body follows the bytes already
            // on disk.
            outputFile.seek(outputFile.length());
            // Cancellation is checked before each read of up to 8192 bytes.
            while (!isCancelled() && (n = in.read(buffer, 0, bufferSize)) != -1) {
                outputFile.write(buffer, 0, n);
                count += n;

                // check the status of network during downloading
                if (NetworkUtils.isNetworkAvailable(context)) {
                } else {
                    throw new NetworkErrorException("Network blocked.");
                }
                // speed stays 0 until the first progress update, which comes no sooner than two
                // seconds after startTime, or while the computed rate rounds down to 0. The first
                // such pass starts a clock, and a later one throws ConnectTimeoutException if more
                // than 30 s have passed. runDownload catches it as an IOException.
                if (speed == 0) { // 0代表卡住了
                    if (lastRead > 0) { //已經開始循環計時
                        if (System.currentTimeMillis() - lastRead > 30 * 1000) {
                            throw new ConnectTimeoutException("connection time out.");
                        }
                        continue;
                    }
                    lastRead = System.currentTimeMillis();
                    continue;
                }
                // A nonzero speed clears the clock, so the 30 s limit counts only a continuous
                // stretch at speed 0.
                lastRead = -1;// 有建立連接，重置計時~~
            }
        } finally {
            // always close the network connection
            httpClient.close();
            // Setting the field to null stops runDownload's finally block from closing the client
            // a second time.
            httpClient = null;

            outputFile.close();
            in.close();
            inputStream.close();
        }

        return count;
    }

    /**
     * A RandomAccessFile that counts the bytes written through it and publishes that count from
     * the background thread. onProgress then handles it on the UI thread.
     */
    private final class ProgressRandomAccessFile extends RandomAccessFile {

        private int writtenBytes = 0;
        private long lastReportTime = System.currentTimeMillis();

        public ProgressRandomAccessFile(File file, String mode) throws FileNotFoundException {

            super(file, mode);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {

            super.write(buffer, offset, count);
            writtenBytes += count;
            long timestampMillis = System.currentTimeMillis();
            // Reports only when more than 2000 ms have passed since the last report, or since
            // construction for the first one. Later writes inside that window are counted but not
            // published yet.
            if ((timestampMillis - lastReportTime) > 2000) // 2秒更新一次
            {
                lastReportTime = timestampMillis;
                publishProgress(new Integer[] { writtenBytes });
            }
        }
    }
}
