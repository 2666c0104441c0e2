/*
 * Holds a mutable position together with one shop photo.
 */
package com.solroto.eventbus

import com.solroto.http.resp.GetShopPhotoListResp

class ChangeBg(var position: Int, var photo : GetShopPhotoListResp.Photo)
