/*
 * Reports an error message or delivers PayQrCodeData to the listener.
 */
package app.payment

import cn.valririo.www.vo.PayQrCodeData

interface QrCodeCallback {

    fun error(msg: String)
    fun onQrCode(qrCodeData: PayQrCodeData)
}
