package cn.valririo.www.android_phone_pos.activity.main;

/**
 * The main screen's page helper. MainActivity holds a field of this type but calls nothing on it,
 * so the class has no members yet.
 */
class MainPageHelper {
}
