/*
 * Signs users in and out and keeps the shared login state in MetaXMMCache up to date. checkLogin
 * rebuilds the request headers and revalidates a stored login through reLogin. Google sign-in
 * follows one of two paths: the legacy intent path (signIn, then onActivityResult, then
 * signInResult) or the credential-manager path (signInNew, then handleSignIn, then a backend token
 * check). Every successful login is passed to onLoginMetaXSuccess. signOut clears Google state,
 * uploads local bookmarks and blocked sites, and then clears the cache in two steps, with a
 * counter and the isLogOutOffline flag making sure step 2 runs only once.
 */
package com.welrario.auth

import android.app.Activity
import android.content.Intent
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.gson.Gson
import com.welrario.auth.http.Http
import com.welrario.auth.http.api.data.MetaXDataParent
import com.welrario.auth.http.api.data.MetaXDomain
import com.welrario.auth.http.api.data.MetaXLogin
import com.welrario.auth.http.api.data.MetaXLoginResult
import com.welrario.auth.http.api.data.MetaXLoginResultMember
import com.welrario.auth.http.api.data.MetaXUrl
import com.welrario.cache.MetaXMMCache
import com.welrario.ext.toSafeString
import com.welrario.openinet.ui.helper.ViewHelper
import com.welrario.openinet.ui.main.MainActivity
import com.welrario.openinet.util.LogTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Holds per-instance listeners, the credential manager and the sign-out flag, so sign-in and
 * sign-out should go through the same instance.
 */
class MetaXLoginManager {

    /**
     * Receives the login request data and the result, wrapped with status 0 and "ok"; it is called
     * by loginFromWeb and by both loginByGoogle overloads.
     */
    var onLoginMetaXSuccess : ((MetaXLogin?, MetaXDataParent<MetaXLoginResult>) -> Unit)? = null
    /**
     * Receives the server's answer to reLogin together with the cached login info.
     */
    var onCheckLoginMetaXSuccess : ((MetaXLogin?, MetaXDataParent<String>) -> Unit)? = null
    /**
     * Runs on the main dispatcher, so credential requests resume, and listeners fire, on the main
     * thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Set by signInNew; signOut reuses it when present and otherwise creates a new one only to
     * clear state.
     */
    var credentialManager: CredentialManager? = null
        private set

    /**
     * Clears the headers first so no value from an earlier session survives, then refills them
     * before any revalidation call uses them.
     */
    fun checkLogin(aty: MainActivity) {
        ///////////////////////////
        // 初始化参数
        //////////////////////////
        MetaXMMCache.headers.clear()
        MetaXMMCache.headers["token"] = MetaXMMCache.loginResult?.token.toSafeString()
        MetaXMMCache.headers["product"] = "ShortX"
        // Only the first locale is used; for example, a device set to English US then sends "en".
        aty.resources.configuration.locales?.let { locales ->
            MetaXMMCache.headers["lang"] = locales[0].language
        }
        MetaXMMCache.headers["duid"] = aty.tracker?.duid.toSafeString()
        MetaXMMCache.headers["os"] = "android"
        MetaXMMCache.headers["version"] = ViewHelper.getAppName()

        ///////////////////////////////////////
        // 尝试恢复登录信息; 若登录则验证token
        ///////////////////////////////////////
        val loginInfo = GoogleSignIn.getLastSignedInAccount(aty)
        // Nothing is revalidated unless the cached result is marked as logged in.
        if (MetaXMMCache.loginResult?.isLogined == true) {
            MetaXMMCache.loginResult?.let {
                // Google logins need either a legacy account or a cached token before
                // revalidation; other sources go straight to reLogin.
                if (it.member.source == "Google") {
                    // google登录(token校验): a sign-in through the credential manager leaves no
                    // legacy account, and the server checks its token
                    if (loginInfo != null || MetaXMMCache.loginResult?.token?.isNotEmpty() == true) {
                        reLogin()
                    } else {
                        // When a Google login has neither a legacy account nor a token, the stale
                        // login is cleared by signing out.
                        signOut(aty)
                    }
                } else {
                    reLogin()
                }
            }
        }
    }

    /**
     * Parses the JSON into a MetaXLoginResult and reports it as an "ok" result, using the already
     * cached loginInfo as the request data.
     */
    fun loginFromWeb(loginInfo: String) {
        val data = Gson().fromJson(loginInfo, MetaXLoginResult::class.java)
        val parent = MetaXDataParent(0, "ok", data)
        onLoginMetaXSuccess?.invoke(MetaXMMCache.loginInfo, parent)
        online()
    }

