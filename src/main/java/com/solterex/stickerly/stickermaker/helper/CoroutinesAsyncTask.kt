package com.solterex.stickerly.stickermaker.helper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AsyncTask's shape on coroutines: execute runs doInBackground off the main thread, then
 * onPostExecute with its result on the main thread; publishProgress reaches onProgressUpdate there.
 */
abstract class CoroutinesAsyncTask<Params, Progress, Result> {

    abstract fun doInBackground(vararg params: Params?): Result?

    open fun onProgressUpdate(vararg values: Progress?) {}

    open fun onPostExecute(result: Result?) {}

    fun execute(vararg params: Params?) {
        CoroutineScope(Dispatchers.Main).launch {
            val result = withContext(Dispatchers.IO) { doInBackground(*params) }
            onPostExecute(result)
        }
    }

    fun publishProgress(vararg values: Progress?) {
        CoroutineScope(Dispatchers.Main).launch { onProgressUpdate(*values) }
    }
}
