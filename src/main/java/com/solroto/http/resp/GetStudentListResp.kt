/*
 * Student list response whose data holds two read-only Student lists, del_student_id_list and
 * add_student_list, both starting empty, with total kept as a string.
 */
package com.solroto.http.resp

class GetStudentListResp: BaseResp() {
    var data = Data()

    class Data {
        var total = ""
        var del_student_id_list = emptyList<Student>()
        var add_student_list = emptyList<Student>()
    }
    class Student {
        // 学员id
        var student_id = ""
        // 昵称
        var student_nickname = ""
        // 头像
        var student_avatar = ""
        // 性别
        var student_sex = ""
        // 最大心率
        var student_max_hr = ""
        // 心率设备uuid
        var hr_device_uuid = ""
        // 心率设备绑定时间
        var hr_device_bind_time = ""

        /**
         * Two students are equal only when both are exactly Student and share student_id and
         * hr_device_uuid, so nickname, avatar, sex, max heart rate and bind time are ignored.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Student

            if (student_id != other.student_id) return false
            if (hr_device_uuid != other.hr_device_uuid) return false

            return true
        }

        /**
         * Hashes the same two fields equals compares, 31 * student_id hash + hr_device_uuid hash,
         * so equal students always get equal hashes.
         */
        override fun hashCode(): Int {
            var result = student_id.hashCode()
            result = 31 * result + hr_device_uuid.hashCode()
            return result
        }

    }
}
