/*
 * Builds state records for the local terminal and for each configured printer, then queues them as
 * one upload request. reportDeviceStates gives every record the same timestamp and version,
 * buildPrinterLog fills the per-printer fields, and uploadStateReportLogs wraps the list in the
 * common request parameters. Nothing is sent when the reporting switch is off or when no record
 * was built.
 */
package pos.ticketsync

import app.config.ApiConfig
import app.config.ApiRequest

import app.display.AppLogger

import app.printer.BasePrinter
import app.printer.ConnectedPrinter

import app.net.ConnectionManager

import cn.valririo.www.app.ManagerApp
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.DateUtils2
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.vo.evvovel.UserTerminalDeviceStateReportLog

import app.common.AppConfig
import app.common.AppSettings
import app.common.RamStatic

import java.util.Date

// 终端设备状态上报：合并本机、打印机与用户打印机信息后异步上传。
object TerminalStateReporter {
    /**
     * The version is stored as text in every record, so all records from one call share it; the
     * reporting switch is checked before any record is built.
     */
    fun reportDeviceStates(version: Long) {
        AppLogger.info("chllll addStateReportLog!!!!")
        if (!FeatureSwitch.isStateReportEnabled()) {
            return
        }

        // Taken once, so the local record and every printer record carry the same reportDateTime.
        val reportDate = DateUtils2.getNowDate()
        val logList = ArrayList<UserTerminalDeviceStateReportLog>()
        // 添加当前设备
        if (FeatureSwitch.isLocalDeviceEnabled()) {
            val localLog = UserTerminalDeviceStateReportLog()
            localLog.userId = RamStatic.loginAccount.userId
            localLog.reportVersion = version.toString()
            localLog.deviceType = if (AppSettings.isPhone) {
                EscPosPrinter.Phone_Client.value
            } else {
                EscPosPrinter.Client_PAD.value
            }
            localLog.deviceDesc = ClickGuard.getDeviceDesc()
            localLog.deviceIp = ClickGuard.getDeviceIp()
            localLog.connectState = if (ConnectionManager.getInstance().isConnected) 1 else 0
            localLog.reportDateTime = DateUtils2.formatDateTime(reportDate)
            // The uid joins device uid, type and description with underscores, e.g. uid A, type T
            // and description Pad give A_T_Pad, so a change of type or description yields a
            // different uid.
            localLog.deviceUid = "${ClickGuard.getDeviceUid()}_${localLog.deviceType}_${localLog.deviceDesc}"
            localLog.reportDeviceCahiserUid = RamStatic.getLoginCashierUid()
            logList.add(localLog)
        }

        val printerList = AppConfig.printerManager.printers
        if (!printerList.isNullOrEmpty()) {
            val localDeviceUid = ClickGuard.getDeviceUid()
            for (printer in printerList) {
                logList.add(buildPrinterLog(printer, reportDate, version, localDeviceUid))
                // Each extra user printer gets its own record that copies the parent's type, IP
                // and connect state, but uses the user printer's name as description, with the uid
                // rebuilt from that name.
                val extraUserPrinterList = printer.additionalLocalUserPrinter
                if (!extraUserPrinterList.isNullOrEmpty()) {
                    for (uPrinter in extraUserPrinterList) {
                        val userPrinterLog = buildPrinterLog(printer, reportDate, version, localDeviceUid)
                        userPrinterLog.deviceDesc = uPrinter.userPrinter.name
                        userPrinterLog.deviceUid =
                            "${localDeviceUid}_${userPrinterLog.deviceType}_${userPrinterLog.deviceDesc}"
                        logList.add(userPrinterLog)
                    }
                }
            }
        }

        // state上报
        if (logList.isNotEmpty()) {
            // The list is empty only when the local switch is off and there are no printers, and
            // then no request is made.
            uploadStateReportLogs(logList)
        }
    }

    private fun uploadStateReportLogs(deviceConnections: List<UserTerminalDeviceStateReportLog>) {
        val stateReportUrl =
            ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/TerminalDevice/addStateReportLog")
        val stateReportTag = "pos/v1/TerminalDevice/addStateReportLog"
        // The common parameters are copied into a new map before logs is added, so the shared map
        // is not changed.
        val params = HashMap<String, Any?>(ApiConfig.commonParams)
        params["logs"] = deviceConnections

        val apiRequest = ApiRequest<Any>(stateReportUrl, params, null, stateReportTag)
        ManagerApp.getRequestQueue().add(apiRequest)
    }

    private fun buildPrinterLog(
        printer: BasePrinter,
        reportDate: Date,
        version: Long,
        localDeviceUid: String
    ): UserTerminalDeviceStateReportLog {
        val log = UserTerminalDeviceStateReportLog()
        log.userId = RamStatic.loginAccount.userId
        log.reportVersion = version.toString()
        // The type comes from retryCount: 1 or 2 gives USBPrinter, 3 or 4 BlueToothPrinter, 5
        // CloudPrinter, and any other value, including 0, NetworkPrinter.
        log.deviceType = when (printer.retryCount) {
            1, 2 -> EscPosPrinter.USBPrinter.value
            3, 4 -> EscPosPrinter.BlueToothPrinter.value
            5 -> EscPosPrinter.CloudPrinter.value
            else -> EscPosPrinter.NetworkPrinter.value
        }
        log.deviceDesc = printer.printerName
        // Only ConnectedPrinter instances report an IP; other printers leave it null.
        log.deviceIp = (printer as? ConnectedPrinter)?.ipAddress
        // Any resolveStatus other than 1 is reported as disconnected.
        log.connectState = if (printer.resolveStatus() != 1) 0 else 1
        log.reportDateTime = DateUtils2.formatDateTime(reportDate)
        log.deviceUid = "${localDeviceUid}_${log.deviceType}_${log.deviceDesc}"
        log.reportDeviceCahiserUid = RamStatic.getLoginCashierUid()
        return log
    }
}
