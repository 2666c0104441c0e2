/*
 * Plain holder of four string fields that all start empty.
 */
package com.solroto.http.resp

class AirlessBean {
    var dv: String = ""
    var id: String = ""
    var hr: String = ""
    var pw: String = ""
}
