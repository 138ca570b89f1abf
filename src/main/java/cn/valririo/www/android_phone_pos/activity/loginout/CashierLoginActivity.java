package cn.valririo.www.android_phone_pos.activity.loginout;

import cn.valririo.www.android_phone_pos.activity.buglyTest.TestLoginActivity;

/**
 * Cashier sign-in after a handover or a cashier logout (opened with from=1): the chain of
 * TestLoginActivity from the cashier step on, since the account stays signed in (the account
 * fields show only when it is not).
 */
public class CashierLoginActivity extends TestLoginActivity {
}
