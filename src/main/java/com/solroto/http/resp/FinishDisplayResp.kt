/*
 * Response that adds no fields beyond the code and msg it inherits from BaseResp.
 */
package com.solroto.http.resp

class FinishDisplayResp: BaseResp()
