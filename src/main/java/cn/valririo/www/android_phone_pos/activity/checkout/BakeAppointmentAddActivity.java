package cn.valririo.www.android_phone_pos.activity.checkout;

import cn.valririo.www.android_phone_pos.activity.main.AppointmentActivity;

/**
 * The cart screen's appointment commit in appointment mode (ActivityLauncher.startBakeAppointmentAdd):
 * the sale's appointment form. The cart screen applies its answer (request 287) to the sale and goes on to the checkout.
 */
public class BakeAppointmentAddActivity extends AppointmentActivity {
}
