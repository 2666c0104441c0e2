/*
 * Turns text into a square QR bitmap with ZXing: QRCodeWriter scales the code to size pixels on
 * each side, and each cell of its matrix becomes one black or white pixel.
 */
package com.solroto.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

object QrCodeUtil {

    /**
     * Encodes content as a size x size QR code bitmap, black on white, with a one-module margin.
     */
    fun createQRCode(content: String, size: Int = 400): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                // The array is row-major, so pixel (x, y) sits at y * size + x, the layout
                // setPixels reads with a stride of size.
                pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        return bitmap
    }
}
