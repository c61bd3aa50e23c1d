// Stand-in for the app's content hosts (books.example, reader.example, ...), which cannot be reached here.
// A JDK HttpsServer on 127.0.0.1 (port 443) that serves the files stubs/<Host header>/<path>: 200 with an
// exact Content-Length, 206 for a single "Range: bytes=a-b", 404 for anything it lacks, never a redirect.
// The names reach it through -Djdk.net.hosts.file and its certificate (made by stubs/tls.sh) through
// -Djavax.net.ssl.trustStore. The server uses the default TLS providers (inside Robolectric's Conscrypt
// sandbox a SunJSSE server breaks). Tests start it through Stubs.kt; the app's start runs main():
//   StubServer [ROOT [KEYSTORE [PORT]]]   (defaults: system properties stubs.root, stubs.keystore, 443; address: stubs.ip)
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.URLConnection
import java.security.KeyStore
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StubServer(private val root: File, keystore: File, port: Int = 443, address: String = "127.0.0.1") : AutoCloseable {
    private val server: HttpsServer = HttpsServer.create(InetSocketAddress(address, port), 0)

    init {
        val password = "changeit".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { keystore.inputStream().use { load(it, password) } }
        val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(factory.keyManagers, null, null) })
        server.executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        server.createContext("/") { exchange -> exchange.use { serve(it) } }
        server.start()
    }

    private fun serve(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase()
        val path = exchange.requestURI.path.orEmpty()
        val file = File(File(root, host), path).canonicalFile
        val inside = host.isNotEmpty() && file.path.startsWith(File(root, host).canonicalPath + File.separator)
        if (!inside || !file.isFile || exchange.requestMethod !in setOf("GET", "HEAD")) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val size = file.length()
        val range = Regex("bytes=(\\d*)-(\\d*)").matchEntire(exchange.requestHeaders.getFirst("Range").orEmpty())
        var start = 0L
        var end = size - 1
        if (range != null) {
            val (from, to) = range.destructured
            if (from.isEmpty()) start = maxOf(0L, size - (to.toLongOrNull() ?: 0L))
            else { start = from.toLong(); if (to.isNotEmpty()) end = minOf(end, to.toLong()) }
            if (start > end) {
                exchange.responseHeaders.add("Content-Range", "bytes */$size")
                exchange.sendResponseHeaders(416, -1)
                return
            }
            exchange.responseHeaders.add("Content-Range", "bytes $start-$end/$size")
        }
        val length = end - start + 1
        exchange.responseHeaders.add("Content-Type", contentType(file.name))
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        exchange.responseHeaders.add("Content-Length", length.toString())
        val status = if (range != null) 206 else 200
        if (exchange.requestMethod == "HEAD" || length == 0L) {
            exchange.sendResponseHeaders(status, -1)
            return
        }
        exchange.sendResponseHeaders(status, length)
        RandomAccessFile(file, "r").use { input ->
            input.seek(start)
            val buffer = ByteArray(64 * 1024)
            var left = length
            while (left > 0) {
                val count = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
                if (count < 0) break
                exchange.responseBody.write(buffer, 0, count)
                left -= count
            }
        }
    }

    private fun contentType(name: String): String = when (name.substringAfterLast('.').lowercase()) {
        "json" -> "application/json"
        "html" -> "text/html; charset=utf-8"
        "txt" -> "text/plain; charset=utf-8"
        "svg" -> "image/svg+xml"
        "mp3" -> "audio/mpeg"
        "mp4" -> "video/mp4"
        "webp" -> "image/webp"
        "drawio" -> "application/vnd.jgraph.mxfile"
        else -> URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
    }

    override fun close() = server.stop(0)

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val root = args.getOrNull(0) ?: System.getProperty("stubs.root") ?: "stubs"
            val keystore = args.getOrNull(1) ?: System.getProperty("stubs.keystore") ?: "target/tls/server.p12"
            val address = System.getProperty("stubs.ip") ?: "127.0.0.1"
            StubServer(File(root), File(keystore), args.getOrNull(2)?.toInt() ?: 443, address)
            println("stubs: serving $root on $address")
            Thread.currentThread().join()
        }
    }
}
