/*
 * Sends a phone number's configuration to a server as a JSON POST over HTTPS and reports whether
 * the server answered with HTTP 200. The success flag is passed to the caller's callback and also
 * returned. The connection opened here is disconnected in the finally block on every exit path.
 */
package com.elvalio.numberverification.config;

import android.util.Log;

import com.elvalio.numberverification.constants.InfoSupplier;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class MobileConfigController {
    /**
     * Returns true only when the status is 200; any other status or any thrown exception yields
     * false.
     */
    public static boolean sendConfig(MobileConfig config, MobileConfigCallback callback) {
        String responseString;
        HttpsURLConnection httpURLConnection = null;
        try {
            // Holds NO_FLAG (0) until the server's status is read.
            int responseCode = InfoSupplier.NO_FLAG;
            // The cast requires an HTTPS URL; otherwise a ClassCastException reaches the catch
            // block and reports false.
            httpURLConnection = (HttpsURLConnection) new URL("null/test/v1/dialer/config").openConnection();
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("REVE-API-KEY", null);
            // Must be set before getOutputStream so the connection accepts a request body.
            httpURLConnection.setDoOutput(true);

            JSONObject jsonRequestBody = new JSONObject();
            jsonRequestBody.put("number", config.getNumber());
            jsonRequestBody.put("config", config.configData);
            jsonRequestBody.put("verifiedby", config.getVerifiedBy());

            Log.d("CONFIG_SEND", jsonRequestBody.toString());

            // Try-with-resources closes the body stream before the status is requested.
            try (OutputStream os = httpURLConnection.getOutputStream()) {
                byte[] input = jsonRequestBody.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // Reading the status sends the request and waits for the server's reply.
            responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream stream = httpURLConnection.getInputStream();
                InputStreamReader isReader = new InputStreamReader(stream);
                try (BufferedReader in = new BufferedReader(isReader)) {
                    StringBuilder sb = new StringBuilder();
                    String output;
                    while ((output = in.readLine()) != null) {
                        // Lines are trimmed and joined with no separator, so a multi-line body is
                        // logged as one string; the body is only logged, never parsed.
                        sb.append(output.trim());
                    }
                    responseString = sb.toString();
                    Log.d("CONFIG_SEND", responseString);
                }
                callback.onResult(true);
                return true;
            } else {
                Log.d("CONFIG_SEND", "Unsuccessfull response || responseCode " + responseCode);
                callback.onResult(false);
                return false;
            }
        } catch (Exception e) {
            // Covers URL, I/O and JSON failures alike, all reported as false.
            callback.onResult(false);
            e.printStackTrace();
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Receives the same outcome that sendConfig returns.
     */
    public interface MobileConfigCallback {
        public void onResult(boolean success);
    }
}
