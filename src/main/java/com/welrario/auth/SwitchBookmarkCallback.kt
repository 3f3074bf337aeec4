/*
 * Answer handler for the bookmark switch upload; it ignores the returned result.
 */
package com.welrario.auth

import com.welrario.auth.http.api.data.MetaXDataParent
import com.welrario.auth.http.api.data.MetaXLoginResult

object SwitchBookmarkCallback : (MetaXDataParent<MetaXLoginResult>) -> Unit {
    override fun invoke(result: MetaXDataParent<MetaXLoginResult>) {

    }

}
