/*
 * Stand-ins for the app's own services, behind Loopback: each keeps what it receives and answers
 * as the app expects. Services that stand for ad, billing or sign-in servers only let the code run.
 */
package com.welrario.server

import com.welrario.OBEventProto
import com.welrario.openinet.util.AES
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.io.File
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

class Services : Dispatcher() {
    /* the dr analytics service: the OBEvent JSON of each post */
    val drEvents = CopyOnWriteArrayList<String>()

    /* the telemetry service: each EDSet batch it received */
    val eventSets = CopyOnWriteArrayList<OBEventProto.EDSet>()
    @Volatile
    var telemetryDown = false

    /* the policy service: each request, decrypted, and the policy it answers (a data file) */
    val policyRequests = CopyOnWriteArrayList<String>()
    @Volatile
    var policy: String = File("stubs/server/data/policy.json").readText()

    /* the upgrade service: each version check, and the version record of each app id it knows (a data file naming an APK of the file service); an unknown app id gets no result */
    val upgradeRequests = CopyOnWriteArrayList<String>()
    @Volatile
    var upgrade: String = File("stubs/server/data/upgrade.json").readText()

    /*
     * the account service (a plain stand-in for sign-in): Google's token check answers the id
     * tokens of the accounts a test registers (id token to email) with a token it issues; each
     * other call is kept (path, token header and body) and answered with code 0, or 401 for a
     * token it did not issue or took back at logout. The adblock rules come from a data file.
     */
    val googleAccounts = java.util.concurrent.ConcurrentHashMap<String, String>()
    val issuedTokens: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    val accountCalls = CopyOnWriteArrayList<Triple<String, String?, String>>()
    var adblockRules: String = File("stubs/server/data/adblock.json").readText()

    /* the billing notify endpoint: each purchase notice it received */
    val purchaseNotices = CopyOnWriteArrayList<String>()

    /*
     * the page ads' service (a plain stand-in for an ad server): the config answers the app ids it
     * knows with a VAST url on itself for the request's size; the VAST has two ads, each with its
     * media at two bitrates and its trackers on itself; each tracker hit is kept
     */
    val adApps = setOf("sjkj-demo")
    @Volatile var adConfigDown = false // the config answers 503 with no body
    val adTrackerHits = CopyOnWriteArrayList<String>()

    /*
     * the home screen's services: the recommendation feed (answered AES-encrypted, as the app reads
     * it), Watch Next and the launcher feed, each from its data file; each request is kept (the
     * feed's param decrypted)
     */
    var recommendationFeed: String = File("stubs/server/data/recommend.json").readText()
    var watchNext: String = File("stubs/server/data/watchnext.json").readText()
    val launcherFeed: String = File("stubs/server/data/launcher.json").readText()
    val homeScreenRequests = CopyOnWriteArrayList<Pair<String, String>>()

    /*
     * the video ad slots' services (plain stand-ins for ad servers): the ad policy of a data file,
     * answered AES-encrypted as the app decrypts it; the VAST tag, an ad built from the request's
     * size and longest duration with media and trackers on itself, no fill when noFill says so, or a
     * test's own reply, as late as a test says;
     * each VAST request and tracker hit is kept
     */
    var adPolicy: String = File("stubs/server/data/adpolicy.json").readText()
    @Volatile
    var noFill = false
    @Volatile
    var vastReply: String? = null
    @Volatile
    var vastDelayMs = 0L
    val vastRequests = CopyOnWriteArrayList<RecordedRequest>()
    val mmaTrackerHits = CopyOnWriteArrayList<String>()

    /* the file service: serves the files of stubs/server/data/files, whole or a byte range */
    val files = File("stubs/server/data/files")
    @Volatile
    var slowFiles = false

