/*
 * Login QR code response where miracast_uuid and valid_time sit beside data, and every value,
 * times included, is a string that starts empty.
 */
package com.solroto.http.resp

class GetLoginQrCodeResp: BaseResp() {
    var miracast_uuid = ""
    var valid_time = ""
    var data = Data()

    class Data {
        var miracast_id = ""
        var miracast_name = ""
        var qrcode_data = ""
        var current_time = ""
        var expiry_time = ""
    }
}
