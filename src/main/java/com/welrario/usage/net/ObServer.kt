package com.welrario.usage.net

import com.welrario.OBEventProto
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Events go to a URL given per call; the policy goes to a path under the base URL.
 */
interface ObServer {
    /* a batch of events as protobuf */
    @POST
    suspend fun postEventProto(@Url url: String, @Body set: OBEventProto.EDSet): String

    /* the encrypted policy request; the answer is the policy JSON */
    @POST("policy")
    suspend fun postKeyValue(@Body body: String): String
}
