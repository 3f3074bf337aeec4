/*
 * Exposes version lookups and APK download progress to the UI through LiveData. refreshVersion and
 * downloadApp run repository calls on IO-dispatcher coroutines and publish with postValue, which
 * is needed off the main thread. Only the download coroutine is stored in job. cancelCurrentTask
 * and recycle therefore stop a download but not a pending version refresh. Each downloadApp call
 * cancels an active earlier download first, so the new download replaces it.
 */
package com.welrario.upgrade

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.welrario.upgrade.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch

class VersionViewModel : ViewModel() {
    val TAG = "VersionViewModel"
    private val versionRepo = VersionRepo()
    /**
     * Receives each Pair read from the repository's download channel, in arrival order.
     */
    val downloadProgress = MutableLiveData<Pair<Long, Long>>()
    val version = MutableLiveData<String>()
    private var job: Job? = null

    fun recycle()
    {
        try {
            job?.cancel()
        }
        catch(e: Exception){
            e.printStackTrace()
        }
    }

    fun refreshVersion(server: String, request: String){
        CoroutineScope(Dispatchers.IO).launch {
            version.postValue(versionRepo.refreshVersion(server,request))
        }
    }

    fun cancelCurrentTask(){
        try {
            if(job != null) {
                if(job!!.isActive) {
                    job!!.cancel()
                }
            }
        }
        catch(e:Exception)
        {
            Logger.e(TAG, "cancelCurrentTask: " + e.toString())
        }
    }
    fun downloadApp(urlPath: String?, path: String) {

        // A null URL returns here without cancelling a download that is already running.
        if(urlPath == null) return
        cancelCurrentTask()
        try{
            // Stored so the next downloadApp or cancelCurrentTask can cancel this download;
            // failures inside are caught by the inner try.
            job=CoroutineScope(Dispatchers.IO).launch {
                try {
                    var channel=versionRepo.downloadApp(urlPath,path)
                    // Forward each progress update; the channel is cancelled once consumed or on failure
                    channel.consumeEach {
                        downloadProgress.postValue(it)
                    }
                }
                catch(e:Exception) {
                    e.printStackTrace()
                    Logger.d(TAG,Unit.toString())
                    e.message?.let { it ->
                        Logger.e(
                            TAG,
                            it
                        )
                    }
                }
            }

        }
        catch (e:Exception){
            Logger.e(TAG,e.toString())
        }
    }
}
