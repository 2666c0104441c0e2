/*
 * Start-display request; token is required, the other fields default to empty.
 */
package com.solroto.http.req

class StartDisplayReq(
    var display_type: String = "",
    var token: String,
    var training_id: String = ""
) : BaseReq()
