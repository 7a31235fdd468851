/*
 * verify does blocking network I/O on the calling thread. It calls callback exactly once, on that
 * same thread, and passes false for every failure.
 */
package com.elvalio.numberverification.appverification.controller

import android.util.Log
import com.elvalio.numberverification.constants.InfoSupplier
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Posts a messenger code to the verification server and reports whether it verified. */
object AppVerificationClient {
    @JvmStatic
    var baseUrl: String = ""

    fun verify(channel: String, phoneNumber: String, code: String, callback: (Boolean) -> Unit) {
        var verified = false
        try {
            // baseUrl must end with a slash, because the channel becomes a path segment, as in
            // api/telegram/verify.
            val connection = URL("${baseUrl}api/$channel/verify").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty(InfoSupplier.getApiKeyHeader(), "")
            connection.connectTimeout = InfoSupplier.getTimeoutSeconds() * 1000
            connection.readTimeout = InfoSupplier.getTimeoutSeconds() * 1000
            connection.doOutput = true
            val body = JSONObject().put("phoneNumber", phoneNumber).put("code", code)
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            // Only the body of an HTTP 200 reply is read, and a missing verified field counts as
            // false.
            if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                verified = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                    .optBoolean("verified")
            }
        } catch (e: Exception) {
            // A call made on the main thread fails before the request is sent and ends here, so
            // the result is false.
            Log.d(channel.uppercase(), "verify failed: $e")
        }
        callback(verified)
    }
}
