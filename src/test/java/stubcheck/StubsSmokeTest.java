package stubcheck;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class StubsSmokeTest {

    static class TextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<String> items = new ArrayList<>();
        int created;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            created++;
            TextView tv = new TextView(parent.getContext());
            tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new RecyclerView.ViewHolder(tv) {};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void recyclerViewListAndGrid() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        TextAdapter adapter = new TextAdapter();
        for (int i = 0; i < 20; i++) adapter.items.add("item " + i);
        rv.setAdapter(adapter);
        layout(rv, 400, 300);
        assertEquals(20, rv.getChildCount());
        assertEquals("item 3", ((TextView) rv.getChildAt(3)).getText().toString());
        assertEquals(150, rv.getChildAt(3).getTop());
        assertEquals(400, rv.getChildAt(3).getWidth());
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        assertEquals(0, lm.findFirstVisibleItemPosition());
        assertEquals(5, lm.findLastVisibleItemPosition());
        rv.scrollToPosition(10);
        assertEquals(500, rv.getScrollY());
        assertEquals(10, lm.findFirstVisibleItemPosition());
        adapter.items.subList(5, 20).clear();
        adapter.items.set(0, "changed");
        adapter.notifyDataSetChanged();
        layout(rv, 400, 300);
        assertEquals(5, rv.getChildCount());
        assertEquals("changed", ((TextView) rv.getChildAt(0)).getText().toString());
        assertEquals(20, adapter.created);
        assertEquals(0, rv.getScrollY());

        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 2));
        TextAdapter a2 = new TextAdapter();
        for (int i = 0; i < 5; i++) a2.items.add("g" + i);
        grid.setAdapter(a2);
        layout(grid, 400, 300);
        assertEquals(200, grid.getChildAt(1).getLeft());
        assertEquals(0, grid.getChildAt(1).getTop());
        assertEquals(50, grid.getChildAt(2).getTop());
        assertEquals(200, grid.getChildAt(2).getWidth());
        assertEquals(100, grid.getChildAt(4).getTop());
    }

    public static class TextFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView tv = new TextView(inflater.getContext());
            tv.setText("fragment");
            return tv;
        }
    }

    public static class SimpleDialog extends DialogFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView tv = new TextView(inflater.getContext());
            tv.setText("dialog");
            return tv;
        }
    }

    public static class Watcher implements LifecycleObserver {
        final List<String> events = new ArrayList<>();

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        public void resumed() {
            events.add("resume");
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void destroyed() {
            events.add("destroy");
        }
    }

    @Test
    public void fragmentsAndLifecycle() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(0x7f0a0001);
        activity.setContentView(container);
        TextFragment fragment = new TextFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(0x7f0a0001, fragment, "t").commitNow();
        assertTrue(fragment.isAdded());
        assertSame(fragment, activity.getSupportFragmentManager().findFragmentByTag("t"));
        assertEquals(1, container.getChildCount());
        assertEquals("fragment", ((TextView) fragment.requireView()).getText().toString());
        assertEquals(Lifecycle.State.RESUMED, fragment.getLifecycle().getCurrentState());

        SimpleDialog dialog = new SimpleDialog();
        dialog.show(activity.getSupportFragmentManager(), "d");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Dialog d = dialog.getDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        dialog.dismiss();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("d"));

        Watcher watcher = new Watcher();
        activity.getLifecycle().addObserver(watcher);
        assertEquals(List.of("resume"), watcher.events);
        controller.pause().stop().destroy();
        assertEquals(List.of("resume", "destroy"), watcher.events);
    }

    @Test
    public void mainDispatcherExists() {
        assertNotNull(kotlinx.coroutines.Dispatchers.getMain().getImmediate());
    }

    @Test
    public void widgetsAndLibraries() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        me.grantland.widget.AutofitTextView fit = new me.grantland.widget.AutofitTextView(activity);
        fit.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 40f);
        fit.setText("a rather long line of text that cannot fit in a hundred pixels at all, not at forty pixels per glyph nor at twenty, and it goes on and on for quite a while longer still so that any measure says it is too wide");
        layout(fit, 100, 60);
        assertTrue(fit.getTextSize() < 40f);

        androidx.viewpager2.widget.ViewPager2 pager = new androidx.viewpager2.widget.ViewPager2(activity);
        TextAdapter pages = new TextAdapter();
        pages.items.add("p0");
        pages.items.add("p1");
        pager.setAdapter(pages);
        final int[] selected = {-1};
        pager.registerOnPageChangeCallback(new androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                selected[0] = position;
            }
        });
        pager.setCurrentItem(1);
        assertEquals(1, selected[0]);
        assertEquals(View.VISIBLE, pager.getChildAt(1).getVisibility());
        assertEquals(View.GONE, pager.getChildAt(0).getVisibility());

        com.tencent.smtt.sdk.WebView web = new com.tencent.smtt.sdk.WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
        assertTrue(web.getSettings().getJavaScriptEnabled());

        java.io.File dir = activity.getCacheDir();
        java.io.File src = new java.io.File(dir, "a.txt");
        java.nio.file.Files.write(src.toPath(), "hello".getBytes());
        java.io.File zip = new java.io.File(dir, "a.zip");
        zip.delete();
        ag.s_2 params = new ag.s_2();
        params.w(bg.d_2.DEFLATE);
        params.v(bg.c_2.NORMAL);
        sf.a_2 archive = new sf.a_2(zip);
        archive.a(src, params);
        assertTrue(new sf.a_2(zip).u());
        java.io.File out = new java.io.File(dir, "out");
        new sf.a_2(zip).n(out.getAbsolutePath());
        assertEquals("hello", new String(java.nio.file.Files.readAllBytes(new java.io.File(out, "a.txt").toPath())));

        ee.e_2 phones = ee.e_2.d(activity);
        assertEquals(86, phones.l("CN"));
        assertTrue(phones.v(phones.G("13800138000", "CN"), "CN"));

        assertEquals(200, com.google.zxing.client.android.encode.QuickQRcodeEncoder.a("hello", 200).getWidth());
        assertNotNull(com.google.zxing.client.android.encode.QuickEANEncoder.a("6901234567892"));

        java.util.List<java.io.File> same = top.zibin.luban.Luban.with(activity).load(src.getAbsolutePath()).ignoreBy(100).get();
        assertEquals(src, same.get(0));

        assertEquals("", com.example.mtreader.MT3NativeFunc.getversion());
        byte[] hex = new byte[2];
        com.example.mtreader.MT3NativeFunc.asc2hex("A1FF".getBytes(), hex, 2);
        assertEquals((byte) 0xA1, hex[0]);
    }

    @Test
    public void constraintsProviderAndLifecycleScope() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        androidx.constraintlayout.widget.ConstraintLayout root = new androidx.constraintlayout.widget.ConstraintLayout(activity);
        View panel = new View(activity);
        panel.setId(0x7f0a0002);
        root.addView(panel, new androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(100, 100));
        androidx.constraintlayout.widget.ConstraintSet set = new androidx.constraintlayout.widget.ConstraintSet();
        set.clone(root);
        set.constrainHeight(0x7f0a0002, 0);
        set.constrainMaxHeight(0x7f0a0002, 800);
        set.constrainMinHeight(0x7f0a0002, 500);
        set.applyTo(root);
        layout(root, 400, 1000);
        assertEquals(800, panel.getHeight());
        layout(root, 400, 300);
        assertEquals(500, panel.getHeight());

        java.io.File file = new java.io.File(activity.getCacheDir(), "share me.txt");
        java.nio.file.Files.write(file.toPath(), "shared".getBytes());
        android.net.Uri uri = androidx.core.content.FileProvider.getUriForFile(activity, "x.fileProvider", file);
        assertEquals("content", uri.getScheme());
        androidx.core.content.FileProvider provider = Robolectric.setupContentProvider(androidx.core.content.FileProvider.class, "x.fileProvider");
        try (android.database.Cursor c = provider.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("share me.txt", c.getString(c.getColumnIndexOrThrow(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals(6L, c.getLong(c.getColumnIndexOrThrow(android.provider.OpenableColumns.SIZE)));
        }
        assertEquals("text/plain", provider.getType(uri));

        final boolean[] ran = {false};
        kotlinx.coroutines.CoroutineScope scope = androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(activity);
        kotlinx.coroutines.BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                kotlinx.coroutines.CoroutineStart.DEFAULT, (s, cont) -> {
                    ran[0] = true;
                    return kotlin.Unit.INSTANCE;
                });
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }
}
