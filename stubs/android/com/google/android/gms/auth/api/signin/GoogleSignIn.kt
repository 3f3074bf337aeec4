/*
 * Stand-in for Google Sign-In (play-services-auth); a sign-in service is not rebuilt. The device
 * has no Google account unless a test's own call sets `GoogleSignIn.account`; signing in answers
 * that account, or fails with SIGN_IN_REQUIRED. Only this client's own sign-in is remembered as the
 * last signed-in account, until its sign-out.
 */
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

class GoogleSignInAccount(
    val id: String?,
    val email: String?,
    val displayName: String?,
    val idToken: String?,
    val photoUrl: Uri? = null
)

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")

    fun signOut(): Task<Void> = Task<Void>(null, null).also { GoogleSignIn.lastSignedIn = null }
}

object GoogleSignIn {
    /* the device's Google account; only a test sets it */
    @JvmStatic
    var account: GoogleSignInAccount? = null

    internal var lastSignedIn: GoogleSignInAccount? = null

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastSignedIn

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient()

    /**
     * The intent is ignored and the answer is the account a test set; Play services reads the
     * sign-in result from the intent.
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> =
        Task(account, if (account == null) ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)) else null)
            .also { lastSignedIn = account }
}
