/*
 * Runs DeferredFetch against a MockWebServer. Kind 0 goes through an OkHttp call kept in
 * HttpClientHolder and honours its canceled flag, while another kind fetches with a fetcher that
 * is not OkHttp. The server is shut down after each test.
 */
package app.net.http

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.*
import org.junit.Test

class DeferredFetchTest {
  private val s = MockWebServer()
  @After fun stop() = s.shutdown()
  private fun u(p: String, body: String? = null): String {
    // A response is queued only when a body is given, so u can also build a URL that must never be
    // fetched.
    body?.let { s.enqueue(MockResponse().setBody(it)) }
    return s.url(p).toString()
  }

  @Test fun kind0GetsBodyThroughOkHttp() {
    val h = HttpClientHolder()
    assertEquals("hi", DeferredFetch(u("/a", "hi"), 0, h)())
    assertEquals("GET /a", s.takeRequest().run { "$method $path" })
    // The holder keeps the call it ran, so it can be reached from outside after the fetch.
    assertTrue(h.activeCall!!.isExecuted())
  }

  @Test fun wsSchemesMapToHttp() {
    // The upper-case "WS:" scheme is still mapped to http, so the match ignores case.
    assertEquals("w", DeferredFetch(u("/w", "w").replace("http:", "WS:"), 0, HttpClientHolder())())
    assertEquals("/w", s.takeRequest().path)
    val h = HttpClientHolder()
    // Port 1 refuses the connection and the failure is ignored, but the recorded call shows wss
    // became https.
    runCatching { DeferredFetch("wss://127.0.0.1:1/s", 0, h)() }
    assertEquals("https://127.0.0.1:1/s", h.activeCall!!.request().url.toString())
  }

  @Test fun canceledHolderSendsNothing() {
    val h = HttpClientHolder().apply { canceled = true }
    // A canceled holder returns an empty string without creating a call or sending a request.
    assertEquals("", DeferredFetch(u("/"), 0, h)())
    assertEquals(0, s.requestCount); assertNull(h.activeCall)
  }

  @Test fun otherKindFetchesThroughJ2() {
    assertEquals("j", DeferredFetch(u("/j", "j"), 1, UrlFetcher())())
    // The User-Agent header does not start with okhttp, which shows OkHttp was not used for kind
    // 1.
    assertFalse(s.takeRequest().getHeader("User-Agent")!!.startsWith("okhttp"))
  }
}
