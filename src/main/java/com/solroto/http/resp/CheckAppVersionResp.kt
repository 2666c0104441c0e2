/*
 * App version check response; data starts as an empty Data whose string fields all default to
 * empty, so it is never null after construction.
 */
package com.solroto.http.resp

class CheckAppVersionResp: BaseResp() {
    var data = Data()

    class Data {
        // 包名
        var package_name = ""
        // 更新类型
        var update_type = ""
        // 最新版本号
        var package_version = ""
        // 安装包下载地址
        var package_url = ""
        // 版本更新说明
        var release_notes = ""
    }
}
