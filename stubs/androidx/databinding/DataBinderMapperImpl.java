// Stand-in for the androidx.databinding.DataBinderMapperImpl that the databinding compiler writes
// for an app: merges the app's own mapper (cn.valririo.www.android_phone_pos.DataBinderMapperImpl,
// found by name so this compiles while that file is kept out of the build).
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {

    static final String APP_MAPPER = "cn.valririo.www.android_phone_pos.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException | LinkageError e) {
            addMapper(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        }
    }
}
