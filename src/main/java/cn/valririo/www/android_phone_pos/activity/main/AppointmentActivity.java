package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.valririo.www.android_phone_pos.base.PopBaseActivity;
import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.mo.Appointment;

/**
 * The appointment of the sale in appointment mode (ActivityLauncher.startAppointment, request 287):
 * the "appointment" extra's customer, phone, time and remark, editable. OK answers result 1 with
 * the appointment as "APPOINTMENT", which the hang helper keeps as the sale's appointment; without a
 * customer (name or phone) or a time it is refused.
 */
public class AppointmentActivity extends PopBaseActivity {

    private Appointment appointment;
    private EditText nameEt;
    private EditText telEt;
    private EditText timeEt;
    private EditText remarkEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appointment = (Appointment) getIntent().getSerializableExtra("appointment");
        if (appointment == null) {
            appointment = new Appointment();
        }
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        nameEt = field(root, R.id.appointment_name_et, R.string.appointment_customer_name, appointment.getCustomerName());
        telEt = field(root, R.id.appointment_tel_et, R.string.appointment_customer_tel, appointment.getCustomerTel());
        timeEt = field(root, R.id.appointment_time_et, R.string.appointment_date, appointment.getBeginDateTime());
        remarkEt = field(root, R.id.appointment_remark_et, R.string.table_commit_remark, appointment.getRemarks());

        Button okBtn = new Button(this);
        okBtn.setId(R.id.appointment_ok_btn);
        okBtn.setText(R.string.table_commit_ok);
        okBtn.setOnClickListener(v -> commit());
        root.addView(okBtn);

        setContentView(root);
    }

    private EditText field(LinearLayout root, int id, int hint, String value) {
        EditText editText = new EditText(this);
        editText.setId(id);
        editText.setHint(hint);
        editText.setText(value);
        root.addView(editText);
        return editText;
    }

    private void commit() {
        // an appointment is saved with its customer and its time; a new one is the store's, with a uid for its ticket
        if (nameEt.getText().toString().trim().isEmpty() && telEt.getText().toString().trim().isEmpty()
                || timeEt.getText().toString().trim().isEmpty()) {
            showToast(R.string.appointment_customer_time_required);
            return;
        }
        if (appointment.getUid() == 0) {
            appointment.setUid(cn.valririo.www.util.CommonUtil.createUid());
            appointment.setUserId(app.common.RamStatic.loginAccount.getUserId());
        }
        appointment.setCustomerName(nameEt.getText().toString().trim());
        appointment.setCustomerTel(telEt.getText().toString().trim());
        appointment.setBeginDateTime(timeEt.getText().toString().trim());
        appointment.setRemarks(remarkEt.getText().toString().trim());
        setResult(1, new Intent().putExtra("APPOINTMENT", appointment));
        finish();
    }
}
