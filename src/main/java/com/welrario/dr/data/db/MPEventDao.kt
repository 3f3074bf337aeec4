/*
 * Room interface for the OBEventItem table. insert replaces rows with a clashing key, delete
 * removes one given row, and getAll returns every row ordered by seq.
 */
package com.welrario.dr.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.dr.data.OBEventItem

@Dao
interface MPEventDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(events: List<OBEventItem>)

    @Delete
    suspend fun delete(event: OBEventItem)

    @Query("SELECT * FROM OBEventItem ORDER BY seq")
    suspend fun getAll(): List<OBEventItem>
}
