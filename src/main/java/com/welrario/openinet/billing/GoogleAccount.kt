/*
 * Carries Google account fields that googlePlayAuth returns; every field is optional and mutable.
 */
package com.welrario.openinet.billing

data class GoogleAccount(
    var userId: String? = null,//用户唯一标识
    var idToken: String? = null,
    var email: String? = null,//邮箱
    var name: String? = null,//昵称

    var pictureUrl: String? = null,//头像
) {

}
