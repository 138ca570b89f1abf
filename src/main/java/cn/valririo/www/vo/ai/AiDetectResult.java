/*
 * Pairs an AI detection location with the products recognised there, as a Serializable value
 * object with getters, setters and a toString for logging.
 */
package cn.valririo.www.vo.ai;

import cn.valririo.www.util.ListUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Description；ai识别出来的图片信息
 */
public class AiDetectResult implements Serializable {

    private AiLocation location;
    private List<AiProduct> aiProducts;

    public AiDetectResult(AiLocation location, List<AiProduct> aiProducts) {
        this.location = location;
        this.aiProducts = aiProducts;
    }

    /**
     * Skips the first product and returns the rest as a subList view that shares storage with
     * aiProducts, so changes to one show in the other; with fewer than two products it returns
     * null, not an empty list. E.g. [A, B, C] gives [B, C].
     */
    public List<AiProduct> getCandidateProducts() {
        if (ListUtils.isNotEmpty(aiProducts) && aiProducts.size() > 1) {
            return aiProducts.subList(1, aiProducts.size());
        } else {
            return null;
        }
    }

    public List<AiProduct> getAiProducts() {
        return aiProducts;
    }

    public AiLocation getLocation() {
        return location;
    }

    public void setAiProducts(List<AiProduct> aiProducts) {
        this.aiProducts = aiProducts;
    }

    public void setLocation(AiLocation location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "AiDetectResult{" +
                "location=" + location +
                ", aiProducts=" + aiProducts +
                '}';
    }
}
