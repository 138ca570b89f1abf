package cn.valririo.www.android_phone_pos.activity.checkout;

import cn.valririo.www.android_phone_pos.activity.main.AppointmentActivity;

/**
 * The cart screen's appointment commit in appointment mode (ActivityLauncher.startBakeAppointmentAdd):
 * the sale's appointment form. The cart screen reads no answer from it (it has no request 287 branch).
 */
public class BakeAppointmentAddActivity extends AppointmentActivity {
}
