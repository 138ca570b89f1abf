/*
 * Prepares a plain text template print job: toPrintStrings sets the printer and layout helper,
 * loads the type 10 client template, strips carriage returns, and returns whatever
 * createLineBuffer supplies.
 */
package cn.valririo.www.hardware.printer.oject

import app.printer.BasePrinter
import app.printer.PrintLayout

/**
 * 普通文本模板打印（客户端模板类型 10）
 */
class TextTemplatePrintJob : BasePrintJob() {

    /** 模板内容 */
    private var template: String? = null

    /**
     * 加载客户端自定义模板，存在时启用高级模式
     */
    private fun loadTemplate() {
        // An empty or missing template leaves both template and isAdvancedMode as they were, so a
        // template loaded by an earlier call is kept.
        val clientTemplate = getClientPrintTemplateJson(10)

        if (clientTemplate.isNullOrEmpty()) {
            return
        }

        template = clientTemplate
        isAdvancedMode = true
    }

    override fun toPrintStrings(printer: BasePrinter?): List<String> {
        this.printer = printer
        this.printUtil = PrintLayout(printer)

        val result = ArrayList<String>()
        loadTemplate()

        // Stays null when no client template of type 10 was ever loaded.
        template = template?.replace("\r", "")

        result.addAll(createLineBuffer())

        return result
    }

    /**
     * 打印行缓冲，当前为空列表
     */
    private fun createLineBuffer(): ArrayList<String> = arrayListOf()
}
