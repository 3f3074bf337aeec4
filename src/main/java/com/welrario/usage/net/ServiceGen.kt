/*
 * Builds Retrofit services for the usage package. serviceGen hands off to the upgrade package's
 * builder, while serviceGenSP registers the scalar converter before the protobuf one, so String
 * bodies and EDSet messages both convert.
 */
package com.welrario.usage.net

import retrofit2.Retrofit
import retrofit2.converter.protobuf.ProtoConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

fun <T> serviceGen(baseUrl: String, clazz: Class<T>): T = com.welrario.upgrade.net.serviceGen(baseUrl, clazz)

/**
 * A service whose bodies are protobuf messages or plain text.
 */
fun <T> serviceGenSP(baseUrl: String, clazz: Class<T>): T =
    Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(ProtoConverterFactory.create())
        .build()
        .create(clazz)