    /**
     * Sends reLogin only for a cached logged-in result; the server's answer goes to
     * onCheckLoginMetaXSuccess.
     */
    fun reLogin() {
        if (MetaXMMCache.loginResult != null && MetaXMMCache.loginResult?.isLogined == true) {
            // 再次登录
            Http.reLogin {
                onCheckLoginMetaXSuccess?.invoke(MetaXMMCache.loginInfo, it)
                online()
            }
        }
    }

    /**
     * A null account is ignored with no callback; the result member gets 0 for both numeric
     * fields.
     */
    fun loginByGoogle(account: GoogleSignInAccount?) {
        if (account != null) {
            val loginInfo = MetaXLogin(
                LoginType.GOOGLE.n, account.photoUrl.toSafeString(),
                account.email.toSafeString(), account.displayName.toSafeString(),
                account.id.toSafeString(),
                account.idToken.toSafeString(), MetaXMMCache.headers["duid"].toSafeString(),
                "ShortX")
            val result = MetaXLoginResult(
                MetaXLoginResultMember(account.id.toSafeString(), account.email.toSafeString(), LoginType.GOOGLE.n, 0,0),
                account.idToken.toSafeString())
            val parent = MetaXDataParent(0, "ok", result)
            onLoginMetaXSuccess?.invoke(loginInfo, parent)
            online()
        }
    }

    /**
     * Reset by each signOut and set by clearLocalDataStep2, so step 2 runs at most once per
     * sign-out even if several uploads finish.
     */
    private var isLogOutOffline = false
    fun signOut(aty: MainActivity) {
        isLogOutOffline = false
        // Only Google logins clear both the legacy sign-in client and the credential-manager
        // state; errors from the legacy call are swallowed.
        if (MetaXMMCache.loginInfo?.loginByGoogle() == true) {
            ///////////////
            //google登出
            ///////////////
            try{
                // 旧接口
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
                val mGoogleSignInClient = GoogleSignIn.getClient(aty, gso)
                mGoogleSignInClient.signOut()
                    .addOnCompleteListener {

                    }
            }catch (e : Exception){
            }

            // 新接口
            coroutineScope.launch {
                (credentialManager ?: CredentialManager.create(aty)).clearCredentialState(ClearCredentialStateRequest())
            }
        }
        // local data is cleared in step 2 only once every pending upload has finished (their
        // answers come on the main thread, after this count)
        var uploading = 0
        // With both switches on, uploading becomes 2; the first answer lowers it to 1 and the
        // second to 0, and only that second answer starts step 2.
        if (MetaXMMCache.isLoginedAndBookmarkSwitchOpenNoConflict()) {
            uploadLocalBookmark(aty) {
                if (--uploading == 0) clearLocalDataStep2(aty)
            }
            uploading++
        }
        if (MetaXMMCache.isLoginedAndBlockSiteSwitchOpenNoConflict()) {
            uploadLocalBlockSite(aty) {
                if (--uploading == 0) clearLocalDataStep2(aty)
            }
            uploading++
        }
        //reset
        clearLocalDataStep1(aty)
        // With no upload pending, step 2 runs right away, after step 1 has cleared the cache.
        if (uploading == 0) {
            clearLocalDataStep2(aty)
        }
    }

    /**
     * Clears sync flags, goods and login data synchronously; the upload lists were already built
     * before this runs, because the upload methods read their repositories inside runBlocking.
     */
    fun clearLocalDataStep1(activity: MainActivity) {
        //关闭同步的提示框
        activity.shownSyncConflict = false
        activity.penddingSyncConflict = ""
        MetaXMMCache.isBookmarkEnable = false
        MetaXMMCache.isBlockWebSiteEnable = false
        MetaXMMCache.isBookmarkSyncConflict = false
        MetaXMMCache.isBlockWebSiteSyncConflict = false
        MetaXMMCache.myGoodsList = null
        MetaXMMCache.loginInfo = null
        MetaXMMCache.loginResult = null
    }

    /**
     * Guarded by isLogOutOffline, so a second call within the same sign-out does nothing.
     */
    fun clearLocalDataStep2(activity: MainActivity) {
        //只执行一次
        if (!isLogOutOffline) {
            isLogOutOffline = true
            // offline calls its callback at once, so the logout request is sent immediately.
            offline(true) {
                //auth里面退出登录
                Http.authLogout {
                    //auth清除token
                    MetaXMMCache.headers["token"] = ""
                    // Saves the cache after the token header is emptied, so the stored state no
                    // longer carries the token.
                    MetaXMMCache.saveData(activity)
                }
            }
        }
    }

