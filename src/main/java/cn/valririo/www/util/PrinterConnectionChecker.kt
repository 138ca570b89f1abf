/*
 * Classifies a printer's connection from its stored address and an optional JSON port rule.
 * isNetworkPrinter first checks whether the address is a recognisable private, IP or host-name
 * address. If it is not, the rule's portType decides: a missing rule counts as network, and a rule
 * that cannot be parsed counts as not network.
 */
package cn.valririo.www.util

import cn.valririo.www.vo.LocalClientPrinter
import cn.valririo.www.vo.PrinterPortTypeRule
import net.AddressUtil

object PrinterConnectionChecker {

    /**
     * 判断打印机是否为网络打印机
     * 1. 如果地址可识别 → 网络
     * 2. 否则 → 按portTypeRule判断（无规则视为网络）
     */
    fun isNetworkPrinter(localClientPrinter: LocalClientPrinter?): Boolean {
        if (localClientPrinter == null) return false

        val ip = localClientPrinter.ip
        // 如果地址可识别，直接返回true（网络打印机）
        if (isNetworkAddress(ip)) return true

        // 否则按规则判断
        val rule = localClientPrinter.clientPrinter?.portTypeRule
        // For example, an unrecognised address with no rule gives true.
        if (rule.isNullOrEmpty()) return true

        return try {
            val ruleObj = JsonUtil.getGson().fromJson(rule, PrinterPortTypeRule::class.java)
            // Only portType 1 counts as network, and a null parse result gives false.
            ruleObj?.portType == 1
        } catch (e: Throwable) {
            false
        }
    }

    fun isIpAddress(address: String?): Boolean {
        if (address.isNullOrEmpty()) return false
        return NutritionPrinter.checkIp(address)
    }

    /**
     * 地址判断
     */
    fun isNetworkAddress(address: String?): Boolean {
        if (address.isNullOrEmpty()) return false
        return DeviceInfo.isPrivateAddress(address) || isIpAddress(address) || AddressUtil.isHostName(address)
    }

    /**
     * True for a USB device key as UsbDeviceUtil.getDeviceKey writes it:
     * "vendorId_productId_deviceName" (e.g. "1155_22304_/dev/bus/usb/001/002").
     */
    fun isUsbDevice(address: String?): Boolean {
        if (address.isNullOrEmpty()) return false
        // At least one character must follow the second underscore, so "12_34_" fails.
        return Regex("^\\d+_\\d+_.+").matches(address)
    }
}
