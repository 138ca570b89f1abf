/*
 * Binds one product-form layout, whose root is a LinearLayout, to typed references for 79 of its
 * descendant views: check boxes, FormEditText inputs, text and image views, a PredicateLayout,
 * plain dividers and row containers. Control enters through bind, which looks each view up by
 * resource ID in declaration order and stops at the first one it cannot find. When all are found,
 * bind hands them to the private constructor, which only copies them into final fields. Callers
 * then read the public fields directly and reach the root through getRoot. Nothing is stored
 * elsewhere.
 */
package cn.valririo.www.android_phone_pos.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.android_phone_pos.valririo.R;
import cn.valririo.www.view.PredicateLayout;

import com.andreabaccega.widget.FormEditText;

/**
 * Holds one reference per required view, plus the root. All of them are final, so an instance
 * stays tied to the view tree it was bound from. The ViewBinding interface asks only for getRoot;
 * everything else here is reached through the public fields.
 */
public final class FragmentProductAddExtMsgBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, so callers get the root as a LinearLayout without
   * casting. bind casts the View it receives to this type, so a root of any other class fails
   * there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field name is its layout ID with the underscores dropped and the next letter upper-cased.
   * Here add_tag_ll becomes addTagLl, and attribute_1_dv becomes attribute1Dv. Renaming an ID in
   * the layout therefore changes the matching field name, and every use of the old name has to
   * change with it.
   */
  @NonNull
  public final LinearLayout addTagLl;

  /**
   * Typed as plain View, so callers get only View methods, such as setVisibility, unless they
   * cast. The same holds for every field ending in Dv or Divider and for scanDv.
   */
  @NonNull
  public final View attribute1Dv;

  /**
   * FormEditText comes from the com.andreabaccega.widget library and is a subclass of EditText.
   * Fields ending in Et hold this type, so the matching layout element has to be that class or a
   * subclass of it, or the assignment in bind fails.
   */
  @NonNull
  public final FormEditText attribute1Et;

  @NonNull
  public final LinearLayout attribute1Ll;

  /**
   * This row and barcodeScaleLl are separate fields bound from separate IDs. Hiding one leaves the
   * other's own visibility unchanged.
   */
  @NonNull
  public final LinearLayout barcodeScaleAndPluLl;

  /**
   * Check boxes in this class use two naming patterns, a cb prefix as in cbWeigh or a Cb suffix as
   * in barcodeScaleCb. Both come straight from the IDs, and the type of the field is what tells
   * you it is a CheckBox.
   */
  @NonNull
  public final CheckBox barcodeScaleCb;

  @NonNull
  public final View barcodeScaleDv;

  /**
   * Unlike most labels here, which end in Tv, this TextView ends in Label because its ID is
   * barcode_scale_label. The suffix alone does not tell you the type.
   */
  @NonNull
  public final TextView barcodeScaleLabel;

  @NonNull
  public final LinearLayout barcodeScaleLl;

  @NonNull
  public final View brandDivider;

  @NonNull
  public final LinearLayout brandLl;

  @NonNull
  public final TextView brandTv;

  /**
   * Bound from R.id.cb_fixedProduct. That ID mixes an underscore with camel case, and the field
   * name keeps the inner capital. The other cb_ check boxes and the _ll rows, such as
   * fixedProduct_ll, follow the same pattern.
   */
  @NonNull
  public final CheckBox cbFixedProduct;

  @NonNull
  public final CheckBox cbGiftProduct;

  @NonNull
  public final CheckBox cbHideInPos;

  @NonNull
  public final CheckBox cbHideInSelfServiceKiosk;

  @NonNull
  public final CheckBox cbNeedWeighing;

  @NonNull
  public final CheckBox cbNoStock;

  @NonNull
  public final CheckBox cbPriceNow;

  @NonNull
  public final CheckBox cbWeigh;

  /**
   * An input field bound from R.id.code_et. It has no wrapping row field of its own in this class.
   */
  @NonNull
  public final FormEditText codeEt;

  @NonNull
  public final View countTypeDv;

  /**
   * Bound from R.id.countTypeLl. That ID is already camel case, so the field name is identical to
   * it. The same holds for countTypeTv, customerDiscountCb, extMsgCb, labelPrintCb, labelPrintTv,
   * scanDv and unitDownArrowIv.
   */
  @NonNull
  public final LinearLayout countTypeLl;

  @NonNull
  public final TextView countTypeTv;

  /**
   * Its ID is camel case while the neighbouring customerDiscountTv comes from the snake-case
   * customer_discount_tv. When you search the layout for these views, use the exact ID spelling
   * each field maps to.
   */
  @NonNull
  public final CheckBox customerDiscountCb;

  @NonNull
  public final TextView customerDiscountTv;

  @NonNull
  public final FormEditText customerPriceEt;

  /**
   * A LinearLayout, even though its ID customer_price_et_ll contains et. The Java type comes from
   * the element in the layout, not from its name.
   */
  @NonNull
  public final LinearLayout customerPriceEtLl;

  @NonNull
  public final FormEditText descriptionEt;

  @NonNull
  public final CheckBox enableSnCb;

  @NonNull
  public final LinearLayout enableSnLl;

  @NonNull
  public final View extBarcodeDv;

  @NonNull
  public final LinearLayout extBarcodeLl;

  @NonNull
  public final PredicateLayout extBarcodePl;

  @NonNull
  public final TextView extBarcodeTv;

  /**
   * The only check box whose ID is camel case and ends in Cb without a row field that shares its
   * stem. The related row is extMsgLl, which is bound from the snake-case ext_msg_ll.
   */
  @NonNull
  public final CheckBox extMsgCb;

  @NonNull
  public final LinearLayout extMsgLl;

  @NonNull
  public final LinearLayout fixedProductLl;

  @NonNull
  public final LinearLayout giftProductLl;

  @NonNull
  public final LinearLayout hideInPosLl;

  @NonNull
  public final LinearLayout hideInSelfServiceKioskLl;

  /**
   * industryFoodExtSettingLl and industryFoodSettingLl are separate LinearLayouts with distinct
   * IDs. Neither field holds the other, and nested rows are not modelled beyond these flat
   * references.
   */
  @NonNull
  public final LinearLayout industryFoodExtSettingLl;

  @NonNull
  public final LinearLayout industryFoodSettingLl;

  @NonNull
  public final LinearLayout kitchenPrinterItemLl;

  @NonNull
  public final LinearLayout kitchenPrinterLl;

  @NonNull
  public final TextView kitchenPrinterTv;

  /**
   * Pairs with labelPrintTv, and both come from camel-case IDs. As with every field here, this
   * binding does not link the two in any way: any interaction between them is set up by whoever
   * uses this binding.
   */
  @NonNull
  public final CheckBox labelPrintCb;

  @NonNull
  public final TextView labelPrintTv;

  @NonNull
  public final FormEditText materialEt;

  @NonNull
  public final LinearLayout needWeighingLl;

  @NonNull
  public final LinearLayout noStockLl;

  @NonNull
  public final FormEditText originalPlaceEt;

  @NonNull
  public final FormEditText performStandardEt;

  /**
   * A plain View next to pluCodeLl, with no further type. Callers can only show, hide or size it
   * without a cast.
   */
  @NonNull
  public final View pluCodeDv;

  @NonNull
  public final LinearLayout pluCodeLl;

  @NonNull
  public final LinearLayout priceNowLl;

  @NonNull
  public final LinearLayout productAttributeForClothingLl;

  @NonNull
  public final LinearLayout productTagLl;

  @NonNull
  public final View productTypeDv;

  /**
   * A plain ImageView. By contrast, productionDateClearIv is declared with the narrower
   * AppCompatImageView type.
   */
  @NonNull
  public final ImageView productTypeIv;

  @NonNull
  public final LinearLayout productTypeLl;

  @NonNull
  public final TextView productTypeTv;

  /**
   * Declared as AppCompatImageView, so the view found under production_date_clear_iv must be an
   * AppCompatImageView or a subclass of it. A plain ImageView with that ID would fail the
   * assignment in bind.
   */
  @NonNull
  public final AppCompatImageView productionDateClearIv;

  @NonNull
  public final TextView productionDateTv;

  @NonNull
  public final LinearLayout productionLl;

  /**
   * Bound from the camel-case ID R.id.scanDv. It is a plain View like the other dividers, even
   * though its name has no underscore.
   */
  @NonNull
  public final View scanDv;

  @NonNull
  public final FormEditText shelfLifeEt;

  /**
   * Bound from R.id.stc_et. The name is used as it stands, and the field is an input of type
   * FormEditText.
   */
  @NonNull
  public final FormEditText stcEt;

  @NonNull
  public final View stockPositionDivider;

  @NonNull
  public final FormEditText stockPositionEt;

  @NonNull
  public final LinearLayout stockPositionLl;

  /**
   * An ImageView that sits beside stockPositionEt and stockPositionLl. These three fields,
   * together with stockPositionDivider, all come from separate IDs.
   */
  @NonNull
  public final ImageView stockPositionScanIv;

  @NonNull
  public final LinearLayout supplierLl;

  @NonNull
  public final TextView supplierTv;

  @NonNull
  public final LinearLayout tasteGroupItemLl;

  @NonNull
  public final LinearLayout tasteGroupLl;

  @NonNull
  public final TextView tasteGroupTv;

  @NonNull
  public final ImageView unitDownArrowIv;

  /**
   * The last field, declared in the same order as the lookups in bind and the constructor
   * parameters. Keeping the three orders aligned makes additions easier to check by eye.
   */
  @NonNull
  public final LinearLayout weighLl;

  private FragmentProductAddExtMsgBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addTagLl, @NonNull View attribute1Dv, @NonNull FormEditText attribute1Et,
      @NonNull LinearLayout attribute1Ll, @NonNull LinearLayout barcodeScaleAndPluLl,
      @NonNull CheckBox barcodeScaleCb, @NonNull View barcodeScaleDv,
      @NonNull TextView barcodeScaleLabel, @NonNull LinearLayout barcodeScaleLl,
      @NonNull View brandDivider, @NonNull LinearLayout brandLl, @NonNull TextView brandTv,
      @NonNull CheckBox cbFixedProduct, @NonNull CheckBox cbGiftProduct,
      @NonNull CheckBox cbHideInPos, @NonNull CheckBox cbHideInSelfServiceKiosk,
      @NonNull CheckBox cbNeedWeighing, @NonNull CheckBox cbNoStock,
      @NonNull CheckBox cbPriceNow, @NonNull CheckBox cbWeigh, @NonNull FormEditText codeEt,
      @NonNull View countTypeDv, @NonNull LinearLayout countTypeLl, @NonNull TextView countTypeTv,
      @NonNull CheckBox customerDiscountCb, @NonNull TextView customerDiscountTv,
      @NonNull FormEditText customerPriceEt, @NonNull LinearLayout customerPriceEtLl,
      @NonNull FormEditText descriptionEt, @NonNull CheckBox enableSnCb,
      @NonNull LinearLayout enableSnLl, @NonNull View extBarcodeDv,
      @NonNull LinearLayout extBarcodeLl, @NonNull PredicateLayout extBarcodePl,
      @NonNull TextView extBarcodeTv, @NonNull CheckBox extMsgCb, @NonNull LinearLayout extMsgLl,
      @NonNull LinearLayout fixedProductLl, @NonNull LinearLayout giftProductLl,
      @NonNull LinearLayout hideInPosLl, @NonNull LinearLayout hideInSelfServiceKioskLl,
      @NonNull LinearLayout industryFoodExtSettingLl,
      @NonNull LinearLayout industryFoodSettingLl,
      @NonNull LinearLayout kitchenPrinterItemLl, @NonNull LinearLayout kitchenPrinterLl,
      @NonNull TextView kitchenPrinterTv, @NonNull CheckBox labelPrintCb,
      @NonNull TextView labelPrintTv, @NonNull FormEditText materialEt,
      @NonNull LinearLayout needWeighingLl, @NonNull LinearLayout noStockLl,
      @NonNull FormEditText originalPlaceEt, @NonNull FormEditText performStandardEt,
      @NonNull View pluCodeDv, @NonNull LinearLayout pluCodeLl, @NonNull LinearLayout priceNowLl,
      @NonNull LinearLayout productAttributeForClothingLl, @NonNull LinearLayout productTagLl,
      @NonNull View productTypeDv, @NonNull ImageView productTypeIv,
      @NonNull LinearLayout productTypeLl, @NonNull TextView productTypeTv,
      @NonNull AppCompatImageView productionDateClearIv, @NonNull TextView productionDateTv,
      @NonNull LinearLayout productionLl, @NonNull View scanDv,
      @NonNull FormEditText shelfLifeEt, @NonNull FormEditText stcEt,
      @NonNull View stockPositionDivider, @NonNull FormEditText stockPositionEt,
      @NonNull LinearLayout stockPositionLl, @NonNull ImageView stockPositionScanIv,
      @NonNull LinearLayout supplierLl, @NonNull TextView supplierTv,
      @NonNull LinearLayout tasteGroupItemLl, @NonNull LinearLayout tasteGroupLl,
      @NonNull TextView tasteGroupTv, @NonNull ImageView unitDownArrowIv,
      @NonNull LinearLayout weighLl) {
    // The root is stored separately from the 79 child views and is reached only through getRoot.
    this.rootView = rootView;
    // Each parameter goes into the field of the same name. Many parameters share a type, such as
    // LinearLayout, CheckBox or View, so swapping two arguments in the call from bind would still
    // compile but would bind the wrong views.
    this.addTagLl = addTagLl;
    this.attribute1Dv = attribute1Dv;
    this.attribute1Et = attribute1Et;
    this.attribute1Ll = attribute1Ll;
    this.barcodeScaleAndPluLl = barcodeScaleAndPluLl;
    this.barcodeScaleCb = barcodeScaleCb;
    this.barcodeScaleDv = barcodeScaleDv;
    this.barcodeScaleLabel = barcodeScaleLabel;
    this.barcodeScaleLl = barcodeScaleLl;
    this.brandDivider = brandDivider;
    this.brandLl = brandLl;
    this.brandTv = brandTv;
    this.cbFixedProduct = cbFixedProduct;
    this.cbGiftProduct = cbGiftProduct;
    this.cbHideInPos = cbHideInPos;
    this.cbHideInSelfServiceKiosk = cbHideInSelfServiceKiosk;
    this.cbNeedWeighing = cbNeedWeighing;
    this.cbNoStock = cbNoStock;
    this.cbPriceNow = cbPriceNow;
    this.cbWeigh = cbWeigh;
    this.codeEt = codeEt;
    this.countTypeDv = countTypeDv;
    this.countTypeLl = countTypeLl;
    this.countTypeTv = countTypeTv;
    this.customerDiscountCb = customerDiscountCb;
    this.customerDiscountTv = customerDiscountTv;
    this.customerPriceEt = customerPriceEt;
    this.customerPriceEtLl = customerPriceEtLl;
    this.descriptionEt = descriptionEt;
    this.enableSnCb = enableSnCb;
    this.enableSnLl = enableSnLl;
    this.extBarcodeDv = extBarcodeDv;
    this.extBarcodeLl = extBarcodeLl;
    this.extBarcodePl = extBarcodePl;
    this.extBarcodeTv = extBarcodeTv;
    this.extMsgCb = extMsgCb;
    this.extMsgLl = extMsgLl;
    this.fixedProductLl = fixedProductLl;
    this.giftProductLl = giftProductLl;
    this.hideInPosLl = hideInPosLl;
    this.hideInSelfServiceKioskLl = hideInSelfServiceKioskLl;
    this.industryFoodExtSettingLl = industryFoodExtSettingLl;
    this.industryFoodSettingLl = industryFoodSettingLl;
    this.kitchenPrinterItemLl = kitchenPrinterItemLl;
    this.kitchenPrinterLl = kitchenPrinterLl;
    this.kitchenPrinterTv = kitchenPrinterTv;
    this.labelPrintCb = labelPrintCb;
    this.labelPrintTv = labelPrintTv;
    this.materialEt = materialEt;
    this.needWeighingLl = needWeighingLl;
    this.noStockLl = noStockLl;
    this.originalPlaceEt = originalPlaceEt;
    this.performStandardEt = performStandardEt;
    this.pluCodeDv = pluCodeDv;
    this.pluCodeLl = pluCodeLl;
    this.priceNowLl = priceNowLl;
    this.productAttributeForClothingLl = productAttributeForClothingLl;
    this.productTagLl = productTagLl;
    this.productTypeDv = productTypeDv;
    this.productTypeIv = productTypeIv;
    this.productTypeLl = productTypeLl;
    this.productTypeTv = productTypeTv;
    this.productionDateClearIv = productionDateClearIv;
    this.productionDateTv = productionDateTv;
    this.productionLl = productionLl;
    this.scanDv = scanDv;
    this.shelfLifeEt = shelfLifeEt;
    this.stcEt = stcEt;
    this.stockPositionDivider = stockPositionDivider;
    this.stockPositionEt = stockPositionEt;
    this.stockPositionLl = stockPositionLl;
    this.stockPositionScanIv = stockPositionScanIv;
    this.supplierLl = supplierLl;
    this.supplierTv = supplierTv;
    this.tasteGroupItemLl = tasteGroupItemLl;
    this.tasteGroupLl = tasteGroupLl;
    this.tasteGroupTv = tasteGroupTv;
    this.unitDownArrowIv = unitDownArrowIv;
    this.weighLl = weighLl;
  }

  /**
   * The return type is narrowed from View to LinearLayout, which is allowed because Java return
   * types are covariant. Callers using this class directly avoid a cast, while callers holding a
   * plain ViewBinding still see a View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root instance on every call, the one passed to bind, so layout parameters
    // or listeners set on it act on the live tree.
    return rootView;
  }

  /**
   * Resolves every required child of rootView and returns a binding, or throws if any of them is
   * absent. The lookups run in the same order as the fields are declared. If several IDs are
   * missing, only the first in that order is reported, so a fixed layout can then fail on the next
   * missing one.
   */
  @NonNull
  public static FragmentProductAddExtMsgBinding bind(@NonNull View rootView) {
    // The first required child that cannot be found stops the lookup and is reported by its ID.
    int id;
    // A labeled block: each break missingId jumps past the return to the throw below. The label
    // and the later local variable missingId share a name, but Java keeps labels and variables in
    // separate namespaces, so they do not clash.
    missingId: {
      // id is overwritten before each lookup. At a break it still holds the ID that was just
      // searched for, which is why the assignment comes before the call rather than inside it.
      id = R.id.add_tag_ll;
      // findChildViewById returns null when rootView is not a ViewGroup. Otherwise it searches the
      // children of rootView and their descendants, not rootView itself. The result is assigned to
      // the declared type, so a view of another class under this ID throws ClassCastException
      // here, not a missing-view error.
      LinearLayout addTagLl = ViewBindings.findChildViewById(rootView, id);
      // Any null ends binding at once. Worked case: if add_tag_ll is present but attribute_1_dv is
      // not, the break at that second check leaves id equal to R.id.attribute_1_dv, and the error
      // names that ID.
      if (addTagLl == null) {
        break missingId;
      }

      id = R.id.attribute_1_dv;
      View attribute1Dv = ViewBindings.findChildViewById(rootView, id);
      if (attribute1Dv == null) {
        break missingId;
      }

      id = R.id.attribute_1_et;
      FormEditText attribute1Et = ViewBindings.findChildViewById(rootView, id);
      if (attribute1Et == null) {
        break missingId;
      }

      id = R.id.attribute_1_ll;
      LinearLayout attribute1Ll = ViewBindings.findChildViewById(rootView, id);
      if (attribute1Ll == null) {
        break missingId;
      }

      id = R.id.barcode_scale_and_plu_ll;
      LinearLayout barcodeScaleAndPluLl = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScaleAndPluLl == null) {
        break missingId;
      }

      id = R.id.barcode_scale_cb;
      CheckBox barcodeScaleCb = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScaleCb == null) {
        break missingId;
      }

      id = R.id.barcode_scale_dv;
      View barcodeScaleDv = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScaleDv == null) {
        break missingId;
      }

      id = R.id.barcode_scale_label;
      TextView barcodeScaleLabel = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScaleLabel == null) {
        break missingId;
      }

      id = R.id.barcode_scale_ll;
      LinearLayout barcodeScaleLl = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScaleLl == null) {
        break missingId;
      }

      id = R.id.brand_divider;
      View brandDivider = ViewBindings.findChildViewById(rootView, id);
      if (brandDivider == null) {
        break missingId;
      }

      id = R.id.brand_ll;
      LinearLayout brandLl = ViewBindings.findChildViewById(rootView, id);
      if (brandLl == null) {
        break missingId;
      }

      id = R.id.brand_tv;
      TextView brandTv = ViewBindings.findChildViewById(rootView, id);
      if (brandTv == null) {
        break missingId;
      }

      // Lookups for the check boxes use IDs with mixed case, such as cb_fixedProduct. A layout
      // that spells the ID differently, for example cb_fixedproduct, produces a different R.id
      // entry and so is not found here.
      id = R.id.cb_fixedProduct;
      CheckBox cbFixedProduct = ViewBindings.findChildViewById(rootView, id);
      if (cbFixedProduct == null) {
        break missingId;
      }

      id = R.id.cb_giftProduct;
      CheckBox cbGiftProduct = ViewBindings.findChildViewById(rootView, id);
      if (cbGiftProduct == null) {
        break missingId;
      }

      id = R.id.cb_hideInPos;
      CheckBox cbHideInPos = ViewBindings.findChildViewById(rootView, id);
      if (cbHideInPos == null) {
        break missingId;
      }

      id = R.id.cb_hideInSelfServiceKiosk;
      CheckBox cbHideInSelfServiceKiosk = ViewBindings.findChildViewById(rootView, id);
      if (cbHideInSelfServiceKiosk == null) {
        break missingId;
      }

      id = R.id.cb_needWeighing;
      CheckBox cbNeedWeighing = ViewBindings.findChildViewById(rootView, id);
      if (cbNeedWeighing == null) {
        break missingId;
      }

      id = R.id.cb_noStock;
      CheckBox cbNoStock = ViewBindings.findChildViewById(rootView, id);
      if (cbNoStock == null) {
        break missingId;
      }

      id = R.id.cb_priceNow;
      CheckBox cbPriceNow = ViewBindings.findChildViewById(rootView, id);
      if (cbPriceNow == null) {
        break missingId;
      }

      id = R.id.cb_weigh;
      CheckBox cbWeigh = ViewBindings.findChildViewById(rootView, id);
      if (cbWeigh == null) {
        break missingId;
      }

      id = R.id.code_et;
      FormEditText codeEt = ViewBindings.findChildViewById(rootView, id);
      if (codeEt == null) {
        break missingId;
      }

      id = R.id.count_type_dv;
      View countTypeDv = ViewBindings.findChildViewById(rootView, id);
      if (countTypeDv == null) {
        break missingId;
      }

      // Camel-case IDs such as countTypeLl are looked up exactly like the snake-case ones. The
      // lookup is by the integer in R.id, so spelling only matters where that constant is
      // declared.
      id = R.id.countTypeLl;
      LinearLayout countTypeLl = ViewBindings.findChildViewById(rootView, id);
      if (countTypeLl == null) {
        break missingId;
      }

      id = R.id.countTypeTv;
      TextView countTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (countTypeTv == null) {
        break missingId;
      }

      // This ID and extMsgCb, labelPrintCb and labelPrintTv are camel case. The failure message
      // repeats the ID as declared, which helps when searching the layout.
      id = R.id.customerDiscountCb;
      CheckBox customerDiscountCb = ViewBindings.findChildViewById(rootView, id);
      if (customerDiscountCb == null) {
        break missingId;
      }

      id = R.id.customer_discount_tv;
      TextView customerDiscountTv = ViewBindings.findChildViewById(rootView, id);
      if (customerDiscountTv == null) {
        break missingId;
      }

      id = R.id.customer_price_et;
      FormEditText customerPriceEt = ViewBindings.findChildViewById(rootView, id);
      if (customerPriceEt == null) {
        break missingId;
      }

      id = R.id.customer_price_et_ll;
      LinearLayout customerPriceEtLl = ViewBindings.findChildViewById(rootView, id);
      if (customerPriceEtLl == null) {
        break missingId;
      }

      id = R.id.description_et;
      FormEditText descriptionEt = ViewBindings.findChildViewById(rootView, id);
      if (descriptionEt == null) {
        break missingId;
      }

      id = R.id.enable_sn_cb;
      CheckBox enableSnCb = ViewBindings.findChildViewById(rootView, id);
      if (enableSnCb == null) {
        break missingId;
      }

      id = R.id.enable_sn_ll;
      LinearLayout enableSnLl = ViewBindings.findChildViewById(rootView, id);
      if (enableSnLl == null) {
        break missingId;
      }

      id = R.id.ext_barcode_dv;
      View extBarcodeDv = ViewBindings.findChildViewById(rootView, id);
      if (extBarcodeDv == null) {
        break missingId;
      }

      id = R.id.ext_barcode_ll;
      LinearLayout extBarcodeLl = ViewBindings.findChildViewById(rootView, id);
      if (extBarcodeLl == null) {
        break missingId;
      }

      // The result is assigned to PredicateLayout, so the element with ID ext_barcode_pl must be
      // that class or a subclass of it. Otherwise the assignment throws before the null check
      // runs.
      id = R.id.ext_barcode_pl;
      PredicateLayout extBarcodePl = ViewBindings.findChildViewById(rootView, id);
      if (extBarcodePl == null) {
        break missingId;
      }

      id = R.id.ext_barcode_tv;
      TextView extBarcodeTv = ViewBindings.findChildViewById(rootView, id);
      if (extBarcodeTv == null) {
        break missingId;
      }

      id = R.id.extMsgCb;
      CheckBox extMsgCb = ViewBindings.findChildViewById(rootView, id);
      if (extMsgCb == null) {
        break missingId;
      }

      id = R.id.ext_msg_ll;
      LinearLayout extMsgLl = ViewBindings.findChildViewById(rootView, id);
      if (extMsgLl == null) {
        break missingId;
      }

      id = R.id.fixedProduct_ll;
      LinearLayout fixedProductLl = ViewBindings.findChildViewById(rootView, id);
      if (fixedProductLl == null) {
        break missingId;
      }

      id = R.id.giftProduct_ll;
      LinearLayout giftProductLl = ViewBindings.findChildViewById(rootView, id);
      if (giftProductLl == null) {
        break missingId;
      }

      id = R.id.hideInPos_ll;
      LinearLayout hideInPosLl = ViewBindings.findChildViewById(rootView, id);
      if (hideInPosLl == null) {
        break missingId;
      }

      id = R.id.hideInSelfServiceKiosk_ll;
      LinearLayout hideInSelfServiceKioskLl = ViewBindings.findChildViewById(rootView, id);
      if (hideInSelfServiceKioskLl == null) {
        break missingId;
      }

      id = R.id.industry_food_ext_setting_ll;
      LinearLayout industryFoodExtSettingLl = ViewBindings.findChildViewById(rootView, id);
      if (industryFoodExtSettingLl == null) {
        break missingId;
      }

      id = R.id.industry_food_setting_ll;
      LinearLayout industryFoodSettingLl = ViewBindings.findChildViewById(rootView, id);
      if (industryFoodSettingLl == null) {
        break missingId;
      }

      id = R.id.kitchen_printer_item_ll;
      LinearLayout kitchenPrinterItemLl = ViewBindings.findChildViewById(rootView, id);
      if (kitchenPrinterItemLl == null) {
        break missingId;
      }

      id = R.id.kitchen_printer_ll;
      LinearLayout kitchenPrinterLl = ViewBindings.findChildViewById(rootView, id);
      if (kitchenPrinterLl == null) {
        break missingId;
      }

      id = R.id.kitchen_printer_tv;
      TextView kitchenPrinterTv = ViewBindings.findChildViewById(rootView, id);
      if (kitchenPrinterTv == null) {
        break missingId;
      }

      id = R.id.labelPrintCb;
      CheckBox labelPrintCb = ViewBindings.findChildViewById(rootView, id);
      if (labelPrintCb == null) {
        break missingId;
      }

      id = R.id.labelPrintTv;
      TextView labelPrintTv = ViewBindings.findChildViewById(rootView, id);
      if (labelPrintTv == null) {
        break missingId;
      }

      id = R.id.material_et;
      FormEditText materialEt = ViewBindings.findChildViewById(rootView, id);
      if (materialEt == null) {
        break missingId;
      }

      id = R.id.needWeighing_ll;
      LinearLayout needWeighingLl = ViewBindings.findChildViewById(rootView, id);
      if (needWeighingLl == null) {
        break missingId;
      }

      id = R.id.noStock_ll;
      LinearLayout noStockLl = ViewBindings.findChildViewById(rootView, id);
      if (noStockLl == null) {
        break missingId;
      }

      id = R.id.original_place_et;
      FormEditText originalPlaceEt = ViewBindings.findChildViewById(rootView, id);
      if (originalPlaceEt == null) {
        break missingId;
      }

      id = R.id.perform_standard_et;
      FormEditText performStandardEt = ViewBindings.findChildViewById(rootView, id);
      if (performStandardEt == null) {
        break missingId;
      }

      id = R.id.plu_code_dv;
      View pluCodeDv = ViewBindings.findChildViewById(rootView, id);
      if (pluCodeDv == null) {
        break missingId;
      }

      id = R.id.plu_code_ll;
      LinearLayout pluCodeLl = ViewBindings.findChildViewById(rootView, id);
      if (pluCodeLl == null) {
        break missingId;
      }

      id = R.id.priceNow_ll;
      LinearLayout priceNowLl = ViewBindings.findChildViewById(rootView, id);
      if (priceNowLl == null) {
        break missingId;
      }

      id = R.id.product_attribute_for_clothing_ll;
      LinearLayout productAttributeForClothingLl = ViewBindings.findChildViewById(rootView, id);
      if (productAttributeForClothingLl == null) {
        break missingId;
      }

      id = R.id.product_tag_ll;
      LinearLayout productTagLl = ViewBindings.findChildViewById(rootView, id);
      if (productTagLl == null) {
        break missingId;
      }

      id = R.id.product_type_dv;
      View productTypeDv = ViewBindings.findChildViewById(rootView, id);
      if (productTypeDv == null) {
        break missingId;
      }

      id = R.id.product_type_iv;
      ImageView productTypeIv = ViewBindings.findChildViewById(rootView, id);
      if (productTypeIv == null) {
        break missingId;
      }

      id = R.id.product_type_ll;
      LinearLayout productTypeLl = ViewBindings.findChildViewById(rootView, id);
      if (productTypeLl == null) {
        break missingId;
      }

      id = R.id.product_type_tv;
      TextView productTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (productTypeTv == null) {
        break missingId;
      }

      // The result must be an AppCompatImageView or a subclass of it. A type mismatch here
      // surfaces as a ClassCastException, not as the missing-view NullPointerException at the end.
      id = R.id.production_date_clear_iv;
      AppCompatImageView productionDateClearIv = ViewBindings.findChildViewById(rootView, id);
      if (productionDateClearIv == null) {
        break missingId;
      }

      id = R.id.production_date_tv;
      TextView productionDateTv = ViewBindings.findChildViewById(rootView, id);
      if (productionDateTv == null) {
        break missingId;
      }

      id = R.id.production_ll;
      LinearLayout productionLl = ViewBindings.findChildViewById(rootView, id);
      if (productionLl == null) {
        break missingId;
      }

      id = R.id.scanDv;
      View scanDv = ViewBindings.findChildViewById(rootView, id);
      if (scanDv == null) {
        break missingId;
      }

      id = R.id.shelf_life_et;
      FormEditText shelfLifeEt = ViewBindings.findChildViewById(rootView, id);
      if (shelfLifeEt == null) {
        break missingId;
      }

      id = R.id.stc_et;
      FormEditText stcEt = ViewBindings.findChildViewById(rootView, id);
      if (stcEt == null) {
        break missingId;
      }

      id = R.id.stock_position_divider;
      View stockPositionDivider = ViewBindings.findChildViewById(rootView, id);
      if (stockPositionDivider == null) {
        break missingId;
      }

      id = R.id.stock_position_et;
      FormEditText stockPositionEt = ViewBindings.findChildViewById(rootView, id);
      if (stockPositionEt == null) {
        break missingId;
      }

      id = R.id.stock_position_ll;
      LinearLayout stockPositionLl = ViewBindings.findChildViewById(rootView, id);
      if (stockPositionLl == null) {
        break missingId;
      }

      id = R.id.stock_position_scan_iv;
      ImageView stockPositionScanIv = ViewBindings.findChildViewById(rootView, id);
      if (stockPositionScanIv == null) {
        break missingId;
      }

      id = R.id.supplier_ll;
      LinearLayout supplierLl = ViewBindings.findChildViewById(rootView, id);
      if (supplierLl == null) {
        break missingId;
      }

      id = R.id.supplier_tv;
      TextView supplierTv = ViewBindings.findChildViewById(rootView, id);
      if (supplierTv == null) {
        break missingId;
      }

      id = R.id.taste_group_item_ll;
      LinearLayout tasteGroupItemLl = ViewBindings.findChildViewById(rootView, id);
      if (tasteGroupItemLl == null) {
        break missingId;
      }

      id = R.id.taste_group_ll;
      LinearLayout tasteGroupLl = ViewBindings.findChildViewById(rootView, id);
      if (tasteGroupLl == null) {
        break missingId;
      }

      id = R.id.taste_group_tv;
      TextView tasteGroupTv = ViewBindings.findChildViewById(rootView, id);
      if (tasteGroupTv == null) {
        break missingId;
      }

      id = R.id.unitDownArrowIv;
      ImageView unitDownArrowIv = ViewBindings.findChildViewById(rootView, id);
      if (unitDownArrowIv == null) {
        break missingId;
      }

      // The last required view. Once this check passes, control falls through to the return and
      // the throw below is skipped.
      id = R.id.weigh_ll;
      LinearLayout weighLl = ViewBindings.findChildViewById(rootView, id);
      if (weighLl == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all 79 children were found. A root of another
      // type therefore fails only when the layout already contains every ID. The argument order
      // must match the constructor's parameter order exactly.
      return new FragmentProductAddExtMsgBinding((LinearLayout) rootView, addTagLl, attribute1Dv,
          attribute1Et, attribute1Ll, barcodeScaleAndPluLl, barcodeScaleCb, barcodeScaleDv,
          barcodeScaleLabel, barcodeScaleLl, brandDivider, brandLl, brandTv, cbFixedProduct,
          cbGiftProduct, cbHideInPos, cbHideInSelfServiceKiosk, cbNeedWeighing, cbNoStock,
          cbPriceNow, cbWeigh, codeEt, countTypeDv, countTypeLl, countTypeTv, customerDiscountCb,
          customerDiscountTv, customerPriceEt, customerPriceEtLl, descriptionEt, enableSnCb,
          enableSnLl, extBarcodeDv, extBarcodeLl, extBarcodePl, extBarcodeTv, extMsgCb, extMsgLl,
          fixedProductLl, giftProductLl, hideInPosLl, hideInSelfServiceKioskLl,
          industryFoodExtSettingLl, industryFoodSettingLl, kitchenPrinterItemLl, kitchenPrinterLl,
          kitchenPrinterTv, labelPrintCb, labelPrintTv, materialEt, needWeighingLl, noStockLl,
          originalPlaceEt, performStandardEt, pluCodeDv, pluCodeLl, priceNowLl,
          productAttributeForClothingLl, productTagLl, productTypeDv, productTypeIv, productTypeLl,
          productTypeTv, productionDateClearIv, productionDateTv, productionLl, scanDv,
          shelfLifeEt, stcEt, stockPositionDivider, stockPositionEt, stockPositionLl,
          stockPositionScanIv, supplierLl, supplierTv, tasteGroupItemLl, tasteGroupLl, tasteGroupTv,
          unitDownArrowIv, weighLl);
    }
    // Reached only through a break. getResourceName turns the integer ID into its
    // package:type/entry form, so a missing weigh_ll is reported as the app package followed by
    // :id/weigh_ll.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as a NullPointerException carrying the resource name. Callers
    // that catch exceptions from bind should expect this type for an absent view and
    // ClassCastException for a view of the wrong class.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