    /* every request, for a look at what reached the network */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        val host = request.getHeader("Host")?.substringBefore(":")
        val path = request.requestUrl?.encodedPath ?: ""
        return when {
            host == "telemetry.vendor-cloud.example" && path == "/hp2/bucket" -> {
                drEvents.add(request.body.readUtf8())
                MockResponse().setBody("ok")
            }
            host == "telemetry.vendor-cloud.example" && path == "/hp2/buckets" -> {
                if (telemetryDown) {
                    MockResponse().setResponseCode(503)
                } else {
                    eventSets.add(OBEventProto.EDSet.PARSER.parseFrom(request.body.readByteArray()))
                    MockResponse().setBody("ok")
                }
            }
            host == "config.vendor.example" && path == "/policy" -> {
                val encrypted = Base64.getMimeDecoder().decode(request.body.readUtf8())
                policyRequests.add(String(AES().decrypt(encrypted)!!))
                MockResponse().setBody(policy)
            }
            host == "config.vendor.example" && path == "/upgrade" -> {
                val body = request.body.readUtf8().also { upgradeRequests.add(it) }
                val appId = com.google.gson.JsonParser.parseString(body).asJsonObject["appId"]?.asString
                val record = com.google.gson.JsonParser.parseString(upgrade).asJsonObject[appId]
                MockResponse().setBody(if (record == null) "{}" else """{"result":$record}""")
            }
            host == "videos.vendor-portal.example" && path == "/api/google/recommendation" -> {
                val param = request.body.readUtf8().substringAfter("param=").let { java.net.URLDecoder.decode(it, "UTF-8") }
                homeScreenRequests.add(path to String(AES().decrypt(Base64.getMimeDecoder().decode(param))!!))
                val data = Base64.getEncoder().encodeToString(AES().encrypt(recommendationFeed))
                MockResponse().setBody("""{"data":"$data"}""")
            }
            host == "videos.vendor-portal.example" && path == "/api/google/playnext" -> {
                homeScreenRequests.add(path to request.body.readUtf8())
                MockResponse().setBody(watchNext)
            }
            host == "videos.vendor-portal.example" && path == "/api/launcher/recommended" -> {
                homeScreenRequests.add(path to request.headers.toString())
                MockResponse().setBody(launcherFeed)
            }
            host == "videos.vendor-portal.example" -> account(path, request)
            path == "/media/v1/getConfig" -> {
                if (adConfigDown) return MockResponse().setResponseCode(503)
                val config = com.google.gson.JsonParser.parseString(request.body.readUtf8()).asJsonObject
                if (request.getHeader("appid") !in adApps) return MockResponse().setBody("""{"code":1001,"msg":"unknown app"}""")
                val vast = "http://api.adserver.example/vast?w=${config["w"]}&h=${config["h"]}&maxDur=${config["maxDur"]}"
                MockResponse().setBody("""{"code":0,"msg":"ok","deviceUa":"StandInTV/1.0 (Linux; Android TV)","validPlay":1,"vastUrl":"$vast"}""")
            }
            host == "api.adserver.example" && path == "/vast" -> MockResponse().setBody(vast(request))
            host == "api.adserver.example" && path == "/track" -> {
                adTrackerHits.add(request.requestUrl!!.query!!)
                MockResponse().setResponseCode(204)
            }
            host == "policy-server.example" && path == "/newAdPolicy" -> {
                MockResponse().setBody("""{"code":0,"msg":"ok","data":"${Base64.getEncoder().encodeToString(AES().encrypt(adPolicy))}"}""")
            }
            host == "rtb.adhub.example" && path == "/ia/vast" -> {
                vastRequests.add(request)
                MockResponse().setBody(vastReply ?: if (noFill) """<VAST version="3.0"><Error>https://rtb.adhub.example/t?e=nofill&amp;c=[ERRORCODE]</Error></VAST>""" else slotVast(request))
                    .setHeadersDelay(vastDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS)
            }
            host == "rtb.adhub.example" && path == "/t" -> {
                mmaTrackerHits.add(request.requestUrl!!.query!!)
                MockResponse().setResponseCode(204)
            }
            host == "cdn.example" && File(files, path.removePrefix("/")).isFile -> file(File(files, path.removePrefix("/")), request)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun account(path: String, request: RecordedRequest): MockResponse {
        val token = request.getHeader("token")
        val body = request.body.readUtf8()
        return when (path) {
            "/api/account/googleVerifier" -> {
                val email = googleAccounts[request.requestUrl?.queryParameter("credential")]
                    ?: return MockResponse().setBody("""{"status":1,"msg":"invalid id token"}""")
                val issued = "token-" + java.util.UUID.randomUUID()
                issuedTokens.add(issued)
                MockResponse().setBody("""{"status":0,"msg":"ok","result":{"userId":"${email.hashCode()}","idToken":"$issued","email":"$email","name":"${email.substringBefore("@")}"}}""")
            }
            "/api/pay/googlePlayNotify" -> {
                purchaseNotices.add(body)
                MockResponse().setBody("""{"status":0,"msg":"ok","result":"ok"}""")
            }
            "/api/adblock/rules" -> MockResponse().setBody("""{"code":0,"msg":"ok","data":$adblockRules}""")
            else -> {
                accountCalls.add(Triple(path, token, body))
                if (token !in issuedTokens) return MockResponse().setBody("""{"code":401,"msg":"sign in again"}""")
                if (path == "/api/account/logout") issuedTokens.remove(token)
                MockResponse().setBody("""{"code":0,"msg":"ok"}""")
            }
        }
    }

    private fun vast(request: RecordedRequest): String {
        val url = request.requestUrl!!
        val ads = (1..2).joinToString("") { ad ->
            val track = "http://api.adserver.example/track?ad=$ad&amp;event="
            val events = listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
                .joinToString("") { """<Tracking event="$it">$track$it</Tracking>""" }
            val media = listOf(1200, 400).joinToString("") {
                """<MediaFile delivery="progressive" type="video/mp4" bitrate="$it" width="${url.queryParameter("w")}" height="${url.queryParameter("h")}">http://api.adserver.example/media/ad$ad-$it.mp4</MediaFile>"""
            }
            """<Ad id="$ad"><InLine><AdTitle>Ad $ad</AdTitle><Impression>${track}impression</Impression><Creatives><Creative><Linear>""" +
                """<Duration>00:00:${"%02d".format(url.queryParameter("maxDur")?.toIntOrNull()?.coerceIn(1, 15) ?: 15)}</Duration><TrackingEvents>$events</TrackingEvents><MediaFiles>$media</MediaFiles></Linear></Creative></Creatives></InLine></Ad>"""
        }
        return """<?xml version="1.0" encoding="UTF-8"?><VAST version="3.0">$ads</VAST>"""
    }

    private fun slotVast(request: RecordedRequest): String {
        val url = request.requestUrl!!
        val seconds = url.queryParameter("max_ad_duration")?.toIntOrNull()?.coerceIn(1, 15) ?: 15
        val id = "ad-" + url.queryParameter("slot") + "-" + vastRequests.size
        val track = "https://rtb.adhub.example/t?ad=$id&amp;e="
        val events = listOf("start", "firstQuartile", "midpoint", "thirdQuartile", "complete")
            .joinToString("") { """<Tracking event="$it">$track$it</Tracking>""" }
        return """<VAST version="3.0"><Ad id="$id" sequence="1"><InLine><AdSystem>stand-in</AdSystem><AdTitle>$id</AdTitle>""" +
            """<Error>${track}error&amp;c=[ERRORCODE]</Error><Impression>${track}impression</Impression><Pricing model="CPM" currency="USD">1.50</Pricing>""" +
            """<Expires>600</Expires><Creatives><Creative><Linear skipoffset="00:00:05"><Duration>00:00:${"%02d".format(seconds)}</Duration>""" +
            """<TrackingEvents>$events</TrackingEvents><VideoClicks><ClickThrough>https://landing.example/$id</ClickThrough>""" +
            """<ClickTracking>${track}click</ClickTracking></VideoClicks><MediaFiles><MediaFile delivery="progressive" type="video/mp4" """ +
            """width="${url.queryParameter("w")}" height="${url.queryParameter("h")}" bitrate="800">https://rtb.adhub.example/media/${url.queryParameter("slot")}-${seconds}s.mp4</MediaFile>""" +
            """</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"""
    }

    private fun file(file: File, request: RecordedRequest): MockResponse {
        val bytes = file.readBytes()
        // Only the range's start is read: a 206 always runs to the last byte, and a start past the
        // end gets the whole file with 200.
        val range = request.getHeader("Range")?.removePrefix("bytes=")?.substringBefore("-")?.toIntOrNull()
        return if (range != null && range < bytes.size) {
            MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes $range-${bytes.size - 1}/${bytes.size}")
                .setBody(okio.Buffer().write(bytes, range, bytes.size - range))
        } else {
            MockResponse().setBody(okio.Buffer().write(bytes))
        }.apply { if (slowFiles) throttleBody(2048, 100, java.util.concurrent.TimeUnit.MILLISECONDS) }
    }

    companion object {
        private var services: Services? = null

        /** Starts the services once and points the app at them; before any https client is made. */
        @Synchronized
        fun start(): Services = services ?: Services().also {
            Loopback.start(it)
            services = it
        }
    }
}
