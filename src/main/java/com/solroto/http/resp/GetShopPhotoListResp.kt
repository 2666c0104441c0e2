/*
 * Photo list response where total is a string and rows starts as an empty mutable list of Photo.
 */
package com.solroto.http.resp

class GetShopPhotoListResp: BaseResp() {
    var data = Data()

    class Data {
        var total = ""
        var rows = mutableListOf<Photo>()
    }
    class Photo {
        var photo_id = ""
        var photo_url = ""
    }
}
