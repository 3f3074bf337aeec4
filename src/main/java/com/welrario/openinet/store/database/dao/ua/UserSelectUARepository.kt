/*
 * Keeps stored choices keyed by domain in front of UserSelectUADao, with one shared instance made
 * by getInstance. The suspend methods pass straight through to the dao, while findEntityByDomain
 * blocks its caller.
 */
package com.welrario.openinet.store.database.dao.ua

import com.welrario.openinet.store.entity.UserSelectUAEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class UserSelectUARepository private constructor(val dao: UserSelectUADao) {

    /**
     * One choice per domain: a new one replaces the stored one.
     */
    suspend fun insert(entity: UserSelectUAEntity) {
        // Deleting first leaves exactly one row for the domain: the new one.
        dao.deleteByDomain(entity.domain)
        dao.insert(entity)
    }

    suspend fun insert(entities: List<UserSelectUAEntity>) {
        // Entities replace in list order, so when two share a domain, the later one stays.
        entities.forEach { insert(it) }
    }

    suspend fun findAll(): List<UserSelectUAEntity> {
        return dao.findAll()
    }

    fun findEntityByDomain(domain: String): UserSelectUAEntity? {
        return runBlocking(Dispatchers.IO) {
            dao.findEntityByDomain(domain)
        }
    }

    suspend fun findEntitiesByIsCollect(isCollected: Boolean): List<UserSelectUAEntity>? {
        return dao.findEntitiesByIsCollect(isCollected)
    }

    suspend fun update(entities: List<UserSelectUAEntity>) {
        dao.update(entities)
    }

    suspend fun deleteAfter500() {
        dao.deleteAfter500()
    }

    companion object {
        @Volatile private var instance: UserSelectUARepository? = null

        /**
         * Double-checked under the lock; after the first call, the dao argument is ignored.
         */
        fun getInstance(dao: UserSelectUADao) =
            instance ?: synchronized(this) {
                instance ?: UserSelectUARepository(dao).also { instance = it }
            }
    }
}
