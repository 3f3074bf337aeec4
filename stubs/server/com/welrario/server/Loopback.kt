/*
 * Stand-in for the app's servers on the internet: one loopback gateway that the JVM's proxy
 * settings point at. It tunnels "CONNECT host:443" to a TLS server whose certificate (signed by a
 * test root that the JVM trusts) names the app's hosts, and forwards plain http proxy requests to
 * a second server; both answer through one dispatcher, the stand-in services.
 */
package com.welrario.server

import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HeldCertificate
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.KeyStore
import kotlin.concurrent.thread

object Loopback {
    val hosts = listOf(
        "config.vendor.example", "telemetry.vendor-cloud.example", "videos.vendor-portal.example",
        "policy-server.example", "recommend.vendor-media.example", "home.vendor-start.example",
        "rtb.adhub.example", "rtb-uat.adhub.example", "api.adserver.example", "cdn.example"
    )

    private val https = MockWebServer()
    private val http = MockWebServer()
    private var started = false

    /**
     * Starts the servers once per JVM with these services and points the JVM at them.
     */
    @Synchronized
    fun start(dispatcher: Dispatcher) {
        https.dispatcher = dispatcher
        http.dispatcher = dispatcher
        if (started) return
        started = true
        val loopback = InetAddress.getLoopbackAddress()
        val root = HeldCertificate.Builder().certificateAuthority(0).commonName("Loopback root").build()
        val leaf = HeldCertificate.Builder().signedBy(root).commonName(hosts[0]).apply {
            hosts.forEach { addSubjectAlternativeName(it) }
        }.build()
        val serverCertificates = okhttp3.tls.HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate).build()
        https.useHttps(serverCertificates.sslSocketFactory(), false)
        https.protocols = listOf(Protocol.HTTP_1_1)
        https.start(loopback, 0)
        http.start(loopback, 0)

        val trustStore = File.createTempFile("loopback", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("loopback-root", root.certificate)
            FileOutputStream(trustStore).use { store(it, "loopback".toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "loopback")
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")

        val gateway = ServerSocket(0, 50, loopback)
        thread(isDaemon = true, name = "loopback-gateway") {
            while (true) {
                val client = gateway.accept()
                thread(isDaemon = true) { serve(client) }
            }
        }
        listOf("https", "http").forEach {
            System.setProperty("$it.proxyHost", loopback.hostAddress)
            System.setProperty("$it.proxyPort", gateway.localPort.toString())
        }
        System.setProperty("http.nonProxyHosts", "")
    }

    /* One proxy connection: a CONNECT tunnel to the TLS server, or plain requests to the other. */
    private fun serve(client: Socket) {
        client.use {
            val input = client.getInputStream()
            val head = readHead(input)
            val requestLine = head.substringBefore("\r\n")
            if (requestLine.startsWith("CONNECT ")) {
                client.getOutputStream().apply {
                    write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                    flush()
                }
                // Every tunnel goes to the one TLS server, whatever host and port the CONNECT
                // names.
                relay(client, input, Socket(https.hostName, https.port))
            } else {
                // each request of a kept-alive connection names its absolute url: give the server its path
                Socket(http.hostName, http.port).use { target ->
                    val back = thread(isDaemon = true) { copy(target.getInputStream(), client.getOutputStream()) }
                    var next = head
                    while (next.endsWith("\r\n\r\n")) {
                        val (method, url, version) = next.substringBefore("\r\n").split(" ")
                        val path = url.substringAfter("://").let { rest -> "/" + rest.substringAfter("/", "") }
                        // A body is taken by its Content-Length alone; with none it counts as
                        // empty, so a chunked body is not forwarded as a body.
                        val length = Regex("(?i)\r\ncontent-length: *(\\d+)").find(next)?.groupValues?.get(1)?.toInt() ?: 0
                        target.getOutputStream().write(("$method $path $version\r\n" + next.substringAfter("\r\n")).toByteArray() + input.readNBytes(length))
                        next = readHead(input)
                    }
                    target.shutdownOutput()
                    back.join()
                }
            }
        }
    }

    private fun readHead(input: InputStream): String {
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) {
            val b = input.read()
            if (b < 0) break
            head.append(b.toChar())
        }
        return head.toString()
    }

    private fun relay(client: Socket, clientInput: InputStream, target: Socket) {
        target.use {
            val back = thread(isDaemon = true) { copy(target.getInputStream(), client.getOutputStream()) }
            copy(clientInput, target.getOutputStream())
            back.join()
        }
    }

    private fun copy(input: InputStream, output: OutputStream) {
        try {
            input.copyTo(output)
            output.flush()
        } catch (e: Exception) {
        }
    }
}
