/*
 * Lists cashier permissions. Each entry pairs a numeric permission id with optional hint text
 * saying where in the staff permission settings the right is granted. For several entries, such as
 * CANNOTPRESENT and CASHIERINPUTAMOUNT, the hint asks to clear a prohibiting box rather than tick
 * one. Callers turn a raw id back into an entry through fromId, which reads a map built from every
 * entry. The readable description is not stored on the entry; it is fetched from SdkCashierAuth by
 * id on each read.
 */
package cn.valririo.www.vo

/**
 * id has to be Long because most values, such as 1376285462371437378, are beyond the Int range.
 * Ids are not unique across entries. openWay is an empty string for the first four entries, null
 * where no hint is given, and instruction text otherwise, so code showing it must handle both null
 * and empty.
 */
enum class PermissionEnum constructor(val id: Long, val openWay: String?) {
  /**
   * 系统设置
   */
  SYSTEMSETTING(222220, ""),

  /**
   * 结账权限
   */
  CHECKOUT(222221, ""),

  /**
   * 超过最低折扣结账 x 折
   */
  LOWESTDISCOUNT(222222, ""),

  /**
   * 允许以最低价销售
   */
  LOWESTPRICE(222223, ""),

  /**
   * 显示/隐藏是否允许会员充值按钮
   */
  CUSTOMERCHARGE(1376285462371437378, "在会员操作权限下勾选【会员充值】权限"),

  /**
   * 允许编辑顾客
   */
  CUSTOMEREDIT(1369619075620716937, "在会员操作权限下勾选【编辑会员】权限"),

  /**
   * 次卡/购物卡退货权限
   */
  PASSPRODUCTBACKCARD(1369619075620298463, "在会员操作权限下勾选【退次卡/购物卡】权限"),

  /**
   * 允许修改顾客密码
   */
  CUSTOMERUPDATEPASSWORD(1726726486186448645, "在会员操作权限下勾选【修改会员密码】权限"),

  /**
   * 次卡/购物卡延期权限
   */
  LIMITEDPASSPRODUCTPOSTPONE(1359303148917950927, "在会员操作权限下勾选【延期次卡/购物卡】权限"),

  /**
   * 限制新增会员
   */
  LIMITEDADDCUSTOMER(1369619075620716938, null),

  /**
   * 会员积分兑换
   */
  EXCHANGEPOINTS(1546936201905271241, null),

  /**
   * 禁止会员等级变动
   */
  PROHIBITEDITCUSTOMERLEVEL(1565232655475777109, "在会员操作权限下不要勾选【禁止编辑会员等级】"),

  /**
   * 会员卡转换充值权限
   */
  CUSTOMERRECHARGEFORMCARDTOCARD(1546936744130384099, "在会员操作权限下勾选【卡对卡充值】"),

  /**
   * 会员金额反充减权限
   */
  CUSTOMERRECHARGEREFUND(1546936769524765052, "在会员操作权限下勾选【负数反向充值】"),

  /**
   * 会员延期续卡权限
   */
  EXTENSIONSHOPPINGCARD(1359303148917950927, null),

  /**
   * 修改充值设置赠送金额
   */
  ENABLERECHARGEGIFTAMUNTEDIT(1597596779113425240, "在会员操作权限勾选【编辑赠送金额】"),

  /**
   * 充值作废权限
   */
  RECHARGELOGREFUND(1618890091953060318, "在会员操作权限下勾选【充值作废】权限"),

  /**
   * 订单整单优惠,订单整单改价
   */
  TICKETDISCOUNT(1356752344715408820, "在价格权限下勾选【整单改价】权限"),

  /**
   * 收银员改价权限
   */
  TICKETITEMCHANGEPRICE(1356752322002306705, "在价格权限下勾选【单品改价】权限"),

  /**
   * 收银员单品折扣权限
   */
  TICKETITEMDISCOUNT(1356752328991462543, "在价格权限下勾选【单品折扣】权限"),

  /**
   * 收银员禁止送礼
   */
  CANNOTPRESENT(1473430314500210927, "在价格权限下去掉勾选【禁止赠送商品】"),

  /**
   * 修改商品前台调价
   */
  PASSPRODUCTPRICEMODIFY(1315305673240937462, null),

  /**
   * 商品免单
   */
  FREEORDER(1629167536291338275, "在价格权限下勾选【免单】权限"),

  /**
   * 允许编辑订单项的总金额
   */
  ENABLEEDITTICKETITEMTOTALAMOUNT(1356752337446494220, null),

  /**
   * 明盘
   */
  STOCKTAKINGLOOKORIGINAL(1369619075620456481, "在盘点与库存权限下勾选【明盘】"),

  /**
   * 确认进货
   */
  ADDINVENTORY(1356752396878970742, "在商品与货流权限下勾选【确认进货】权限"),

  /**
   * 前台盘点
   */
  STOCKTAKING(1393235705915497972, "在收银员常规操作去勾选【盘点权限】"),

  /**
   * 盘点提交
   */
  SUBMITSTOCKTAKING(1604401832021562101, "在收银员常规操作去勾选【提交盘点】"),

