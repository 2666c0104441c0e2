/*
 * Request to finish a display, identified only by its token.
 */
package com.solroto.http.req

class FinishDisplayReq(
    var token: String
) : BaseReq()
