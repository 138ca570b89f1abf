package cn.valririo.www.android_phone_pos.base;

import android.os.Bundle;

import androidx.viewbinding.ViewBinding;

/**
 * A {@link BaseActivity} whose content is a view binding: onCreate makes it with
 * {@link #createBinding()}, sets its root as the content view and sets up the title bar.
 */
public abstract class BaseViewBindingActivity<VB extends ViewBinding> extends BaseActivity {

    /** The binding of the content view, set in onCreate. */
    protected VB binding;

    /** Inflates this screen's binding, usually {@code XxxBinding.inflate(getLayoutInflater())}. */
    protected abstract VB createBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (skipInit) {
            return;
        }
        binding = createBinding();
        setContentView(binding.getRoot());
        afterSetContentView();
    }
}
