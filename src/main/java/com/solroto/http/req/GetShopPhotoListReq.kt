/*
 * Paged photo-list request; offset and limit are sent as strings.
 */
package com.solroto.http.req

class GetShopPhotoListReq(
    var token: String = "",
    var offset: String = "",
    var limit: String = ""
) : BaseReq()
