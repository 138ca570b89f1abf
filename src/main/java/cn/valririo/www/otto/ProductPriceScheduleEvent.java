package cn.valririo.www.otto;

/** The product price schedules changed: the main screen counts the ones in force again. */
public class ProductPriceScheduleEvent {
}
