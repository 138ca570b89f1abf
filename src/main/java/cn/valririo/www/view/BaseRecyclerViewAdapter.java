package cn.valririo.www.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list: subclasses give the view type, create and bind holders.
 * The list is the caller's, so changes to it show after notifyDataSetChanged().
 */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> mDataList;
    protected RecyclerView mRecyclerView;
    private OnItemClickListener onItemClickListener;

    /** A tap on an item row, with the row's position. */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public BaseRecyclerViewAdapter(List<T> dataList, RecyclerView recyclerView) {
        this.mDataList = dataList;
        this.mRecyclerView = recyclerView;
    }

    public abstract int getViewType(int position);

    public abstract RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType);

    public abstract void bindHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        if (isFooter(position)) {
            return FOOTER_VIEW_TYPE;
        }
        return getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == FOOTER_VIEW_TYPE) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(cn.valririo.www.android_phone_pos.valririo.R.layout.list_footer, parent, false)) {
            };
        }
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (isFooter(position)) {
            ((TextView) holder.itemView.findViewById(cn.valririo.www.android_phone_pos.valririo.R.id.tv))
                    .setText(loadMoreEnded ? cn.valririo.www.android_phone_pos.valririo.R.string.stock_list_end
                            : cn.valririo.www.android_phone_pos.valririo.R.string.base_loading);
            return;
        }
        bindHolder(holder, position);
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            });
        }
    }

    /** Rows bound from now on report taps to the listener. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        int count = mDataList == null ? 0 : mDataList.size();
        return showFooter && count > 0 ? count + 1 : count;
    }

    // ---- a footer row under a non-empty list (loading, or the end of the list) ----
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE;
    private boolean showFooter;
    private int footerType;
    private boolean loadMoreEnded;

    private boolean isFooter(int position) {
        return showFooter && mDataList != null && position == mDataList.size();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    /** The kind of footer the list asks for (1: the end-of-list line). */
    public void setFooterType(int footerType) {
        this.footerType = footerType;
    }

    /** No more pages: the footer shows the end of the list. */
    public void loadMoreEnd() {
        loadMoreEnded = true;
    }
}
