/*
 * Drives FaceManager.INSTANCE's asynchronous loading and waits for each outcome, recording them in
 * results in call order. First a missing library path is reported as missing. Then an existing but
 * empty file is reported as an error. After that, isInitializing must clear, and detect and
 * clearFeatures must refuse work because loading never succeeded.
 */
package face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pospalface.bean.model.FaceBaseModel;
import com.pospalface.bean.model.FaceModel;
import com.pospalface.bean.request.FaceDetect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.valririo.www.android_phone_pos.valririo.R;

/** Loading the face recogniser: a missing model file, a device without a recogniser, calls before it is ready. */
@RunWith(RobolectricTestRunner.class)
public class FaceManagerTest {

    /**
     * Shared by both init calls: index 0 is the first outcome, index 1 the second. The latch's
     * countDown and await order each write before the read.
     */
    private final List<String> results = new ArrayList<>();

    private void init(FaceModel model) throws InterruptedException {
        // One latch per call, released by whichever listener method runs.
        final CountDownLatch done = new CountDownLatch(1);
        FaceManager.INSTANCE.initAsync(RuntimeEnvironment.getApplication(), model, new FaceInitListener() {
            @Override
            public void error(String msg) {
                results.add("error " + msg);
                done.countDown();
            }

            @Override
            public void mooelNotExist(FaceBaseModel faceBaseModel) {
                results.add("missing");
                done.countDown();
            }

            @Override
            public void success() {
                results.add("ok");
                done.countDown();
            }
        });
        // Fails if no listener method runs within 5 s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aMissingModelIsReportedAndAnAbsentRecogniserLeavesCallsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FaceModel model = new FaceModel();
        // The path points at a file that doesn't exist.
        model.setLocalSo(new File(context.getFilesDir(), "face/libmissing.so").getPath());
        init(model);
        assertEquals("missing", results.get(0));

        File so = new File(context.getFilesDir(), "libface.so");
        // An empty file exists, so the model isn't missing, but loading it still fails with an
        // error.
        so.createNewFile();
        model.setLocalSo(so.getPath());
        init(model);
        assertTrue(results.get(1), results.get(1).startsWith("error "));
        // the flag clears just after the listener returns, on the loader thread
        for (int i = 0; i < 100 && FaceManager.INSTANCE.isInitializing(); i++) {
            Thread.sleep(20);
        }
        assertFalse(FaceManager.INSTANCE.isInitializing());

        final List<String> detect = new ArrayList<>();
        // The message is read straight after the call, so the refusal is expected before detect
        // returns.
        FaceManager.INSTANCE.detect(context, new FaceDetect(), new FaceResultListener() {
            @Override
            public void error(String msg) {
                detect.add(msg);
            }

            @Override
            public void success() {
                detect.add("ok");
            }
        });
        assertEquals(context.getString(R.string.face_not_initialized_please_try_restarting), detect.get(0));
        // -1 is what clearFeatures returns with no recogniser loaded.
        assertEquals(-1, FaceManager.INSTANCE.clearFeatures());
    }
}
