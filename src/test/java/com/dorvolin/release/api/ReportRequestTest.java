/*
 * Tests the request and response classes against two fresh 2048-bit RSA key pairs, one acting as
 * the SDK and one as the server. Before each test, the server secrets are encrypted with the SDK
 * private key and passed through SimpleResponse, which is expected to fill SdkConfig. The tests
 * then decrypt request bodies with the server private key to check URLs, signing and fields. They
 * also feed SimpleResponseB data encrypted with the server private key.
 */
package com.dorvolin.release.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.dorvolin.release.SdkConfig;
import com.dorvolin.release.api.request.ActivePackageRequest;
import com.dorvolin.release.api.request.CreateRoleRequest;
import com.dorvolin.release.api.request.EnterGameRequest;
import com.dorvolin.release.api.response.SimpleResponse;
import com.dorvolin.release.api.response.SimpleResponseB;
import com.dorvolin.release.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportRequestTest {
    private KeyPair sdkKeys;
    private KeyPair serverKeys;

    @Before
    public void handshake() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        sdkKeys = generator.generateKeyPair();
        serverKeys = generator.generateKeyPair();
        // rsaDecrypt reads this SDK public key, so it can open handshake data encrypted with the
        // matching private key.
        SdkConfig.handshakeKey = base64(sdkKeys.getPublic().getEncoded());
        // Cleared so that each test starts with an empty handshakeData.
        SdkConfig.handshakeData = "";
        JSONObject secrets = new JSONObject().put("ai", "app1").put("ck", "check1")
                .put("ak", base64(serverKeys.getPublic().getEncoded()));
        // Constructing the response is the step under test, so the object is dropped and only its
        // effect on SdkConfig is checked afterwards.
        new SimpleResponse(response(crypt(Cipher.ENCRYPT_MODE, sdkKeys.getPrivate(), secrets.toString())));
    }

    @Test
    public void handshakeSetsKeys() {
        assertEquals("app1", SdkConfig.appId);
        assertEquals("check1", SdkConfig.checkKey);
        assertEquals(base64(serverKeys.getPublic().getEncoded()), SdkConfig.accessKey);
    }

    @Test
    public void activationBodyIsSignedAndEncrypted() throws Exception {
        ActivePackageRequest request = new ActivePackageRequest(RuntimeEnvironment.getApplication());
        assertEquals("https://api.example/api/index/active/package_id/1001", request.buildUrl());
        JSONObject body = decryptBody(request.buildRequestBody());
        String signed = request.getSignedParams();
        // The sign value is the MD5 of the signed parameter text up to the sign parameter, with
        // the check key check1 appended.
        assertEquals(Md5Util.md5(signed.substring(0, signed.indexOf("&sign=")) + "check1"), body.getString("sign"));
        // The package id 1001 matches the last segment of the activation URL asserted above.
        assertEquals("1001", body.getString("package_id"));
        assertEquals("7", body.getString("channel_type"));
    }

    @Test
    public void roleAndEnterGameCarryRoleFields() throws Exception {
        JSONObject role = decryptBody(new CreateRoleRequest(RuntimeEnvironment.getApplication(),
                "u1", "s1", "name", "r1", "10", "2", "0").buildRequestBody());
        assertEquals("r1", role.getString("role_id"));
        assertEquals("u1", role.getString("user_id"));
        EnterGameRequest enter = new EnterGameRequest(RuntimeEnvironment.getApplication(),
                "u1", "s2", "name", "r1", "11", "2", "0");
        // Only the path ending is checked, so this test does not fix the host.
        assertTrue(enter.buildUrl().endsWith("/enterGame/package_id/1001"));
        assertEquals("s2", decryptBody(enter.buildRequestBody()).getString("server_id"));
    }

    @Test
    public void laterResponseDataIsDecrypted() throws Exception {
        // Later responses are encrypted with the server private key, which pairs with the server
        // public key that the handshake stored as the access key.
        String data = crypt(Cipher.ENCRYPT_MODE, serverKeys.getPrivate(), "{\"user_id\":\"42\"}");
        SimpleResponseB response = new SimpleResponseB(response(data));
        assertTrue(response.isSuccess());
        assertEquals("42", response.getData().getString("user_id"));
    }

    @Test
    public void emptyOrBrokenResponseIsNotSuccess() {
        // An empty body and non-JSON text must each give a response that is not a success, without
        // throwing.
        assertFalse(new SimpleResponse("").isSuccess());
        assertFalse(new SimpleResponse("not json").isSuccess());
    }

    private JSONObject decryptBody(String body) throws Exception {
        // The encrypted body travels under the key d.
        String d = new JSONObject(body).getString("d");
        return new JSONObject(crypt(Cipher.DECRYPT_MODE, serverKeys.getPrivate(), d));
    }

    private static String response(String data) throws Exception {
        // Wraps data in the envelope with ret true and code 0, as the response classes expect.
        return new JSONObject().put("ret", true).put("code", "0").put("data", data).toString();
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    // The server's side: PKCS#1 in 245-byte blocks out, 256-byte blocks in.
    private static String crypt(int mode, Key key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        byte[] in = mode == Cipher.ENCRYPT_MODE ? text.getBytes(StandardCharsets.UTF_8) : Base64.decode(text, Base64.DEFAULT);
        // 245 is 256 - 11 plaintext bytes per PKCS#1 block for a 2048-bit key, and ciphertext
        // blocks are the full 256 bytes.
        int block = mode == Cipher.ENCRYPT_MODE ? 245 : 256;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < in.length; i += block) {
            out.write(cipher.doFinal(in, i, Math.min(block, in.length - i)));
        }
        return mode == Cipher.ENCRYPT_MODE ? base64(out.toByteArray()) : new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