    /**
     * Sends 1 for enabled and 0 for disabled; the answer goes to SwitchBlockSiteCallback.
     */
    fun uploadSwtichBlockSite(enable : Boolean) {
        Http.uploadSwtichBlockSite(if(enable) 1 else 0, SwitchBlockSiteCallback)
    }

    /**
     * Same mapping as the block-site switch, with its answer handled by SwitchBookmarkCallback.
     */
    fun uploadSwtichBookmark(enable : Boolean) {
        Http.uploadSwtichBookmark(if(enable) 1 else 0, SwitchBookmarkCallback)
    }

    /**
     * Reads the blocked domains while blocking the calling thread; if the repository or the query
     * gives null, nothing is sent and callback is never called.
     */
    fun uploadLocalBlockSite(aty: MainActivity, callback: ()->Unit) {
        runBlocking {
            aty.noAccessRepository?.querySiteBlockDomains()?.apply {
                val urls = mutableListOf<MetaXDomain>()
                forEach {
                    urls.add(
                        MetaXDomain("", it.domain.toSafeString(), ""))
                }
                Http.updateBlockSite(urls) {
                    callback.invoke()
                }
            }
        }
    }

    /**
     * Reads all saved bookmarks while blocking the caller and sends title, URL and icon for each;
     * a null repository or null result means no request and no callback.
     */
    fun uploadLocalBookmark(aty: MainActivity, callback: ()->Unit) {
        runBlocking {
            aty.collectRepository?.findAll()?.apply {
                val urls = mutableListOf<MetaXUrl>()
                forEach {
                    urls.add(MetaXUrl(it.title.toSafeString(), it.url.toSafeString(), it.icon.toSafeString()))
                }
                Http.updateBookmark(urls) {
                    callback.invoke()
                }
            }
        }
    }

    // 登录
    //--------- login public -----------
    fun signIn(aty: Activity) {
        // Legacy flow: it starts the account picker only when Play services report SUCCESS, and
        // otherwise does nothing; the result returns through onActivityResult with RC_SIGN_IN.
        try {
            val api = GoogleApiAvailability.getInstance()
            val code = api.isGooglePlayServicesAvailable(aty)
            if(code == ConnectionResult.SUCCESS) {
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build()
                val mGoogleSignInClient = GoogleSignIn.getClient(aty, gso)
                val signInIntent = mGoogleSignInClient.signInIntent
                aty.startActivityForResult(signInIntent, RC_SIGN_IN)
            }
        }catch (ue: Exception) {
            ue.printStackTrace()
        }
    }

    /**
     * Tries previously authorized accounts with auto-select first; on NoCredentialException it
     * calls itself once with autoSignIn false to show all accounts, and a failure there sets
     * loginCancel.
     */
    fun signInNew(aty: Activity, autoSignIn : Boolean = true) {
        try {
            LogTools.show("------拉起 google 授权------signIn: $autoSignIn")
            val api = GoogleApiAvailability.getInstance()
            val code = api.isGooglePlayServicesAvailable(aty)
            if(code == ConnectionResult.SUCCESS) {
                val googleIdOption: GetGoogleIdOption = if (autoSignIn) {
                    LogTools.show("------拉起 google 授权------ auto sign in")
                    GetGoogleIdOption.Builder()
                        .setFilterByAuthorizedAccounts(true)
                        .setAutoSelectEnabled(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .build()
                }else {
                    LogTools.show("------拉起 google 授权------ sign up")
                    GetGoogleIdOption.Builder()
                        .setFilterByAuthorizedAccounts(false)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .build()
                }
                val request = GetCredentialRequest.Builder()
                    .addCredentialOption(googleIdOption)
                    .build()
                // Kept in a field so signOut can clear credential state through the same manager.
                credentialManager = CredentialManager.create(aty)
                coroutineScope.launch {
                    try {
                        // Suspends inside the main-thread scope while the system credential UI is
                        // shown.
                        val result = credentialManager!!.getCredential(
                            request = request,
                            context = aty, //activityContext
                        )
                        handleSignIn(result)
                    } catch (e: NoCredentialException) {
                        LogTools.show("------拉起 google 授权  没找到凭证: ${e.message}------")
                        // Only the automatic attempt falls back; the fallback call passes false,
                        // so the retry cannot recurse again.
                        if (autoSignIn) {
                            signInNew(aty, false)
                        }else {
                            MetaXMMCache.loginCancel = true
                        }
                    } catch (e: Exception) {
                        LogTools.show("------拉起 google 授权  异常: ${e.message}------")
                        MetaXMMCache.loginCancel = true
                    }
                }
            }
        }catch (ue: Exception) {
            ue.printStackTrace()
        }
    }

    /**
     * Request code that ties the legacy sign-in intent to its result in onActivityResult.
     */
    private val RC_SIGN_IN = 23424
    /**
     * The hosting activity must forward its results here, or the legacy sign-in never completes.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {
            signInResult(data)
        }
    }

    /**
     * An ApiException is only printed: no listener runs and loginCancel is not set.
     */
    fun signInResult(intent: Intent?) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
        try {
            val account = task.getResult(ApiException::class.java)!!
            loginByGoogle(account)
        } catch (e: ApiException) {
            e.printStackTrace()
        }
    }

