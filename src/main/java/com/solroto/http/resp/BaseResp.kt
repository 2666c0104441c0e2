/*
 * Open base class whose nullable code and msg stay null unless set; the response classes here
 * extend it.
 */
package com.solroto.http.resp

open class BaseResp {
    var code: String? = null
    var msg: String? = null
}
