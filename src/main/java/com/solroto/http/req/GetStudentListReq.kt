/*
 * Student-list request carrying the device list as one string field.
 */
package com.solroto.http.req

class GetStudentListReq(
    var student_device_list: String = ""
) : BaseReq()
