package com.brabenor.reading

import java.io.File
import stubs.StubServer

/** Starts the stand-in content hosts of stubs/ (stubs/server/StubServer.kt) once per test JVM. */
object Stubs {
    private val server by lazy {
        StubServer(
            File(System.getProperty("stubs.root", "stubs")),
            File(System.getProperty("stubs.keystore", "target/tls/server.p12")),
            address = System.getProperty("stubs.ip", "127.0.0.1"),
        )
    }

    fun start() {
        server
    }
}
