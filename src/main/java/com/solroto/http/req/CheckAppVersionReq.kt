/*
 * Version-check request adding the package name to the shared device fields.
 */
package com.solroto.http.req

class CheckAppVersionReq(
    var package_name: String
) : BaseReq()
