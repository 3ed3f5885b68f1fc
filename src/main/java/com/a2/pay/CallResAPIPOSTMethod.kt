/*
 * Sends one form-encoded HTTP request and returns the reply text through hooks that subclasses
 * override. execute() calls onPreExecute on the caller's thread, then runs mSendRequest on a new
 * thread; mSendRequest builds the body with mBody. The result comes back through a main-looper
 * Handler, so onPostExecute can touch views.
 */
package com.a2.pay

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * One call to the server. execute() runs onPreExecute on the caller's thread, sends the builder's
 * query parameters (plus api_token when sendToken is true) form-encoded on a background thread,
 * and hands the reply body to onPostExecute on the main thread. Any failure, including a non-2xx
 * status, hands over "".
 */
open class CallResAPIPOSTMethod(
    context: Context?,
    private val builder: Uri.Builder?,
    private val sendingUrl: String?,
    private val sendToken: Boolean,
    private val method: String,
    private val token: String?
) {
    open fun onPreExecute() {
    }

    open fun onPostExecute(result: String) {
    }

    fun execute() {
        onPreExecute()
        // The Handler is bound to the main looper before the thread starts, so onPostExecute
        // always runs on the main thread, whichever thread called execute().
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val result = mSendRequest()
            handler.post { onPostExecute(result) }
        }.start()
    }

    private fun mBody(): String {
        val body = StringBuilder()
        val uri = builder?.build()
        if (uri != null) {
            for (name in uri.queryParameterNames) {
                for (value in uri.getQueryParameters(name)) {
                    // Pairs are joined with '&' in the order of queryParameterNames, and a
                    // repeated name gives one pair per value. URLEncoder turns a space into '+',
                    // so a=1 and b="x y" give a=1&b=x+y.
                    if (body.isNotEmpty()) body.append('&')
                    body.append(URLEncoder.encode(name, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"))
                }
            }
        }
        // The token always goes last, after any builder parameters. With sendToken false or a null
        // token it is left out, so an empty builder then gives an empty body.
        if (sendToken && token != null) {
            if (body.isNotEmpty()) body.append('&')
            body.append("api_token=").append(URLEncoder.encode(token, "UTF-8"))
        }
        return body.toString()
    }

    private fun mSendRequest(): String {
        if (sendingUrl == null) {
            return ""
        }
        var connection: HttpURLConnection? = null
        try {
            // A URL starting with ApiClient's default server is moved to the configured server;
            // any other URL is sent unchanged.
            val url = ApiClient.url(sendingUrl)
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.connectTimeout = 15000
            connection.readTimeout = 30000
            connection.setRequestProperty("Accept", "application/json")
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
            connection.outputStream.use { it.write(mBody().toByteArray(Charsets.UTF_8)) }
            val code = connection.responseCode
            // A non-2xx code returns "" before the reply is read. Callers therefore see the same
            // empty string for an error status, a thrown exception or a null URL.
            if (code !in 200..299) {
                Log.e("CallResAPIPOSTMethod", "HTTP $code from $url")
                return ""
            }
            return connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            Log.e("CallResAPIPOSTMethod", "request failed: $e")
            return ""
        } finally {
            // Runs on every return path, including the early error-status return.
            connection?.disconnect()
        }
    }
}
