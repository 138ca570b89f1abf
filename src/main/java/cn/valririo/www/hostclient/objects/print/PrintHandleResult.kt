package cn.valririo.www.hostclient.objects.print

/**
 * What handling a print request produced: how many print jobs were queued for it.
 */
class PrintHandleResult(val jobCount: Int = 0)
