/*
 * Response whose data holds only quick_join_qrcode_data, an empty string by default.
 */
package com.solroto.http.resp

class StartDisplayResp: BaseResp() {
    var data = Data()

    class Data {
        var quick_join_qrcode_data = ""
    }
}
