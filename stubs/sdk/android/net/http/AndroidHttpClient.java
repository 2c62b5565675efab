// Stand-in for the platform's AndroidHttpClient, removed from Android and absent from android-all: an httpclient 4.5
// client with pooled connections (so one instance serves several threads) that sends the given User-Agent.
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {
    private AndroidHttpClient() {
        super(new PoolingClientConnectionManager());
    }

    /**
     * Main-thread requests run here; the platform's AndroidHttpClient throws on them.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
