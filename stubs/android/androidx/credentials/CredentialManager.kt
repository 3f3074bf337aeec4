/*
 * Stand-in for androidx.credentials, which no registry here serves; a sign-in service is not
 * rebuilt. A Google ID option gets the id token of the device's Google account (the sign-in
 * stand-in's `GoogleSignIn.account`, set only by a test), or NoCredentialException.
 */
package androidx.credentials

import android.content.Context
import android.os.Bundle
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

open class Credential(val type: String, val data: Bundle)

class CustomCredential(type: String, data: Bundle) : Credential(type, data)

open class CredentialOption

class GetCredentialRequest private constructor() {
    class Builder {
        fun addCredentialOption(option: CredentialOption) = this
        fun build() = GetCredentialRequest()
    }
}

class GetCredentialResponse(val credential: Credential)

class ClearCredentialStateRequest

class CredentialManager private constructor() {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val token = GoogleSignIn.account?.idToken ?: throw NoCredentialException("no account on the device")
        val data = Bundle().apply { putString(GoogleIdTokenCredential.ID_TOKEN, token) }
        return GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))
    }

    /**
     * Does nothing here; androidx's clears the user credential state from every provider.
     */
    suspend fun clearCredentialState(request: ClearCredentialStateRequest) {
    }

    companion object {
        fun create(context: Context) = CredentialManager()
    }
}
