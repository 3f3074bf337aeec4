/*
 * Room access to installed_application_table as suspend functions. Insert replaces rows that
 * conflict, delete empties the whole table, and the two queries read every row or the rows
 * matching a package and version.
 */
package com.welrario.download.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.welrario.download.core.model.InstalledApplicationEntity

@Dao
interface InstalledApplicationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(vararg item: InstalledApplicationEntity)

    @Query("delete from installed_application_table")
    suspend fun delete()

    @Query("select * from installed_application_table ")
    suspend fun queryInstalledApplications(): List<InstalledApplicationEntity>

    /**
     * A null argument matches no row, since SQL equality with NULL is never true.
     */
    @Query("select * from installed_application_table where packageName=:packageName and appVersion=:appVersion")
    suspend fun queryInstalledApplication(packageName: String?, appVersion: String?): List<InstalledApplicationEntity>
}
