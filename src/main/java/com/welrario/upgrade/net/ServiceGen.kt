/*
 * Builds a Retrofit implementation of the given interface for one base URL. Retrofit asks
 * converter factories in the order they are added, so string and primitive bodies reach the
 * scalars converter before Gson.
 */
package com.welrario.upgrade.net

import retrofit2.converter.protobuf.ProtoConverterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

fun <T> serviceGen(baseUrl:String,clazz:Class<T>):T{
        val retrofit =  Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ProtoConverterFactory.create())
                .build()
        return retrofit.create(clazz)

}
