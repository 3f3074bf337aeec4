/*
 * Stand-in for androidx.credentials' NoCredentialException (see CredentialManager).
 */
package androidx.credentials.exceptions

class NoCredentialException(message: String?) : Exception(message)
