/*
 * Builds an appointment slip: a centred, emphasized title from the appointment menu string, then
 * each input line wrapped to the printer's maximum line length with a newline after every piece,
 * then blank lines; one copy is printed.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.android_phone_pos.valririo.R
import app.printer.BasePrinter
import app.printer.PrintLayout

class AppointmentPrintJob(private var lines: List<String>) : BasePrintJob() {

    override fun toPrintStrings(printer: BasePrinter): List<String> {
        this.printer = printer
        this.printUtil = PrintLayout(printer)
        val results = ArrayList<String>()
        results.addAll(
            printUtil.emphasizeCentered(
                getResourceString(R.string.menu_appointment) + printer.newlineText
            )
        )
        lines.forEach { line->
            val splits = printUtil.splitText(line,printer.maxLineLength)
            splits.forEach { part->
                results.add(part + printer.newlineText)
            }
        }
        // The two trailing newlines leave blank feed after the last wrapped line.
        results.add(printer.newlineText)
        results.add(printer.newlineText)
        return results
    }
    override fun getPrintTimes(): Int {
        return 1
    }
}