  /**
   * 确认盘点
   */
  AUDITCOMMITSTOCKTAKING(1604401588414652841, "在收银员常规操作去勾选【确认盘点】"),

  /**
   * 前台订货
   */
  DISPATCHING(1393235742745002815, "在商品与货流权限下勾选【前台订货】权限"),

  /**
   * 编辑商品资料
   */
  PRODUCTLIST(1393235727077015344, "在商品与货流权限下勾选【编辑商品资料】权限"),

  /**
   * 启用/禁用商品
   */
  EDITPRODUCTENABLE(1625045733895762729, "在商品与货流权限下勾选【启用禁用商品】权限"),

  /**
   * 前台调货权限
   */
  TRANSFERGOODS(1369620170904171735, "在商品与货流权限下勾选【前台调货】权限"),

  /**
   * 提交进货单权限
   */
  SUBINVENTORY(1393235742745002816, "在商品与货流权限下勾选【提交进货】权限"),

  /**
   * 显示已盘库存
   */
  SHOWSTOCKED(1369619075620456481, null),

  /**
   * 显示别门店已盘
   */
  SHOWSTOCKEDOFOTHERSTORE(1369619075620859455, null),

  /**
   * 允许更新库存
   */
  ALLOWUPDATESTOCK(1369619075620503731, null),

  /**
   * 显示进货价
   */
  SHOWBUYPRICE(1376879633495704861, null),

  /**
   * 盘点时显示进货价
   */
  SHOWCHECKBUYPRICE(1688440045675165435, "在【盘点与库存权限】末尾新增权限项【盘点时显示进货价】"),

  /**
   * 禁止报损
   */
  CANNOTDISCARDINVENTORY(1401955886445701772, "在盘点与库存权限下去掉勾选【禁止报损】权限"),

  /**
   * 禁止提交盘点
   */
  PROHIBITSUBMITINVENTORYCHECK(1473430314500210940, null),

  /**
   * 禁止拒绝进货
   */
  FORBINREFUSEPURCHASE(1599639415973965160, "在商品与货流权限下去掉勾选【禁止拒绝进货】权限"),

  /**
   * 仅提交报损
   */
  ONLYSUBMITDISCARDINVENTORY(1618890087942351499, "在盘点与库存权限下勾选【提交报损】"),

  /**
   * 确认报损
   */
  CONFIRMSUBMITDISCARDINVENTORY(1618890091548638272, "在盘点与库存权限下勾选【确认报损】"),

  /**
   * 选择报损人
   */
  SELECTDISCARDCASHIER(1618890091953430225, "在盘点与库存权限下勾选【允许选择报损人】"),

  /**
   * 允许修改商品的临时价格
   */
  QUICKPRICEADJUSTMENT(1623053330421410274, null),
  /**
   * 出库
   */
  ALLOWOUTBOUDORDER(1818881192022051101, "如需此权限,请登陆后台-员工-收银员资料-编辑,在商品与货流权限下勾选【前台出库】权限"),
  /**
   * 确认出货
   */
  OUTINVENTORY(1718891192022030901, "在商品与货流权限下勾选【确认出货】权限"),
  /**
   * RFID手动绑定
   */
  RFIDMANUALBINDAUTHER(1712133586900486823, "如需此权限,请登陆后台-员工-收银员资料-编辑,在商品与货流权限下勾选【RFID手动绑定】权限"),
  /**
   * 清空RFID绑定
   */
  CLEARRFIDBINDING(1614133970084466122, "如需此权限,请登陆后台-员工-收银员资料-编辑,在商品与货流权限下勾选【清空RFID绑定】权限"),
  /**
   * 配货员
   */
  DISTRIBUTER(1635845133418500281, null),

  /**
   * 前台调拨退货权限
   */
  ALLOCATIONRETURNS(1592378149779266915, "在商品与货流权限下勾选【前台调拨退货】权限"),

  /**
   * 允许删除挂单
   */
  DELETEHANGORDER(1383290484018525230, "在单据权限下勾选【删除挂单单据】权限"),

  /**
   * 桌台挂单退菜
   */
  DELETEHANGORDERITEM(1708658137864599448, "在单据权限下勾选【桌台挂单退菜】权限"),

  /**
   * 限制退货权限
   */
  LIMITEDREFUND(1382324675028800625, "在单据权限下勾选【前台退货】权限"),

  /**
   * 允许撤销
   */
  REVERSED(1377242648924369935, "在单据权限下勾选【撤销单据】权限"),

  /**
   * 直接反结账
   */
  DIRECTREVERSED(160004469954579202, "在单据权限下勾选【直接反结账】权限"),

  /**
   * 作废并复用
   */
  REVERSEDANDREUSE(146312116024161518, "在单据权限下勾选【作废并复用】权限"),

  /**
   * 网单作废
   */
  NETSCRAP(1487628314963362472, "在单据权限下勾选【网单作废】权限"),

  /**
   * 补打单据
   */
  REPRINT(1369619075620792870, "在单据权限下勾选【补打单据】权限"),

