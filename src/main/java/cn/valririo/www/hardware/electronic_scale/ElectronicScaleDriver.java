package cn.valririo.www.hardware.electronic_scale;

/**
 * The electronic scale attached to the till (RamStatic.electronicScale); null while none is attached.
 */
public class ElectronicScaleDriver {
}
