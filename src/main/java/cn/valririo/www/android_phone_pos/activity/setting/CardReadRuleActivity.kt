/*
 * Edits one card-read rule for a USB M1 card reader and stores it in PosSettings. Rule 0 is the
 * default rule, kept as separate PosSettings fields; numbered rules share one string, split by
 * RULE_SEPARATE into rules and by RULE_ITEM_SEPARATE into ten fields. onCreate reads ruleNum from
 * the intent, then initViews loads the option arrays, wires the listeners and fills the screen
 * through loadRuleData. Index choices and some text values come back through onActivityResult,
 * matched by request code and by the returned title string; number and symbol fields are edited in
 * local dialogs. saveRule validates the fields and writes them back, and both OK and test call it
 * before going on.
 */
package cn.valririo.www.android_phone_pos.activity.setting

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.android_phone_pos.base.BaseActivity
import cn.valririo.www.android_phone_pos.valririo.R
import cn.valririo.www.mo.M1Card
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.StringUtil
import app.navigation.ActivityLauncher as PopupNavigator
import app.hang.PosSettings
import device.reader.UsbCardReader
import me.grantland.widget.AutofitTextView

/**
 * Every row and button is routed to the single onClick below, so a new row needs both a listener
 * in initViews and a branch in onClick.
 */
class CardReadRuleActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * onActivityResult reads index choices under RC_SECTOR and text values under RC_RULE_NAME.
         */
        const val RC_SECTOR = 75
        const val RC_RULE_NAME = 348
        /**
         * A value of 0, which is also the default when the extra is missing, selects the default
         * rule; n of 1 or more selects the nth stored rule, counted from 1.
         */
        const val EXTRA_RULE_NUM = "ruleNum"
        const val KEY_TITLE = "title"
        const val KEY_RESULT = "result"
        /**
         * Matches the value of Activity.RESULT_OK (-1), and is set after each successful save or
         * delete.
         */
        const val ACTION_RESULT = -1

        // Separates the stored rules from each other
        const val RULE_SEPARATE = "##BBB##"
        // Separates the fields inside one stored rule
        const val RULE_ITEM_SEPARATE = "##AAA##"
    }

    /**
     * These are filled in initViews, and because they are lateinit, reading them before that
     * throws.
     */
    private lateinit var cardSectorArray: Array<String>
    private lateinit var cardBlockArray: Array<String>
    private lateinit var cardDataTypeArray: Array<String>
    private lateinit var cardKeyTypeArray: Array<String>

    /**
     * Sector and block are shown as raw numbers, while data type and key type are shown as the
     * entry at that index in their arrays.
     */
    private var sectorIndex = 0
    private var blockIndex = 0
    private var dataTypeIndex = 0
    private var keyTypeIndex = 0

    private var ruleNum = 0

    private fun initViews() {
        findViewById<AutofitTextView>(R.id.title_tv).setText(R.string.card_rule_rule)

        cardSectorArray = resources.getStringArray(R.array.card_sector)
        cardBlockArray = resources.getStringArray(R.array.card_block)
        cardDataTypeArray = resources.getStringArray(R.array.card_data_type)
        cardKeyTypeArray = resources.getStringArray(R.array.card_key_type)

        findViewById<LinearLayout>(R.id.card_rule_name_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.card_sector_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.card_block_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.card_data_type_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.card_key_type_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.password_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.card_number_start_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.card_number_end_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.start_symbol_ll).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.end_symbol_ll).setOnClickListener(this)
        findViewById<Button>(R.id.delete_btn).setOnClickListener(this)
        findViewById<Button>(R.id.ok_btn).setOnClickListener(this)
        findViewById<Button>(R.id.test_btn).setOnClickListener(this)

        // This must run after the arrays are loaded, because refreshValueViews looks up the
        // data-type and key-type arrays.
        loadRuleData()
    }

    /**
     * Falls back to loadDefaultRule when ruleNum is 0, when the store is blank, when it holds
     * fewer rules than ruleNum, or when the chosen rule is blank.
     */
    private fun loadRuleData() {
        val ruleData = PosSettings.getCardRuleNewData()
        if (ruleNum == 0) {
            // The default rule cannot be deleted, so its delete button is hidden.
            findViewById<Button>(R.id.delete_btn).visibility = View.GONE
        }

        if (ruleNum == 0) {
            loadDefaultRule()
        } else {
            if (ruleData.isNotBlank()) {
                // The stored string ends with a separator, so filtering empties drops the last
                // piece, e.g. "A##BBB##B##BBB##" gives ["A", "B"].
                val rulesList = ruleData.split(RULE_SEPARATE).filter { it.isNotEmpty() }
                if (rulesList.size < ruleNum) {
                    loadDefaultRule()
                } else {
                    // ruleNum counts from 1, so rule 2 is at list index 1.
                    val ruleDataStr = rulesList[ruleNum - 1]
                    if (ruleDataStr.isBlank()) {
                        loadDefaultRule()
                    } else {
                        findViewById<TextView>(R.id.card_rule_name_tv).text = getString(R.string.card_rule_name_new) + ruleNum
                        // A field that is missing leaves its view or index unchanged, an index
                        // that is not a number becomes 0, and the empty piece after the trailing
                        // separator (index 10) matches no branch.
                        ruleDataStr.split(RULE_ITEM_SEPARATE).forEachIndexed { itemIndex, item ->
                            when (itemIndex) {
                                0 -> findViewById<TextView>(R.id.card_rule_name_tv).text = item
                                1 -> sectorIndex = item.toIntOrNull() ?: 0
                                2 -> blockIndex = item.toIntOrNull() ?: 0
                                3 -> keyTypeIndex = item.toIntOrNull() ?: 0
                                4 -> dataTypeIndex = item.toIntOrNull() ?: 0
                                5 -> findViewById<TextView>(R.id.password_tv).text = item
                                6 -> findViewById<TextView>(R.id.card_number_start_tv).text = item
                                7 -> findViewById<TextView>(R.id.card_number_end_tv).text = item
                                8 -> findViewById<TextView>(R.id.start_symbol_tv).text = item
                                9 -> findViewById<TextView>(R.id.end_symbol_tv).text = item
                            }
                        }
                    }
                }
            } else {
                loadDefaultRule()
            }
        }

        refreshValueViews()
    }

    /**
     * An index outside the array shows an empty string instead of throwing, e.g. a dataTypeIndex
     * of 9 with a four-entry array.
     */
    private fun refreshValueViews() {
        findViewById<TextView>(R.id.card_sector_tv).text = sectorIndex.toString()
        findViewById<TextView>(R.id.card_block_tv).text = blockIndex.toString()
        findViewById<TextView>(R.id.card_data_type_tv).text = cardDataTypeArray.getOrElse(dataTypeIndex) { "" }
        findViewById<TextView>(R.id.card_key_type_tv).text = cardKeyTypeArray.getOrElse(keyTypeIndex) { "" }
    }

    /**
     * Returns false and leaves storage untouched when validation fails, so callers stay on the
     * screen; deletion skips validation entirely.
     */
    private fun saveRule(isDelete: Boolean): Boolean {
        if (!isDelete) {
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.card_rule_name_tv).text.toString())) {
                showToast(R.string.card_rule_name_is_null)
                return false
            }
            if (TextUtils.isEmpty(findViewById<TextView>(R.id.password_tv).text.toString())) {
                showToast(R.string.card_key_is_null)
                return false
            }
            // Besides checking, this rewrites the view: a blank field becomes "0" and a
            // digits-only field is trimmed, so the values saved below are already normalised.
            if (!validateNumberInput(findViewById<TextView>(R.id.card_number_start_tv))) {
                showToast(R.string.input_error)
                return false
            }
            if (!validateNumberInput(findViewById<TextView>(R.id.card_number_end_tv))) {
                showToast(R.string.input_error)
                return false
            }
        }

        // The default rule is stored field by field, and the delete path never reaches here
        // because the delete button is hidden for rule 0.
        if (ruleNum == 0) {
            PosSettings.setCardSector(sectorIndex)
            PosSettings.setCardBlock(blockIndex)
            PosSettings.setCardKeyType(keyTypeIndex)
            PosSettings.setCardDataType(dataTypeIndex)
            PosSettings.setCardPassword(findViewById<TextView>(R.id.password_tv).text.toString())
            PosSettings.setCardStart(findViewById<TextView>(R.id.card_number_start_tv).text.toString())
            PosSettings.setCardEnd(findViewById<TextView>(R.id.card_number_end_tv).text.toString())
            PosSettings.setCardStartSymbol(findViewById<TextView>(R.id.start_symbol_tv).text.toString())
            PosSettings.setCardEndSymbol(findViewById<TextView>(R.id.end_symbol_tv).text.toString())
        } else {
            val oldDataStr = PosSettings.getCardRuleNewData()
            val oldDataList = oldDataStr.split(RULE_SEPARATE).filter { it.isNotEmpty() }.toMutableList()

            if (isDelete) {
                // A ruleNum past the end of the list deletes nothing, but the store is still
                // rewritten and the result still set.
                if (oldDataList.size >= ruleNum) {
                    oldDataList.removeAt(ruleNum - 1)
                }
            } else {
                val newDataStr = buildRuleString()
                // An existing slot is replaced; otherwise the rule is appended, so ruleNum 5 with
                // two stored rules becomes the third rule.
                if (oldDataList.size >= ruleNum) {
                    oldDataList[ruleNum - 1] = newDataStr
                } else {
                    oldDataList.add(newDataStr)
                }
            }

            // The postfix keeps the trailing separator that loadRuleData filters out, and an empty
            // list is stored as an empty string rather than a lone separator.
            PosSettings.setCardRuleNewData(if (oldDataList.isEmpty()) "" else oldDataList.joinToString(RULE_SEPARATE, postfix = RULE_SEPARATE))
        }
        setResult(ACTION_RESULT)
        return true
    }

    // Field order: name, sector, block, key type, data type, password, start, end, start symbol, end symbol
    private fun buildRuleString(): String {
        // Key type comes before data type here, which matches indices 3 and 4 in loadRuleData; the
        // trailing separator adds an empty eleventh piece on load that is ignored.
        return findViewById<TextView>(R.id.card_rule_name_tv).text.toString() +
            RULE_ITEM_SEPARATE + sectorIndex +
            RULE_ITEM_SEPARATE + blockIndex +
            RULE_ITEM_SEPARATE + keyTypeIndex +
            RULE_ITEM_SEPARATE + dataTypeIndex +
            RULE_ITEM_SEPARATE + findViewById<TextView>(R.id.password_tv).text.toString() +
            RULE_ITEM_SEPARATE + findViewById<TextView>(R.id.card_number_start_tv).text.toString() +
            RULE_ITEM_SEPARATE + findViewById<TextView>(R.id.card_number_end_tv).text.toString() +
            RULE_ITEM_SEPARATE + findViewById<TextView>(R.id.start_symbol_tv).text.toString() +
            RULE_ITEM_SEPARATE + findViewById<TextView>(R.id.end_symbol_tv).text.toString() +
            RULE_ITEM_SEPARATE
    }

    /**
     * Used for rule 0 and for any numbered rule that has no usable stored data, so a new rule
     * starts from the default rule's values but gets the numbered name.
     */
    private fun loadDefaultRule() {
        sectorIndex = PosSettings.getCardSector()
        blockIndex = PosSettings.getCardBlock()
        dataTypeIndex = PosSettings.getCardDataType()
        keyTypeIndex = PosSettings.getCardKeyType()

        findViewById<TextView>(R.id.card_rule_name_tv).text = if (ruleNum == 0) getString(R.string.card_rule_name_default) else getString(R.string.card_rule_name_new) + ruleNum
        findViewById<TextView>(R.id.password_tv).text = PosSettings.getCardPassword()
        findViewById<TextView>(R.id.start_symbol_tv).text = PosSettings.getCardStartSymbol()
        findViewById<TextView>(R.id.end_symbol_tv).text = PosSettings.getCardEndSymbol()
        findViewById<TextView>(R.id.card_number_start_tv).text = PosSettings.getCardStart().toString()
        findViewById<TextView>(R.id.card_number_end_tv).text = PosSettings.getCardEnd().toString()
    }

    /**
     * Saves before reading, so the card test always runs against what was just stored, and a
     * validation failure stops the test.
     */
    private fun testCard() {
        // ClickGuard.isFastClick returning true drops this tap, so repeated taps do not start
        // overlapping reads.
        if (ClickGuard.isFastClick()) return

        if (saveRule(false)) {
            val scanCard = UsbCardReader()
            // Argument order differs from the stored order: data type comes before key type here.
            // The digits-only check still lets through values too big for Int, such as
            // "99999999999", and those become 0 here.
            val m1Card = M1Card(
                sectorIndex,
                blockIndex,
                findViewById<TextView>(R.id.password_tv).text.toString(),
                dataTypeIndex,
                keyTypeIndex,
                findViewById<TextView>(R.id.card_number_start_tv).text.toString().toIntOrNull() ?: 0,
                findViewById<TextView>(R.id.card_number_end_tv).text.toString().toIntOrNull() ?: 0,
                findViewById<TextView>(R.id.start_symbol_tv).text.toString(),
                findViewById<TextView>(R.id.end_symbol_tv).text.toString()
            )
            val result = scanCard.readCard(m1Card)
            // An empty read result shows nothing, so a failed read gives no message.
            if (StringUtil.isNotEmpty(result)) {
                showToastText(getString(R.string.card_read_no, result))
            }
            // stopRead runs after every read attempt, whether or not a card number came back.
            scanCard.stopRead()
        }
    }

    /**
     * Blank input becomes "0" and counts as valid; digits-only input is written back trimmed (" 12
     * " becomes "12"); anything else returns false and leaves the view as it was.
     */
    private fun validateNumberInput(input: TextView): Boolean {
        val str = input.text.toString().trim()
        if (str.isEmpty()) {
            input.text = "0"
            return true
        }
        return str.matches(Regex("\\d+")).also {
            if (it) {
                input.text = str
            }
        }
    }

    /**
     * saveRule(true) skips validation and removes this rule from the shared string, and the screen
     * closes only if that returns true.
     */
    private fun showDeleteConfirm() {
        AlertDialog.Builder(this)
            .setMessage(R.string.card_rule_delete)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                if (saveRule(true)) {
                    finish()
                }
            }
            .show()
    }

    /**
     * Opens the text input screen through PopupNavigator with this screen's title and the field's
     * current text.
     */
    private fun showTextInput(title: String, defaultText: String) {
        PopupNavigator.startTextInputDialog(
            null,
            this,
            title,
            defaultText,
            1
        )
    }

    /**
     * Builds a single-line EditText dialog and passes the text to onConfirm only on OK; cancel
     * leaves the field unchanged.
     */
    private fun showInputDialog(title: String, defaultText: String, inputType: Int, onConfirm: (String) -> Unit) {
        val editText = EditText(this).apply {
            this.inputType = inputType
            isSingleLine = true
            setText(defaultText)
            // Puts the cursor after the existing text so the user can append or delete from the
            // end.
            setSelection(text.length)
        }
        AlertDialog.Builder(this)
            .setTitle(title)
            .setView(editText)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                onConfirm(editText.text.toString())
            }
            .show()
    }

    /**
     * The numeric keyboard limits what is typed, but nothing is checked here; saveRule validates
     * the value later.
     */
    private fun editCardNumberField(title: String, target: TextView) {
        showInputDialog(title, target.text.toString(), InputType.TYPE_CLASS_NUMBER) { value ->
            target.text = value
        }
    }

    /**
     * Plain text input, so any characters may be entered as start or end symbols.
     */
    private fun editSymbolField(title: String, target: TextView) {
        showInputDialog(title, target.text.toString(), InputType.TYPE_CLASS_TEXT) { value ->
            target.text = value
        }
    }

    /**
     * Index fields open the item selector with the current index preselected; text fields open
     * either the input screen or a local dialog.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.card_rule_name_ll -> {
                // The name of the default rule is fixed, so tapping its row does nothing.
                if (ruleNum != 0) {
                    val title = getString(R.string.card_rule_name)
                    showTextInput(title, findViewById<TextView>(R.id.card_rule_name_tv).text.toString())
                }
            }
            R.id.card_sector_ll -> {
                PopupNavigator.openItemSelectorDefault(
                    this,
                    getString(R.string.card_sector),
                    cardSectorArray,
                    sectorIndex
                )
            }
            R.id.card_block_ll -> {
                PopupNavigator.openItemSelectorDefault(
                    this,
                    getString(R.string.card_block),
                    cardBlockArray,
                    blockIndex
                )
            }
            R.id.card_data_type_ll -> {
                PopupNavigator.openItemSelectorDefault(
                    this,
                    getString(R.string.card_data_type),
                    cardDataTypeArray,
                    dataTypeIndex
                )
            }
            R.id.card_key_type_ll -> {
                PopupNavigator.openItemSelectorDefault(
                    this,
                    getString(R.string.card_key_type),
                    cardKeyTypeArray,
                    keyTypeIndex
                )
            }
            R.id.password_ll -> {
                showTextInput(getString(R.string.card_password), findViewById<TextView>(R.id.password_tv).text.toString())
            }
            R.id.card_number_start_ll -> {
                editCardNumberField(getString(R.string.card_start), findViewById(R.id.card_number_start_tv))
            }
            R.id.card_number_end_ll -> {
                editCardNumberField(getString(R.string.card_end), findViewById(R.id.card_number_end_tv))
            }
            R.id.start_symbol_ll -> {
                editSymbolField(getString(R.string.card_start_symbol), findViewById(R.id.start_symbol_tv))
            }
            R.id.end_symbol_ll -> {
                editSymbolField(getString(R.string.card_end_symbol), findViewById(R.id.end_symbol_tv))
            }
            R.id.delete_btn -> showDeleteConfirm()
            R.id.ok_btn -> {
                if (saveRule(false)) {
                    finish()
                }
            }
            R.id.test_btn -> testCard()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The returned title tells which of the four index fields was chosen, because all four
        // selectors share RC_SECTOR.
        if (requestCode == RC_SECTOR && resultCode == Activity.RESULT_OK && data != null) {
            val title = data.getStringExtra(KEY_TITLE)
            // The selected position comes back in the "defaultPosition" extra, and a missing extra
            // gives 0.
            val position = data.getIntExtra("defaultPosition", 0)

            when {
                title == getString(R.string.card_sector) -> {
                    sectorIndex = position
                }
                title == getString(R.string.card_block) -> {
                    blockIndex = position
                }
                title == getString(R.string.card_data_type) -> {
                    dataTypeIndex = position
                }
                title == getString(R.string.card_key_type) -> {
                    keyTypeIndex = position
                }
            }

            // The index fields are not shown directly, so the views are refreshed before
            // returning.
            refreshValueViews()
            return
        }

        if (requestCode == RC_RULE_NAME && resultCode == Activity.RESULT_OK && data != null) {
            val title = data.getStringExtra(KEY_TITLE)
            // A missing result value leaves every field unchanged.
            val value = data.getStringExtra(KEY_RESULT) ?: return

            when {
                // Branches match the same string resources used as titles when the input was
                // opened, so a title change must be made in both places.
                title == getString(R.string.card_rule_name) -> {
                    findViewById<TextView>(R.id.card_rule_name_tv).text = value
                }
                title == getString(R.string.card_password) -> {
                    findViewById<TextView>(R.id.password_tv).text = value
                }
                title == getString(R.string.card_start) -> {
                    findViewById<TextView>(R.id.card_number_start_tv).text = value
                }
                title == getString(R.string.card_end) -> {
                    findViewById<TextView>(R.id.card_number_end_tv).text = value
                }
                title == getString(R.string.card_start_symbol) -> {
                    findViewById<TextView>(R.id.start_symbol_tv).text = value
                }
                title == getString(R.string.card_end_symbol) -> {
                    findViewById<TextView>(R.id.end_symbol_tv).text = value
                }
            }
        }
    }

    /**
     * Back closes the screen without saving, throwing away any edits that were not saved.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_read_rule)

        // ruleNum must be set before initViews, because loadRuleData uses it to pick a rule and to
        // hide delete.
        ruleNum = intent.getIntExtra(EXTRA_RULE_NUM, 0)
        initViews()
    }

    /**
     * The left title button also closes without saving.
     */
    override fun onTitleLeftClick(view: View?) {
        finish()
    }
}
