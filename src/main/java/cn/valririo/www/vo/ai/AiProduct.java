/*
 * Holds one product recognised by AI: its category and original category, the matched SdkProduct,
 * the confidence, the screenshot id and a matchKey, exposed through plain getters and setters and
 * printed in full by toString.
 */
package cn.valririo.www.vo.ai;

import cn.valririo.www.util.MoneyUtil;
import cn.valririo.www.vo.SdkProduct;

import java.io.Serializable;

/**
 * Description：ai识别出来的商品 对象
 */
public class AiProduct implements Serializable {
    // 识别的类别
    private String category;
    // 识别的商品
    private SdkProduct sdkProduct;
    // 置信度
    private float confidence;
    // 截图id
    private String pictureId;
    // 原始类别
    private String originalCategory;
    /**
     * Each new instance gets MoneyUtil.randomString(32) followed by the current time in
     * milliseconds, so instances made in the same millisecond are told apart only by the random
     * part. Java deserialization restores the saved key, because field initializers of a
     * Serializable class do not run then; setMatchKey overwrites it.
     */
    private String matchKey = MoneyUtil.randomString(32) + System.currentTimeMillis();


    public String getCategory() {
        return category;
    }

    public float getConfidence() {
        return confidence;
    }

    public String getMatchKey() {
        return matchKey;
    }

    public String getOriginalCategory() {
        return originalCategory;
    }

    public String getPictureId() {
        return pictureId;
    }

    public SdkProduct getSdkProduct() {
        return sdkProduct;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setMatchKey(String matchKey) {
        this.matchKey = matchKey;
    }

    public void setOriginalCategory(String originalCategory) {
        this.originalCategory = originalCategory;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public void setSdkProduct(SdkProduct sdkProduct) {
        this.sdkProduct = sdkProduct;
    }

    @Override
    public String toString() {
        return "AiProduct{" +
                "category='" + category + '\'' +
                ", sdkProduct=" + sdkProduct +
                ", confidence=" + confidence +
                ", pictureId='" + pictureId + '\'' +
                ", originalCategory='" + originalCategory + '\'' +
                ", matchKey='" + matchKey + '\'' +
                '}';
    }
}
