// Stand-in for ee.e_2, the minified name of libphonenumber's PhoneNumberUtil (Android port), with
// the shortened methods a minified build calls: d(context) the instance, l(region) the calling
// code of a region, G(number, region) parse, v(number, region) valid for that region. Backed by
// the real libphonenumber jar.
package ee;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class e_2 {

    private static e_2 instance;

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    private e_2() {
    }

    public static synchronized e_2 d(Context context) {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    public int l(String regionCode) {
        return util.getCountryCodeForRegion(regionCode);
    }

    public j_2 G(String number, String regionCode) throws d_2 {
        try {
            return new j_2(util.parse(number, regionCode));
        } catch (NumberParseException e) {
            throw new d_2(e.getMessage(), e);
        }
    }

    public boolean v(j_2 number, String regionCode) {
        return util.isValidNumberForRegion(number.number, regionCode);
    }
}
