// Stand-in for androidx.databinding.DataBindingComponent (AndroidX databinding runtime, an AAR):
// the marker interface generated bindings receive; this project declares no binding adapters.
package androidx.databinding;

public interface DataBindingComponent {
}
