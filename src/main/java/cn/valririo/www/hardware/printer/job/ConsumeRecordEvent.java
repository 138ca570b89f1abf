package cn.valririo.www.hardware.printer.job;

/** Asks for a consume record (posted on the bus). */
public class ConsumeRecordEvent {
    public static ConsumeRecordEvent create() {
        return new ConsumeRecordEvent();
    }
}
