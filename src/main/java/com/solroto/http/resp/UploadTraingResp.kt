/*
 * Upload response whose res_list holds this file's own Student type, separate from
 * GetStudentListResp.Student, pairing student_id with burned_calorie as strings.
 */
package com.solroto.http.resp

class UploadTraingResp: BaseResp() {
    var data = Data()
    class Data {
        var res_list = emptyList<Student>()
    }
    class Student {
        // 学员id
        var student_id = ""
        // 消耗的卡路里
        var burned_calorie = ""
    }
}
