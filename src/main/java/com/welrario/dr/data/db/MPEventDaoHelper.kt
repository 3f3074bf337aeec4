/*
 * Blocking wrappers over the event DAO. Each runs its suspend call on Dispatchers.IO through
 * runBlocking, so the calling thread waits until the database is done. getAllEvents then invokes
 * the callback on the calling thread with the list it read.
 */
package com.welrario.dr.data.db

import android.content.Context
import com.welrario.dr.data.OBEventItem
import com.welrario.openinet.store.database.dao.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The dr events kept until they are sent; each call returns when the database is done.
 */
object MPEventDaoHelper {

    fun insert(ctx: Context, events: List<OBEventItem>) {
        runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(ctx).eventDao.insert(events)
        }
    }

    fun remove(ctx: Context, event: OBEventItem) {
        runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(ctx).eventDao.delete(event)
        }
    }

    fun getAllEvents(ctx: Context, callback: (List<OBEventItem>) -> Unit) {
        callback(runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(ctx).eventDao.getAll()
        })
    }
}
