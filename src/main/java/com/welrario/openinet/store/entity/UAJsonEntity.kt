/*
 * Versioned bundle of nullable UA mappings and user-selected UA records.
 */
package com.welrario.openinet.store.entity

data class UAJsonEntity constructor(
    val version: Int,
    val uaMappingEntities: ArrayList<UAMappingEntity>?,
    val userSelectUAEntities: ArrayList<UserSelectUAEntity>
)
