// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX appcompat, an AAR): a
// FragmentActivity stand-in; the platform theme and action bar do the rest.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

    public AppCompatActivity() {
        super();
    }
}
