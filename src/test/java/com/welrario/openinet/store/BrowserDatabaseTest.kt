/*
 * Checks the browser's repositories through a freshly started MainActivity, which exposes them as
 * properties. The tests cover user agents seeded on first start, the bookmark limit, incognito
 * history, per-page zoom, per-domain user-agent choices with their pruning, and opening a
 * version-2 database file. Before each test the databases and their singletons are discarded, and
 * after it the started activity is finished, so every start behaves like a new install. Seeding
 * runs in the background, so tests that need it poll with waitFor.
 */
package com.welrario.openinet.store

import android.database.sqlite.SQLiteDatabase
import com.welrario.openinet.store.entity.CollectWebEntity
import com.welrario.openinet.store.entity.HistoryEntity
import com.welrario.openinet.store.entity.UserSelectUAEntity
import com.welrario.openinet.store.entity.WebScaleEntity
import com.welrario.openinet.util.DEFAULT_UA_ANDROID
import com.welrario.openinet.util.DEFAULT_UA_PC
import com.welrario.openinet.util.DEFAULT_UA_TYPE
import com.welrario.openinet.util.IF_NULL_PC
import com.welrario.openinet.util.incognitoMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrowserDatabaseTest {

    @Before
    fun newProcess() = forgetDatabase()

    @After
    fun end() = finishStarted()

    private fun start() = startMainActivity().get()


    @Test
    fun firstStartSeedsTheUserAgents() {
        val activity = start()
        waitFor { activity.userSelectUARepository.findEntityByDomain("default") != null }
        waitFor { DEFAULT_UA_PC == activity.uaMappingRepository.getUADetail(2, "default") }
        assertEquals(2, DEFAULT_UA_TYPE)
        // For this domain, type 0 yields IF_NULL_PC.
        assertEquals(IF_NULL_PC, activity.uaMappingRepository.getUADetail(0, "www.facebook.com"))
        assertTrue(DEFAULT_UA_ANDROID.isNotEmpty())
    }

    @Test
    fun bookmarksStopAtTwentyButAKeptOneIsReplaced() = runBlocking {
        val repository = start().collectRepository
        // Twenty distinct urls are accepted; the twenty-first new url is refused, with insert
        // returning false.
        for (i in 1..20) assertTrue(repository.insert(CollectWebEntity(null, "page $i", "https://site$i.example/", null)))
        assertFalse(repository.insert(CollectWebEntity(null, "one more", "https://more.example/", null)))
        val old = repository.findByUrl("https://site3.example/")!!
        // Even at the limit, an insert that reuses an existing id and url succeeds and overwrites
        // the title, leaving the count at 20.
        assertTrue(repository.insert(CollectWebEntity(old.id, "page 3 again", old.url, null)))
        assertEquals("page 3 again", repository.findByUrl(old.url)!!.title)
        assertEquals(20, repository.findAll().size)
    }

    @Test
    fun incognitoVisitsAreNotRecorded() {
        val repository = start().historyRepository!!
        // The visit is inserted while incognitoMode is set, so the history query below finds
        // nothing.
        incognitoMode.set(true)
        repository.insertHistory(HistoryEntity(null, "https://secret.example/", "secret.example", "4", "S"))
        incognitoMode.set(false)
        assertTrue(repository.queryHistory(0, 10).isEmpty())
    }

    @Test
    fun zoomPerPage() = runBlocking {
        val repository = start().webScaleRepository
        repository.add(WebScaleEntity(null, "https://a.example/", 7))
        // A second add for the same url replaces the first: 7 and then 3 reads back as 3.
        repository.add(WebScaleEntity(null, "https://a.example/", 3))
        assertEquals(3, repository.findByUrl("https://a.example/")!!.scale)
        repository.delete("https://a.example/")
        assertNull(repository.findByUrl("https://a.example/"))
    }

    @Test
    fun userAgentChoicePerDomain() = runBlocking {
        val repository = start().userSelectUARepository
        repository.insert(UserSelectUAEntity(null, "a.example", 1, "1700000000100"))
        // The later insert for the same domain wins, so type 1 followed by type 0 reads back as 0.
        repository.insert(UserSelectUAEntity(null, "a.example", 0, "1700000000101"))
        assertEquals(0, repository.findEntityByDomain("a.example")!!.uaType)
        // Adds 501 rows with increasing timestamps, all larger than those of a.example.
        for (i in 1..501) repository.insert(UserSelectUAEntity(null, "d$i.example", 2, (1700000001000 + i).toString()))
        repository.deleteAfter500()
        // After pruning, exactly 500 rows remain. a.example and d1.example, the smallest
        // timestamps inserted here, are among those removed.
        assertEquals(500, repository.findAll().size)
        assertNull(repository.findEntityByDomain("a.example"))
        assertNull(repository.findEntityByDomain("d1.example"))
    }

    @Test
    fun upgradeFromVersionTwoKeepsTheRows() {
        // Builds a version-2 file by hand, under the name the app opens, with the tables and two
        // rows that the asserts look for.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("DB_Ob_2_0.db")
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE collect_table (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT NOT NULL, icon TEXT)")
            execSQL("CREATE TABLE history_table (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, domain TEXT NOT NULL, time TEXT, title TEXT)")
            execSQL("CREATE TABLE scale_table (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL, scale INTEGER NOT NULL)")
            execSQL("CREATE TABLE no_access_table (id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT NOT NULL)")
            execSQL("CREATE TABLE ua_table (id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT NOT NULL, type INTEGER NOT NULL, detail TEXT NOT NULL, coverable INTEGER, from_config_file INTEGER)")
            execSQL("CREATE TABLE user_select_ua_table (id INTEGER PRIMARY KEY AUTOINCREMENT, domain TEXT NOT NULL, type INTEGER NOT NULL, timestamp TEXT NOT NULL, is_collected INTEGER NOT NULL, is_no_switch_url INTEGER NOT NULL)")
            execSQL("INSERT INTO collect_table (title, url) VALUES ('kept', 'https://kept.example/')")
            execSQL("INSERT INTO ua_table (domain, type, detail) VALUES ('kept.example', 1, 'Kept UA')")
            // Marking the file as version 2 and closing it means the app's own open must bring it
            // up from that version; the asserts then show that both rows survive.
            version = 2
            close()
        }
        val activity = start()
        assertEquals("kept", activity.collectRepository.findByUrl("https://kept.example/")!!.title)
        assertEquals("Kept UA", activity.uaMappingRepository.getUADetail(1, "kept.example"))
    }
}
