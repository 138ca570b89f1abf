// Stand-in for ee.j_2, the minified name of libphonenumber's Phonenumber.PhoneNumber: wraps the
// real one.
package ee;

import com.google.i18n.phonenumbers.Phonenumber;

public class j_2 {

    final Phonenumber.PhoneNumber number;

    j_2(Phonenumber.PhoneNumber number) {
        this.number = number;
    }

    public int getCountryCode() {
        return number.getCountryCode();
    }

    public long getNationalNumber() {
        return number.getNationalNumber();
    }

    @Override
    public String toString() {
        return number.toString();
    }
}
