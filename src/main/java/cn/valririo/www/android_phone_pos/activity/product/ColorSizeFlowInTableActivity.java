package cn.valririo.www.android_phone_pos.activity.product;

/**
 * The purchase table in colour-size mode (the OCR ticket's JSON and picture, as the purchase table takes them): its
 * columns mapped to goods number, colour, size, quantity and price; confirm opens the colour-size flow-in
 * (ColorSizeFlowInActivity), which reads the mapped table.
 */
public class ColorSizeFlowInTableActivity extends FlowInTableActivity {
}
