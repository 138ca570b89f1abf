/*
 * Saves four OCR batches of type 3 and one of type 4 through OrcAnalyzeTicketDao, each batch known
 * by its timeMills, and checks that only the three newest type-3 batches remain and that the first
 * batch's picture file went with it. It then reads a batch back as table JSON with header, columns
 * and rows, and deletes a batch by its time.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.valririo.www.vo.OrcAnalyzeData;

/** OCR results: a parse is saved as rows of one batch, read back as one table, and only the last three batches stay. */
@RunWith(RobolectricTestRunner.class)
public class OrcAnalyzeTicketDaoTest {

    @Test
    public void parsesAreSavedReadAsOneTableAndTheOldestIsDropped() throws Exception {
        OrcAnalyzeTicketDao dao = OrcAnalyzeTicketDao.INSTANCE;
        // Only batch 1 points at a real temp file, so its deletion can be seen; the other batches
        // use paths that do not exist.
        File first = File.createTempFile("ocr", ".jpg");
        for (long t = 1; t <= 4; t++) {
            String path = t == 1 ? first.getPath() : "/none/" + t;
            dao.saveRecords(Arrays.asList(row(t, path, "[\"milk\",\"2\"]"), row(t, path, "[\"egg\",\"6\"]")), 3);
        }
        dao.saveRecords(Arrays.asList(row(9, "/none/9", "[\"tea\",\"1\"]")), 4);

        // the fourth parse of type 3 dropped the first, with its picture
        List<OrcAnalyzeData> kept = dao.queryByType(3);
        // Batches 2, 3 and 4 stay with two rows each, six in all, oldest first.
        assertEquals(6, kept.size());
        assertEquals(2L, kept.get(0).getTimeMills());
        assertFalse(first.exists());
        assertEquals(1, dao.queryByType(4).size());

        // buildTableJson is given time 4: batch 4 holds the milk and egg rows, so row 1 is egg.
        JSONObject table = new JSONObject(dao.buildTableJson(4));
        assertTrue(table.getBoolean("hasHeader"));
        assertEquals("name", table.getJSONArray("columns").getJSONObject(0).getString("caption"));
        assertEquals(2, table.getJSONArray("rows").length());
        assertEquals("egg", table.getJSONArray("rows").getJSONArray(1).getString(0));

        dao.deleteByTimeMills(4);
        // Deleting time 4 removes its two rows, leaving batches 2 and 3.
        assertEquals(4, dao.queryByType(3).size());
    }

    private static OrcAnalyzeData row(long time, String path, String cells) {
        OrcAnalyzeData d = new OrcAnalyzeData();
        d.setTimeMills(time);
        d.setColumns("[{\"caption\":\"name\"},{\"caption\":\"\"}]");
        d.setRows(cells);
        d.setPath(path);
        // The type follows the cells: the tea row is type 4, all others type 3, matching the type
        // passed to saveRecords.
        d.setType(cells.contains("tea") ? 4 : 3);
        return d;
    }
}
