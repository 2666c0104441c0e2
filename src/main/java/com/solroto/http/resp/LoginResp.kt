/*
 * Login response whose data holds the token and shop fields, all as strings that start empty.
 */
package com.solroto.http.resp

class LoginResp: BaseResp() {
    var data = Data()

    class Data {
        var shop_id = ""
        var shop_name = ""
        var token = ""
        var display_type = ""
        var training_id = ""
    }
}
