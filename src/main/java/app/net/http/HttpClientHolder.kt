/*
 * Holds an OkHttpClient that logs full request and response bodies and has 10-second call and read
 * timeouts. Alongside it are mutable fields for the call in progress and a cancel flag.
 */
package app.net.http

import app.startup.HolderBase
import okhttp3.OkHttpClient
import okhttp3.internal.connection.RealCall
import okhttp3.logging.HttpLoggingInterceptor
import java.util.concurrent.TimeUnit

class HttpClientHolder : HolderBase() {
    var activeCall: RealCall? = null
    var canceled: Boolean = false
    val client = OkHttpClient().newBuilder().apply {
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.BODY
        addInterceptor(logger)
        callTimeout(10000L, TimeUnit.MILLISECONDS)
        readTimeout(10000L, TimeUnit.MILLISECONDS)
    }.build()
}
