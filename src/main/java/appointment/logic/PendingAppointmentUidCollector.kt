package appointment.logic

import cn.valririo.www.hostclient.objects.PendingOrderSourceType
import cn.valririo.www.hostclient.objects.dtos.ChangeTableStatusAndPendingOrderSimpleDto

import java.util.LinkedHashSet

/**
 * 待处理预约 UID 提取器：只提取 sourceType = Appointment 且 sourceUid > 0 的目标。
 *
 * 具体职责：
 * - 传入 ChangeTableStatusAndPendingOrderSimpleDto
 * - 同时看 tableStatuses 和 orderExtends 中的 order
 * - 只保留满足条件的 sourceUid，忽略其他来源
 */
object PendingAppointmentUidCollector {

    /**
     * 返回 sourceType == Appointment 且 sourceUid > 0 的 sourceUid 集合。
     */
    @JvmStatic
    fun collectAppointmentUids(simpleDto: ChangeTableStatusAndPendingOrderSimpleDto?): Set<Long> {
        // Null input gives an empty set, never null.
        if (simpleDto == null) {
            return emptySet()
        }
        // The set drops a uid found in both sources and keeps first-seen order, with table
        // statuses before order extends.
        val result = LinkedHashSet<Long>()

        // 1. 从 tableStatuses 中扫描
        simpleDto.tableStatuses.orEmpty().forEach { status ->
            if (status.sourceType == PendingOrderSourceType.Appointment && status.sourceUid > 0) {
                result.add(status.sourceUid)
            }
        }

        // 2. 从 orderExtends 中扫描
        simpleDto.orderExtends.orEmpty().forEach { ext ->
            val info = ext.order ?: return@forEach
            if (info.sourceType == PendingOrderSourceType.Appointment && info.sourceUid > 0) {
                result.add(info.sourceUid)
            }
        }

        return result
    }
}
