/*
 * Checks the Retrofit interface InterceptEngineApi end to end against a MockWebServer. Each test
 * queues one canned response, makes the call synchronously with execute(), and then reads the
 * recorded request to pin its method, its path with query string, and its body. Responses pass
 * through Gson, so JSON bodies come back as JsonObject. start and stop run around every test,
 * giving each test its own server and port.
 */
package com.pririmex.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The engine's calls against a server on loopback; the base URL is the server's. */
public class InterceptEngineApiTest {
    /**
     * Responses are served in the order they are enqueued, one per request.
     */
    private final MockWebServer server = new MockWebServer();
    private InterceptEngineApi api;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and server.url then yields the matching base
        // URL.
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        api = new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(InterceptEngineApi.class);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void fetchAssetSendsQueryAndDecodesJson() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"Intercept\":{\"id\":\"SI_1\"}}"));
        // The seven arguments become query parameters in declaration order, as the expected path
        // shows.
        JsonObject body = api.fetchAsset("Mobile", 3, "SI_1", "MobileAndroid", "2.1", "15", "Phone").execute().body();
        assertEquals("SI_1", body.getAsJsonObject("Intercept").get("id").getAsString());
        // takeRequest blocks until a request has arrived; the call has already completed here, so
        // it returns at once.
        RecordedRequest req = server.takeRequest();
        assertEquals("GET", req.getMethod());
        assertEquals("/WRSiteInterceptEngine/Asset.php?Module=Mobile&Version=3&Q_InterceptID=SI_1"
                + "&Q_CLIENTTYPE=MobileAndroid&Q_CLIENTVERSION=2.1&Q_DEVICEOS=15&Q_DEVICETYPE=Phone", req.getPath());
    }

    @Test
    public void recordClickPostsForm() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(204));
        // The first ten arguments become query parameters and the last two become form fields. The
        // space in "Z 1" is form-encoded as %20.
        Response<Void> r = api.recordClick(1, "SI", "C", "AS", "loc", "n", "t", "v", "os", "dt", "Z 1", "B").execute();
        assertEquals(204, r.code());
        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        assertEquals("/WRSiteInterceptEngine/?Q_Click=1&Q_SIID=SI&Q_CID=C&Q_ASID=AS&Q_LOC=loc&r=n"
                + "&Q_CLIENTTYPE=t&Q_CLIENTVERSION=v&Q_DEVICEOS=os&Q_DEVICETYPE=dt", req.getPath());
        assertEquals("ZoneID=Z%201&BrandID=B", req.getBody().readUtf8());
    }

    @Test
    public void submitJsonPostsToTheGivenUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        JsonObject json = new JsonObject();
        json.addProperty("answer", 4);
        // submitJson takes a full URL that replaces the base, and the response body is read as raw
        // text through string().
        assertEquals("ok", api.submitJson(server.url("/responses").toString(), json).execute().body().string());
        RecordedRequest req = server.takeRequest();
        assertEquals("/responses", req.getPath());
        assertEquals("{\"answer\":4}", req.getBody().readUtf8());
    }

    @Test
    public void fetchAssetVersionsDecodesItsType() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"versions\":[1,2]}"));
        // Only the decoding into a non-null body is checked; the path check follows on the
        // recorded request.
        assertNotNull(api.fetchAssetVersions("SI", "t", "v", "os", "dt").execute().body());
        assertEquals("/WRSiteInterceptEngine/AssetVersions.php?Q_InterceptID=SI&Q_CLIENTTYPE=t"
                + "&Q_CLIENTVERSION=v&Q_DEVICEOS=os&Q_DEVICETYPE=dt", server.takeRequest().getPath());
    }
}
