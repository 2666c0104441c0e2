/*
 * Logout request that sends only a token beyond the shared fields.
 */
package com.solroto.http.req

class LogoutReq(
    var token: String
) : BaseReq()
