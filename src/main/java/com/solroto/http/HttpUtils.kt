/*
 * Runs HTTP calls through OkHttpManager on a background thread and hands Gson-parsed responses to
 * callbacks on the Android main thread. get and post wrap the blocking call in an RxJava
 * Observable subscribed on the io scheduler and observed on the main thread, while postJson runs
 * it in an AsyncTask. An empty body goes to errorCallback. post and postJson first read only the
 * code: "0" yields a full respType parse, and any other code yields a new respType holding just
 * code and msg, which still goes to successCallback. Passing myClient replaces OkHttpManager's
 * default client.
 */
package com.solroto.http

import android.os.AsyncTask
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.solroto.http.req.BaseReq
import com.solroto.http.resp.BaseResp

import okhttp3.OkHttpClient

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object HttpUtils {
    
    /**
     * Unlike post, the parsed response goes to successCallback whatever its code is.
     */
    fun <T: BaseReq, V: BaseResp> get(
        url: String, params: T, respType: Class<V>,
        successCallback: (V) -> Unit, errorCallback: () -> Unit,
        myClient: OkHttpClient? = null
    ) {
        Observable.create(Observable.OnSubscribe<String?> {
            it.onNext(
                if (null != myClient) OkHttpManager.get(url, params, myClient)
                else OkHttpManager.get(url, params)
            )
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // OkHttpManager returns "" when the call throws, so null or empty text counts as
                // failure.
                if (!TextUtils.isEmpty(it)) {
                    try {
                        // Malformed JSON or mismatched field types throw here and are reported
                        // through errorCallback.
                        val resp = Gson().fromJson(it, respType)
                        successCallback(resp)
                    } catch (e: Exception) {
                        errorCallback()
                    }

                } else
                    errorCallback()
            }

    }

    fun <T: BaseReq, V: BaseResp> post(
        url: String, params: T, respType: Class<V>,
        successCallback: (V) -> Unit, errorCallback: () -> Unit,
        myClient: OkHttpClient? = null
    ) {
        Observable.create(Observable.OnSubscribe<String?> {
            it.onNext(
                if (null != myClient) OkHttpManager.post(url, params, myClient)
                else OkHttpManager.post(url, params)
            )
        })
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Subscriber<String?>() {
                override fun onCompleted() {
                    
                }

                override fun onNext(it: String?) {
                    if (!TextUtils.isEmpty(it)) {
                        val resp = Gson().fromJson(it, BaseResp::class.java)
                        // Code "0" triggers a second parse into respType so its own fields are
                        // filled; the other branch builds respType by reflection, so respType
                        // needs a no-argument constructor.
                        if (resp.code!! == "0") {
                            val resp1 = Gson().fromJson(it, respType)
                            successCallback(resp1)
                        } else {
                            // Non-zero code: hand over a fresh response carrying only code and msg
                            val resp1 = respType.newInstance()
                            resp1.code = resp.code
                            resp1.msg = resp.msg
                            successCallback(resp1)
                        }

                    } else
                        errorCallback()
                }

                // Errors signalled by the Observable end up here as a plain errorCallback call
                // with no details.
                override fun onError(e: Throwable?) {
                    errorCallback()
                }
            })
        
    }

    fun <V: BaseResp> postJson(
        url: String, paramsJson: String, respType: Class<V>,
        successCallback: (V) -> Unit, errorCallback: () -> Unit,
        myClient: OkHttpClient? = null
    ) {
        // A fresh task is created per call, since an AsyncTask instance can execute only once.
        MyTask(url, paramsJson, respType, successCallback, errorCallback, myClient).execute()
        
    }

    class MyTask<V: BaseResp>(
        var url: String, var paramsJson: String, var respType: Class<V>,
        var successCallback: (V) -> Unit, var errorCallback: () -> Unit,
        var myClient: OkHttpClient? = null
        
    ): AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String? {
            return if (null != myClient) OkHttpManager.postJson(url, paramsJson, myClient!!)
                else OkHttpManager.postJson(url, paramsJson)
        }
    
        /**
         * Runs on the main thread. Example: {"code":"5","msg":"busy"} gives a new respType with
         * code "5" and msg "busy" to successCallback, while {} has no code and goes to
         * errorCallback.
         */
        override fun onPostExecute(it: String?) {
            super.onPostExecute(it)
            // A body that is not JSON, or JSON without code, goes to errorCallback.
            val resp = try { Gson().fromJson(it, BaseResp::class.java) } catch (e: JsonParseException) { null }
            if (!TextUtils.isEmpty(it) && resp?.code != null) {
                if (resp.code == "0") {
                    val resp1 = Gson().fromJson(it, respType)
                    successCallback(resp1)
                } else {
                    // Non-zero code: hand over a fresh response carrying only code and msg
                    val resp1 = respType.newInstance()
                    resp1.code = resp.code
                    resp1.msg = resp.msg
                    successCallback(resp1)
                }
        
            } else
                errorCallback()
        }
    
    }
}
