package com.dorvolin.release.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import com.dorvolin.release.SdkConfig;
import com.dorvolin.release.api.request.ActivePackageRequest;
import com.dorvolin.release.api.response.SimpleResponse;
import com.dorvolin.release.util.Md5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportRequestTest {

    @Test
    public void activationIsSignedWithCheckKeyAndUrlHasPackageId() throws Exception {
        SdkConfig.checkKey = "ck";
        SdkConfig.accessKey = "";
        ActivePackageRequest request = new ActivePackageRequest(RuntimeEnvironment.getApplication());
        assertEquals("https://api.example/api/index/active/package_id/1001", request.buildUrl());
        JSONObject body = new JSONObject(request.buildRequestBody());
        String signed = request.getSignedParams();
        String unsigned = signed.substring(0, signed.indexOf("&sign="));
        assertEquals(Md5Util.md5(unsigned + "ck"), body.getString("sign"));
        assertEquals("1001", body.getString("package_id"));
    }

    @Test
    public void emptyOrBrokenResponseIsNotSuccess() {
        assertFalse(new SimpleResponse("").isSuccess());
        assertFalse(new SimpleResponse("not json").isSuccess());
    }
}
