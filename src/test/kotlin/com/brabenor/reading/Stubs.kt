package com.brabenor.reading

import java.io.File
import java.net.BindException
import stubs.StubServer

/**
 * Starts the stand-in content hosts of stubs/ (stubs/server/StubServer.kt) once per test JVM. Robolectric loads
 * this object again in each of its sandboxes, so a taken port means the server of another sandbox already runs.
 */
object Stubs {
    private val server by lazy {
        try { StubServer(
            File(System.getProperty("stubs.root", "stubs")),
            File(System.getProperty("stubs.keystore", "target/tls/server.p12")),
            address = System.getProperty("stubs.ip", "127.0.0.1"),
        ) } catch (_: BindException) { null }
    }

    fun start() {
        server
    }
}
