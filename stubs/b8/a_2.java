// Stand-in for b8.a_2, the minified name of Glide's SimpleResource (an AAR): a resource that just
// holds its value.
package b8;

import u7.v_2;

public class a_2<T> implements v_2<T> {

    protected final T data;

    public a_2(T data) {
        if (data == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.data = data;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Class<T> getResourceClass() {
        return (Class<T>) data.getClass();
    }

    @Override
    public final T get() {
        return data;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
    }
}
