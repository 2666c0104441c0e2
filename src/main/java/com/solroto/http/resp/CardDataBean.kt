package com.solroto.http.resp

/**
 * Mutable holder where percentNum starts at 0, heartrate at "--" and power empty.
 */
class CardDataBean {
    var percentNum = 0
    var heartrate = "--"
    var power = ""
}
