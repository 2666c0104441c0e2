/*
 * Login request carrying miracast_id and qrcode_data alongside the shared fields.
 */
package com.solroto.http.req

class LoginReq(
    var miracast_id: String = "",
    var qrcode_data: String = ""
) : BaseReq()
