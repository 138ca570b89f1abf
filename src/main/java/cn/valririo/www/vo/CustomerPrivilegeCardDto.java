/*
 * Extends the SDK privilege card with usage counters, limits and per-item DTOs, and converts
 * itself into the checkout CustomerPrivilegeCard. The conversion copies the base card fields and
 * maps the remaining usage and the limits. It then reads the card rule and its rule items from the
 * local tables to fill in the maximum discount amount and each item's discount type, price and
 * product selection rule. Items are converted in list order, so the checkout card keeps the same
 * item order as items.
 */
package cn.valririo.www.vo;

import app.db.CustomerPrivilegeCardRuleItemTable;
import app.db.CustomerPrivilegeCardRuleTable;

import cn.garravan.valririo.checkout.vo.CustomerPrivilegeCard;
import cn.garravan.valririo.checkout.vo.CustomerPrivilegeCardItem;
import cn.garravan.valririo.sync.entity.SyncCustomerPrivilegeCardRule;
import cn.garravan.valririo.sync.entity.SyncCustomerPrivilegeCardRuleItem;
import cn.valririo.www.util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerPrivilegeCardDto extends SdkCustomerPrivilegeCard {
    /**
     * Copied to the checkout card's already-used ticket count. alreadyUseTimes, by contrast, is
     * not read by the conversion.
     */
    private Integer alreadyUseTicketNum;
    private Integer alreadyUseTimes;

    /**
     * 剩余可用券数量
     */
    private Integer canUseTicketNum;
    /**
     * 剩余可用次数
     */
    private Integer canUseTimes;
    /**
     * 当前会员是否可用
     */
    private int currentUserCanUse = 0;
    /**
     * Per-item DTOs, each turned into one checkout item by
     * CustomerPrivilegeCardDto2CustomerPrivilegeCard. The field stays null until setItems is
     * called.
     */
    List<CustomerPrivilegeCardItemDto> items;
    /**
     * 规则名称
     */
    private String ruleName;
    /**
     * 使用限制券
     */
    private Integer usageLimitTicketsNum;
    /**
     * 使用限制次数
     */
    private Integer usageLimitTimes;
    /**
     * 限制类型
     */
    private Integer usageLimitType;

    /**
     * Builds a new checkout card on every call. items must be non-null, because the loop iterates
     * it directly. Each call queries CustomerPrivilegeCardRuleTable once and
     * CustomerPrivilegeCardRuleItemTable once per item.
     */
    public CustomerPrivilegeCard CustomerPrivilegeCardDto2CustomerPrivilegeCard() {
        CustomerPrivilegeCard ticket = new CustomerPrivilegeCard();
        ticket.setUid(getUid());
        ticket.setCardRuleUid(getCardRuleUid());
        ticket.setAvaliableStartTime(getAvaliableStartTime());
        ticket.setAvaliableEndTime(getAvaliableEndTime());
        ticket.setOriginalPrice(getOriginalPrice());
        ticket.setBuyPrice(getBuyPrice());

        // Available times on the checkout card take canUseTimes, the remaining count, rather than
        // a total.
        ticket.setAvaliableTimes(canUseTimes);
        // Missing limits fall back to 0. For example, a card with no usageLimitType,
        // usageLimitTimes or usageLimitTicketsNum gets type 0, times 0 and tickets 0.
        ticket.setUsageLimitType(usageLimitType == null ? 0 : usageLimitType);
        ticket.setUsageLimitTimes(usageLimitTimes == null ? 0 : usageLimitTimes);
        ticket.setUsageLimitTickets(usageLimitTicketsNum == null ? 0 : usageLimitTicketsNum);

        ticket.setAlreadyUseTicketNum(alreadyUseTicketNum);
        // Looks up the card's rule by uid, passing the uid as a string query argument.
        List<SyncCustomerPrivilegeCardRule> rules = CustomerPrivilegeCardRuleTable.instance.query("uid=?", new String[]{getCardRuleUid() + ""});
        // With no matching rule, the max discount amount is left unset. If several rows match,
        // only the first is used.
        if (rules.size() > 0) {
            ticket.setMaxDiscountAmount(rules.get(0).getMaxDiscountAmount());
        }
        // The list is attached before it is filled, so items added in the loop end up on ticket.
        List<CustomerPrivilegeCardItem> customerPrivilegeCardItems = new ArrayList<>();
        ticket.setItems(customerPrivilegeCardItems);
        for (CustomerPrivilegeCardItemDto customerPrivilegeCardItemDto : items) {
            CustomerPrivilegeCardItem item = new CustomerPrivilegeCardItem();
            item.setId(customerPrivilegeCardItemDto.getId());
            item.setUid(customerPrivilegeCardItemDto.getUid());
            item.setCardUid(customerPrivilegeCardItemDto.getCardUid());
            item.setTargetRuleUid(customerPrivilegeCardItemDto.getTargetRuleUid());
            item.setType(customerPrivilegeCardItemDto.getType());
            item.setAvaliableStartTime(customerPrivilegeCardItemDto.getAvaliableStartTime());
            item.setAvaliableEndTime(customerPrivilegeCardItemDto.getAvaliableEndTime());
            item.setAvaliableTimes(customerPrivilegeCardItemDto.getAvaliableTimes());

            // 设置优惠方式
            List<SyncCustomerPrivilegeCardRuleItem> ruleItems = CustomerPrivilegeCardRuleItemTable.instance.query("cardRuleUid=? AND id=?", new String[]{getCardRuleUid() + "", customerPrivilegeCardItemDto.getCardRuleItemId() + ""});
            // Rule items are matched by both the card rule uid and the item's cardRuleItemId. When
            // none is found, the item gets no discount type, price or selection rule from a rule.
            if (ListUtils.isNotEmpty(ruleItems)) {
                SyncCustomerPrivilegeCardRuleItem ruleItem = ruleItems.get(0);
                // Discount type and selection rule are copied only when non-null, while the
                // discount price is always copied from the first matching rule item.
                if (ruleItem.getDiscountType() != null) {
                    item.setDiscountType(ruleItem.getDiscountType());
                }

                item.setDiscountPrice(ruleItem.getDiscountPrice());
                if (ruleItem.getPromotionProductSelectionRuleUid() != null) {
                    item.setPromotionProductSelectionRuleUid(ruleItem.getPromotionProductSelectionRuleUid());
                }
            }

            // 设置产品使用限制
            if (customerPrivilegeCardItemDto.getUsageLimitTimes() != null) {
                // Only a non-null item limit overrides the checkout item's own value. The
                // used-times and used-ticket counts below are copied unconditionally.
                item.setUsageLimitTimes(customerPrivilegeCardItemDto.getUsageLimitTimes());
            }
            if (customerPrivilegeCardItemDto.getUsageLimitType() != null) {
                item.setUsageLimitType(customerPrivilegeCardItemDto.getUsageLimitType());
            }
            // 设置已用次数
            item.setAlreadyUseTimes(customerPrivilegeCardItemDto.getAlreadyUseTimes());
            // 设置已使用券数量
            item.setAlreadyUseTicketNum(customerPrivilegeCardItemDto.getAlreadyUseTicketNum());

            customerPrivilegeCardItems.add(item);
        }
        return ticket;
    }

    public Integer getAlreadyUseTicketNum() {
        return alreadyUseTicketNum;
    }

    public Integer getAlreadyUseTimes() {
        return alreadyUseTimes;
    }

    public Integer getCanUseTicketNum() {
        return canUseTicketNum;
    }

    public Integer getCanUseTimes() {
        return canUseTimes;
    }

    public int getCurrentUserCanUse() {
        return currentUserCanUse;
    }

    public List<CustomerPrivilegeCardItemDto> getItems() {
        return items;
    }

    public String getRuleName() {
        return ruleName;
    }

    public Integer getUsageLimitTicketsNum() {
        return usageLimitTicketsNum;
    }

    public Integer getUsageLimitTimes() {
        return usageLimitTimes;
    }

    public Integer getUsageLimitType() {
        return usageLimitType;
    }

    public void setAlreadyUseTicketNum(Integer alreadyUseTicketNum) {
        this.alreadyUseTicketNum = alreadyUseTicketNum;
    }

    public void setAlreadyUseTimes(Integer alreadyUseTimes) {
        this.alreadyUseTimes = alreadyUseTimes;
    }

    public void setCanUseTicketNum(Integer canUseTicketNum) {
        this.canUseTicketNum = canUseTicketNum;
    }

    public void setCanUseTimes(Integer canUseTimes) {
        this.canUseTimes = canUseTimes;
    }

    public void setCurrentUserCanUse(int currentUserCanUse) {
        this.currentUserCanUse = currentUserCanUse;
    }

    public void setItems(List<CustomerPrivilegeCardItemDto> items) {
        this.items = items;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setUsageLimitTicketsNum(Integer usageLimitTicketsNum) {
        this.usageLimitTicketsNum = usageLimitTicketsNum;
    }

    public void setUsageLimitTimes(Integer usageLimitTimes) {
        this.usageLimitTimes = usageLimitTimes;
    }

    public void setUsageLimitType(Integer usageLimitType) {
        this.usageLimitType = usageLimitType;
    }
}
