/*
 * Versioned entry list, defaulting to version zero and a null list.
 */
package com.welrario.openinet.store.entity.http

import com.welrario.openinet.store.entity.EntryEntity

data class HttpEntryEntity(
    var version: Int = 0,
    var entryArray: ArrayList<EntryEntity>? = null
)
