/*
 * Queries the MediaStore for image ids and file paths, newest first and optionally without GIFs,
 * and shows the file names in a multi-choice grid. selectedPhotos and selectedPhotoIds are
 * parallel lists. toggle edits them together, and the done button returns them. After each tap,
 * toggle re-syncs the tapped cell's check and the button's "count of max" text from
 * selectedPhotos. That list, not the grid's own check state, decides what is returned.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import cn.valririo.www.android_phone_pos.valririo.R;

/**
 * The device's pictures (MediaStore) as a grid of names: a tap selects up to MAX_COUNT (the given
 * SELECTED_PHOTOS / SELECTED_PHOTO_IDS start selected), the button hands the chosen paths and ids back
 * as SELECTED_PHOTOS and SELECTED_PHOTO_IDS. No camera tile.
 */
public class PhotoPickerActivity extends Activity {
    /**
     * paths and ids are filled in the same cursor loop as the grid's names. Index i in all three
     * refers to one image.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private final ArrayList<Integer> ids = new ArrayList<>();
    /**
     * Matched to selectedPhotoIds by index, so a removal at index i drops the path and the id at
     * that same index.
     */
    private ArrayList<String> selectedPhotos;
    private ArrayList<Integer> selectedPhotoIds;
    private int maxCount;
    private GridView grid;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 9 when the caller passes no MAX_COUNT.
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        selectedPhotos = getIntent().getStringArrayListExtra("SELECTED_PHOTOS");
        selectedPhotoIds = getIntent().getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
        if (selectedPhotos == null) {
            selectedPhotos = new ArrayList<>();
        }
        if (selectedPhotoIds == null) {
            selectedPhotoIds = new ArrayList<>();
        }
        boolean showGif = getIntent().getBooleanExtra("SHOW_GIF", false);
        // With showGif false, the selection drops rows whose MIME type equals image/gif. With
        // true, the selection is null and every image row comes back, sorted by DATE_ADDED
        // descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?", showGif ? null : new String[]{"image/gif"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        ArrayList<String> names = new ArrayList<>();
        // A null cursor leaves all three lists empty. The grid is then blank, but done still
        // returns the initial selection.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
                paths.add(cursor.getString(1));
                names.add(new File(cursor.getString(1)).getName());
            }
            cursor.close();
        }
        grid = new GridView(this);
        grid.setId(R.id.photo_picker_grid);
        grid.setNumColumns(getIntent().getIntExtra("column", 4));
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        grid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Only passed-in paths found by this query are shown checked. Others stay in
        // selectedPhotos and are returned by done.
        for (int i = 0; i < paths.size(); i++) {
            grid.setItemChecked(i, selectedPhotos.contains(paths.get(i)));
        }
        // The grid toggles the check itself before this listener runs. toggle then resets it from
        // selectedPhotos, so a refused add ends up unchecked again.
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        done = new Button(this);
        done.setId(R.id.photo_picker_done);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", selectedPhotos)
                    .putIntegerArrayListExtra("SELECTED_PHOTO_IDS", selectedPhotoIds));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(done);
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void toggle(int position) {
        int index = selectedPhotos.indexOf(paths.get(position));
        if (index >= 0) {
            selectedPhotos.remove(index);
            // Guards an id list shorter than the path list. For example, with three paths passed
            // in but two ids, removing the third path removes no id.
            if (index < selectedPhotoIds.size()) {
                selectedPhotoIds.remove(index);
            }
        } else if (selectedPhotos.size() < maxCount) {
            selectedPhotos.add(paths.get(position));
            selectedPhotoIds.add(ids.get(position));
        } else {
            Toast.makeText(this, getString(R.string.photo_picker_max, maxCount), Toast.LENGTH_SHORT).show();
        }
        grid.setItemChecked(position, selectedPhotos.contains(paths.get(position)));
        showCount();
    }

    private void showCount() {
        done.setText(getString(R.string.photo_picker_done, selectedPhotos.size(), maxCount));
    }
}
