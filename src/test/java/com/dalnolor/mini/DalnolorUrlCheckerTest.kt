package com.dalnolor.mini

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class DalnolorUrlCheckerTest {
    private lateinit var server: HttpServer
    private var answer = ""
    private var askedFor: String? = null

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                askedFor = ex.requestURI.query
                val body = answer.toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.use { it.write(body) }
            }
            start()
        }
        ApiConfig.validationUrl = { "http://127.0.0.1:${server.address.port}/check" }
        ApiConfig.firebaseId = { "user" }
        ApiConfig.validationKey = { "key" }
        ApiConfig.deviceId = { "device" }
    }

    @After
    fun tearDown() {
        server.stop(0)
        ApiConfig.validationUrl = null
    }

    private fun check(url: String, reply: String): ValidationResult = runBlocking {
        answer = reply
        val checker = DalnolorUrlChecker()
        checker.validateUrl(url)
        checker.resultFlow.first()
    }

    @Test
    fun blockedUrlIsRefusedAndAllowedOneLoads() {
        val denied = check("https://games.example/", """{"allowed":0,"rule":"bb","category":"games"}""")
        assertTrue(denied is DeniedCategoryRestricted)
        assertEquals("games", (denied as DeniedCategoryRestricted).category)
        assertTrue(askedFor!!.contains("url=https://games.example/"))
        assertTrue(check("https://school.example/", """{"allowed":1}""") is Allowed)
    }

    @Test
    fun eachDenialRuleGivesItsResult() {
        assertTrue(check("https://a.example/", """{"rule":"aw"}""") is DeniedHostRestricted)
        assertTrue(check("https://a.example/", """{"rule":"amw"}""") is DeniedNotPartOfWhiteList)
        assertTrue(check("https://a.example/", """{"rule":"bmb"}""") is DeniedNotPartOfBlacklist)
        assertTrue(check("https://a.example/", """{"rule":"internet_blocked"}""") is DeniedInternetRestricted)
        assertTrue(check("https://a.example/", """{"allowed":0}""") is DeniedUnknown)
    }

    @Test
    fun aReplyThatIsNotJsonLetsTheUrlThrough() {
        assertTrue(check("https://a.example/", "<html>Bad gateway</html>") is Allowed)
    }

    @Test
    fun serviceErrorsAndNonWebLinksLetTheUrlThrough() {
        assertTrue(check("https://a.example/", """{"error":"busy","allowed":0,"rule":"aw"}""") is Allowed)
        askedFor = null
        assertTrue(check("about:blank", """{"rule":"aw"}""") is Allowed)
        assertEquals(null, askedFor)
        server.stop(0)
        assertTrue(check("https://a.example/", "") is Allowed)
    }
}