    //使用 googleIdTokenCredential 和它包含的用于登录后端的 ID Token
    fun handleSignIn(result: GetCredentialResponse) {
        // Handle the successfully returned credential.
        val credential = result.credential
        LogTools.show("------处理 google 授权， 凭证信息: ${credential.type}------")

        // Only a CustomCredential of the Google ID token type reaches the backend; any other
        // credential, or a token that fails to parse, sets loginCancel.
        when (credential) {
            // GoogleIdToken credential
            is CustomCredential -> {
                if (credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                    try {
                        // Use googleIdTokenCredential and extract id to validate and
                        // authenticate on your server.
                        val googleIdTokenCredential = GoogleIdTokenCredential
                            .createFrom(credential.data)
                        LogTools.show("------处理 google 授权， 获取token------")
                        loginByGoogle(googleIdTokenCredential)
                    } catch (e: GoogleIdTokenParsingException) {
                        LogTools.show("----- handleSignIn-------Received an invalid google id token response, ${e.message}")
                        MetaXMMCache.loginCancel = true
                    }
                } else {
                    // Catch any unrecognized credential type here.
                    LogTools.show("----- handleSignIn------- Unexpected type of credential")
                    MetaXMMCache.loginCancel = true
                }
            }
            else -> {
                // Catch any unrecognized credential type here.
                LogTools.show("----- handleSignIn------- Unexpected type of credential")
                MetaXMMCache.loginCancel = true
            }
        }
    }

    /**
     * Sends the ID token to the backend and builds the login from the backend's fields, not the
     * credential's.
     */
    fun loginByGoogle(credential : GoogleIdTokenCredential) {
        LogTools.show("----- loginByGoogle------- 请求后端验证token")
        com.welrario.openinet.billing.Http.googlePlayAuth(credential.idToken) {
            LogTools.show("----- loginByGoogle------- 请求后端验证token: 结果-------->${it}")
            // A null response does nothing; a non-zero status sets loginCancel.
            if (it != null) {
                if (it.status == 0) {
                    // With status 0 but a null result, no login is reported and loginCancel stays
                    // unchanged.
                    it.result?.apply {
                        val loginInfo = MetaXLogin(
                            LoginType.GOOGLE.n, this.pictureUrl.toSafeString(),
                            this.email.toSafeString(), this.name.toSafeString(),
                            this.userId.toSafeString(),
                            this.idToken.toSafeString(), MetaXMMCache.headers["duid"].toSafeString(),
                            "ShortX")

                        val loginResult = MetaXLoginResult(
                            MetaXLoginResultMember(
                                this.userId.toSafeString(), this.email.toSafeString(),
                                LoginType.GOOGLE.n, 0,0),
                            this.idToken.toSafeString())
                        LogTools.d("-----auth------------ login by google--------")
                        val parent = MetaXDataParent(0, "ok", loginResult)

                        onLoginMetaXSuccess?.invoke(loginInfo, parent)
                        online()
                    }
                }else {
                    MetaXMMCache.loginCancel = true
                }
            }
        }
    }

    var afterOnLine : ((MetaXDataParent<String>) -> Unit)? = null

    /**
     * Runs the callback synchronously on the caller's thread.
     */
    fun offline(force : Boolean = false, callback : (()->Unit)? = null) {
        callback?.invoke()
    }

    fun online() {
    }

}
