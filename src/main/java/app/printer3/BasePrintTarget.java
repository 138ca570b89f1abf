/*
 * Defines the shared base for print targets: it gives no-op or empty defaults for most
 * print-provider callbacks and keeps two real behaviours for subclasses. resolveImagePath maps
 * printable content to a configured printer image and returns its URL. It first tries an exact
 * name match in AppConfig.printerImages, then falls back to a fixed list of name substrings.
 * getImageUrl asks the settings for an image file name, using the two indices the subclass
 * supplies through getLineWidthType and getPrintSize2.
 */
package app.printer3;

import app.common.AppConfig;
import app.display.AppState;
import cn.valririo.www.vo.SdkPrinterImage;

import java.util.List;

import printinterceptor.PrintInterceptor;
import printprovider.ImageProvider;
import printprovider.PrintContext;
import printprovider.PrintDataProvider;
import printprovider.PrintDecorator;
import printprovider.PrintFilter;
import printprovider.PrintListener;
import printprovider.PrintOptions;
import printprovider.PrintProperty;
import printprovider.PropertyProvider;
import printsupport.PropertyHolder;

import utils.CollectionUtil;

/**
 * 打印目标配置基类
 */
public abstract class BasePrintTarget implements PrintDataProvider, ImageProvider, PropertyProvider {

    /**
     * Scans the global image list in order and returns the first image whose name equals the
     * argument exactly. It returns null when the list is empty or nothing matches.
     */
    private static SdkPrinterImage findImageByName(String imageName) {
        if (CollectionUtil.isNotEmpty(AppConfig.printerImages)) {
            for (SdkPrinterImage image : AppConfig.printerImages) {
                if (image.getImageName().equals(imageName)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Paper size index chosen by the subclass; getImageUrl uses it only when it is zero or
     * greater.
     */
    protected abstract int getPrintSize2();

    /**
     * Line width index chosen by the subclass; getImageUrl uses it only when it is zero or
     * greater.
     */
    protected abstract int getLineWidthType();

    @Override
    public int getFontSize() {
        return 0;
    }

    @Override
    public void dispatch(Object printCommand, PrintListener<String> listener) {

    }

    @Override
    public PrintOptions getPrintOptions() {
        return null;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public int getCopies() {
        return 0;
    }

    @Override
    public PrintDecorator getPrintDecorator() {
        return null;
    }

    @Override
    public PrintProperty getProperty2(Object printCommand) {
        // Only commands that carry a PropertyHolder yield a property; any other object, including
        // null, gives null.
        return printCommand instanceof PropertyHolder ? ((PropertyHolder) printCommand).getProperty() : null;
    }

    @Override
    public void setProviderId(Integer providerId) {

    }

    @Override
    public PrintFilter getPrintFilter() {
        return null;
    }

    @Override
    public void beforePrint(PrintContext context, Object printCommand, List<PrintInterceptor> interceptors) {

    }

    @Override
    public void setAddress(String address) {

    }

    @Override
    public String getAddress() {
        // Gives an empty string; subclasses that carry an address override this together with
        // setAddress.
        return "";
    }

    @Override
    public void afterPrint(PrintContext context, Object printCommand, List<PrintInterceptor> interceptors) {

    }

    @Override
    public void release() {

    }

    @Override
    public void setListener(PrintListener<String> listener) {

    }

    @Override
    public String resolveImagePath(String printableContent) {
        SdkPrinterImage image = findImageByName(printableContent);
        // The substring fallback runs only after the exact match fails, and its order decides
        // ties: content "图片1图片2" resolves to "图片1". Content containing none of the six names
        // leaves image null.
        if (image == null) {
            if (printableContent.contains("图片1")) {
                image = findImageByName("图片1");
            } else if (printableContent.contains("图片2")) {
                image = findImageByName("图片2");
            } else if (printableContent.contains("图片3")) {
                image = findImageByName("图片3");
            } else if (printableContent.contains("图片4")) {
                image = findImageByName("图片4");
            } else if (printableContent.contains("图片5")) {
                image = findImageByName("图片5");
            } else if (printableContent.contains("图片6")) {
                image = findImageByName("图片6");
            }
        }
        // Concatenates the base URL and the stored path as they are, adding no separator; null
        // means no image matched.
        return image != null ? AppConfig.imageBaseUrl + image.getImagePath() : null;
    }

    @Override
    public String getImageUrl() {
        int paperSizeIndex = getPrintSize2();
        int lineWidthTypeIndex = getLineWidthType();
        // A negative index from either subclass method suppresses the lookup and returns null.
        if (paperSizeIndex >= 0 && lineWidthTypeIndex >= 0) {
            return AppState.printerSettings.getImageFileName(lineWidthTypeIndex, paperSizeIndex);
        }
        return null;
    }
}
