// Stand-in for r7.j_2, the minified name of Glide's ResourceDecoder (an AAR): a(source, options)
// says whether it handles the source, b(source, width, height, options) decodes it.
package r7;

import java.io.IOException;

import u7.v_2;

public interface j_2<T, Z> {
    boolean a(T source, i_2 options) throws IOException;

    v_2<Z> b(T source, int width, int height, i_2 options) throws IOException;
}
