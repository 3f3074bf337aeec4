/*
 * Serves recommendation data from the local database to other apps through a content query,
 * seeding defaults on first use and scheduling a refresh. A query whose last path segment is
 * "getRecommendation" makes sure the table has a row and returns a cursor over custom_table. It
 * also records the caller's package in callPackage and enqueues a one-time
 * CustomRecommendedWorker, which may replace the stored row with server data. Insert, update,
 * delete and getType change nothing and return fixed values.
 */
package com.welrario.openinet.custom.launcher

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.gson.Gson
import com.welrario.openinet.custom.launcher.db.CustomDB
import com.welrario.openinet.custom.launcher.db.CustomRecommendedEntity
import com.welrario.openinet.custom.launcher.entity.CustomServerData

class CustomRecommendedProvider: ContentProvider() {

    companion object {
        /**
         * Package of the most recent matching caller; stays null until the first such query.
         */
        var callPackage: String? = null
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        var result: Cursor? = null
        // Any other URI returns null without touching the database or scheduling work.
        if (uri.lastPathSegment.equals("getRecommendation")) {
            try {
                context?.let { ctx ->
                    val customDao = CustomDB.getInstance(ctx).customDao
                    // Seeds the table only when it is empty. The built-in JSON goes through the
                    // worker's converter, so the seeded row has the same shape as a downloaded
                    // one.
                    if (customDao.getData().isNullOrEmpty()) {
                        val customData =
                            Gson().fromJson(defaultCustomJson, CustomServerData::class.java)
                        val customRecommendedData =
                            CustomRecommendedWorker.convertLauncherData(customData)
                        val launcherData = Gson().toJson(customRecommendedData)

                        customDao.insert(CustomRecommendedEntity(data = launcherData))
                    }

                    // Raw query over the whole table, returned whether or not seeding happened.
                    result = CustomDB.getInstance(ctx).query("select * from custom_table", null)
                }

                callPackage = callingPackage
                // Enqueued on every matching query; the worker itself skips the network if it has
                // already run on the same day.
                context?.let {
                    WorkManager.getInstance(it)
                        .enqueue(OneTimeWorkRequest.Builder(CustomRecommendedWorker::class.java).build())
                }
            } catch (e: Exception) {
                // The exception is printed and swallowed. result keeps whatever it already held,
                // so a failure after the cursor was obtained still returns that cursor.
                e.printStackTrace()
            }
        }

        return result
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1
    }

    /**
     * Fallback payload parsed as CustomServerData. All three project entries have type 3, so each
     * converted link takes the bracketed form.
     */
    var defaultCustomJson = """
        {
          "project": [
            {
              "id": 1,
              "url": "http://games.example/",
              "img": "https://cdn.example/202203/game_1080p.png",
              "type": 3,
              "key": "5"
            },
            {
              "id": 2,
              "url": "http://videos.example/",
              "img": "https://cdn.example/202203/movie_1080p.png",
              "type": 3,
              "key": "5"
            },
            {
              "id": 3,
              "url": "http://videos.example/",
              "img": "https://cdn.example/202203/live_1080p.png",
              "type": 3,
              "key": "5"
            }
          ],
          "searchUrl": "welrario://https://www.google.com.hk/search?q=${'$'}ob_key$"
        }
    """.trimIndent()
}
