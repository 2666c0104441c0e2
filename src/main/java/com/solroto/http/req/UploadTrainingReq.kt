/*
 * Training upload request sending begin_time, end_time and data_list as strings.
 */
package com.solroto.http.req

class UploadTrainingReq(
    var begin_time: String = "",
    var end_time: String = "",
    var data_list: String = ""
) : BaseReq()
