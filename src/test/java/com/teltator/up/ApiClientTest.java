package com.teltator.up;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltator.up.api.ApiClient;
import com.teltator.up.vo.AppCategory;
import com.teltator.up.vo.AppCore;
import com.teltator.up.vo.RecApp;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private static NameValuePair pair(String name, String value) {
        return new NameValuePair(name, value);
    }

    @Test
    public void answersFollowWhatWasSent() throws Exception {
        ApiServer server = TestHost.startServer();
        String device = ApiClient.init(new NameValuePair[] { pair("imei", "1"), pair("model", "a") })
                .getDeviceId();
        assertNotEquals(device, ApiClient.init(new NameValuePair[] { pair("imei", "2") })
                .getDeviceId());

        List<AppCore> cores = ApiClient.sync_app_contents(new NameValuePair[] {
                pair("deviceId", device), pair("packageName", "org.sample.chat"),
                pair("packageName", "org.sample.mail"), pair("packageName", "org.unknown") });
        assertEquals(2, cores.size());
        assertEquals("10000000", cores.get(1).getCateId());

        List<AppCategory> categories = ApiClient.getCate(new NameValuePair[] { pair("deviceId", device) });
        assertEquals(6, categories.size());
        assertEquals("10000005", categories.get(5).getId());
        assertEquals(2, categories.get(0).getScore());
        assertEquals(0, categories.get(1).getScore());

        assertTrue(ApiClient.sync_app_durations(new NameValuePair[] { pair("deviceId", device),
                pair("packageName", "org.sample.chat"), pair("duration", "5000") }));
        assertFalse(ApiClient.sync_app_durations(new NameValuePair[] { pair("deviceId", device),
                pair("packageName", "org.sample.chat"), pair("duration", "soon") }));
        assertEquals(Long.valueOf(5000), server.durations(device).get("org.sample.chat"));

        List<RecApp> recApps = ApiClient.getRecApps(new NameValuePair[] { pair("cateId", "10000001") });
        assertEquals(2, recApps.size());
        assertEquals("影院", recApps.get(1).getAppName());
        assertTrue(recApps.get(1).getIconUrl().endsWith("/icon/org.sample.cinema.png"));
    }

    @Test
    public void noServerGivesNullOrFalse() {
        TestHost.stopServer();
        NameValuePair[] params = { pair("deviceId", "d") };
        assertNull(ApiClient.init(params));
        assertNull(ApiClient.sync_app_contents(params));
        assertNull(ApiClient.getCate(params));
        assertFalse(ApiClient.sync_app_durations(params));
        assertNull(ApiClient.getRecApps(params));
    }
}
