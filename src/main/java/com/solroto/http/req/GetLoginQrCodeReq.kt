/*
 * QR-code request; empty fields are omitted by toGetStr and toGetMap.
 */
package com.solroto.http.req

class GetLoginQrCodeReq(
    var miracast_uuid: String = "",
    var valid_time: String = ""
) : BaseReq()
