/*
 * Stand-in for Google's googleid library, which no registry here serves (see the androidx.credentials
 * stand-in): the Google ID option and the id-token credential read from its data.
 */
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption

class GetGoogleIdOption private constructor() : CredentialOption() {
    /**
     * Every setting is ignored, so all options built are alike.
     */
    class Builder {
        fun setFilterByAuthorizedAccounts(filter: Boolean) = this
        fun setAutoSelectEnabled(enabled: Boolean) = this
        fun setServerClientId(serverClientId: String) = this
        fun build() = GetGoogleIdOption()
    }
}

class GoogleIdTokenParsingException(message: String) : Exception(message)

class GoogleIdTokenCredential private constructor(val idToken: String) {
    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        const val ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"

        fun createFrom(data: Bundle) =
            GoogleIdTokenCredential(data.getString(ID_TOKEN) ?: throw GoogleIdTokenParsingException("no id token"))
    }
}