  /**
   * 订货单作废
   */
  ISENABLEDELETEPRODUCTREQUEST(1574822766437458848, "在商品与货流权限下勾选【订货单作废】权限"),

  /**
   * 预约单作废权限
   */
  DELETEAPPOINTMENT(1387886773785860014, null),

  /**
   * 处理网单售后
   */
  AFTERSALEWEBORDER(1599132058682344916, "在员工云端工号权限下勾选【处理网单售后】"),

  /**
   * 无单退货
   */
  NOTICKETFORREFUND(1744250207960727621, "在单据权限下勾选【无单退货】权限"),

  /**
   * 礼品包退货
   */
  REFUNDGIFTPACKAGE(1008658202412261234, null),

  /**
   * 手动完结
   */
  MANUALCOMPLETION(1688714267188261259, null),

  /**
   * 禁止日结汇总
   */
  CANNOTDAILYCASHIERSUMMARY(1356752338915953766, null),

  /**
   * 显示交接班明细
   */
  SHOWHANDOVERDETAIL(1369619075620681065, null),

  /**
   * 在收银时,禁止输入无码
   */
  HIDENONEBARCODE(1369635735297559806, "在收银员常规操作去掉勾选【禁止无码收银】"),

  /**
   * 读写器权限
   */
  READONLYIC(1369619075620577562, null),

  /**
   * 用户打开管理站门户
   */
  OPENMANAGESITE(1369619075620833381, null),

  /**
   * 退出当前账号
   */
  RESET(1369619075620445801, "在系统设置权限下勾选【退出当前账号】权限"),

  /**
   * 收银员常规操作购物车更新权限
   */
  UPDATESHOPPINGCART(1533391464052506157, "在收银员常规操作下勾选【购物车删减商品】权限"),

  /**
   * 生产负输入
   */
  PRODUCTIONNEGATIVEINPUT(1356752338915774807, null),

  /**
   * 开启钱箱
   */
  OPENCASHBOX(1356752315528154852, "在收银员常规操作下勾选【开启钱箱】权限"),

  /**
   * 批发模式
   */
  WHOLESALE(1356752375023624497, "在系统设置权限下勾选【批发模式】权限"),

  /**
   * 收银员输入金额权限
   */
  CASHIERINPUTAMOUNT(1382324675028873891, "去掉勾选【盲交】权限"),

  /**
   * 查看调货价格
   */
  LOOKTRANSFERPRICE(1487215197754462327, null),

  /**
   * 允许写预付卡
   */
  ALLOWWRITEPREPAIDCARD(1356752201808131018, null),

  /**
   * 修改订货单商品的价格
   */
  EDITPRICEFORPRODUCTREQUEST(1350603183915852799, null),

  /**
   * 手动提成比率
   */
  MANUALBONUSRATE(1356752338915953790, null),
  /**
   * 禁止置零
   */
  FORBINTAKINGNONE(1604401832022021415, "在盘点与库存权限操作权限下勾选【禁止置零】权限"),
  /**
   * 禁止挂单 ，取单
   */
  FORBINHANGORDER(1721804323489124745, "在单据操作权限下取消勾选【禁止挂单/取单】权限"),
  /**
   * 餐饮桌位锁定
   */
  TABLELOCK(1724741289235589481, null),
  /**
   * 餐标模式
   */
  MEALSTANDARD(1719911092641785068, null),
  /**
   * 切换套餐外商品
   */
  CHANGEPROMOTIONCOMBOGROUPPRODUCT(1732242217188899742, "在收银员常规操作权限下勾选【换套餐外商品】权限"),
  /**
   * 修改单据自定义支付
   */
  UPDATETICKETCUSTOMPAYMENT(1708658137864589347, null),
  /**
   * 允许新增临时菜
   */
  ALLOW_ADD_TEMP_DISH(1767082916286779723, "在商品与货流权限下勾选【允许新增临时菜】权限"),
  /**
   * 手动打印折扣码
   */
  MANUAL_PRINT_DISCOUNT_CODE(1786515184387179771,"在商品与货流权限下勾选【手动打印折扣码】权限"),
  /**
   * This semicolon closes the entry list; Kotlin requires it here because a property and a
   * companion object follow the entries.
   */
  ;
  /**
   * Computed on every access rather than cached, so each read calls SdkCashierAuth again with this
   * entry's id, and the text can differ between reads if that source changes.
   */
  val description: String
    get() = SdkCashierAuth.getAuthDescription(id)

  companion object {

    // associateBy keeps the last entry for a repeated key, so a shared id resolves to the later
    // declaration. For example, 1359303148917950927 yields EXTENSIONSHOPPINGCARD, not
    // LIMITEDPASSPRODUCTPOSTPONE, and 1369619075620456481 yields SHOWSTOCKED, not
    // STOCKTAKINGLOOKORIGINAL. Reordering those entries changes what fromId returns.
    private val idMap = values().associateBy { it.id }

    // @JvmStatic lets Java callers write PermissionEnum.fromId(id) without going through
    // Companion. The result is null for any id not declared above, so every caller must handle a
    // missing entry.
    @JvmStatic
    fun fromId(id: Long) =
      idMap[id]
  }
}
