package app.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * 照片监听器
 */
public interface ProductPhotoListener {

    /**
     * 照片显示
     *
     * @param position 位置信息
     */
    void onPhotoTap(int position);

    /**
     * 照片删除事件
     *
     * @param position 位置信息
     */
    void onPhotoDelete(int position);

    /**
     * 照片数量变化
     *
     * @param count 数量
     */
    void onPhotoUpdate(int count, @Nullable ImageView ivLeft, @Nullable ImageView ivRight);
}
