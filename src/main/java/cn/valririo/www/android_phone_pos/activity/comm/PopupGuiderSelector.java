/*
 * Lets the user pick one guider from the shared RamStatic.guiders list and, on OK, hands it to an
 * OnGuiderSelectedListener before closing through the activity's back handling. onCreateView binds
 * the views, seeds selectedGuider from the fragment arguments and posts GuiderListRunnable to the
 * list. A row tap then stores the guider at that position and redraws the list, and GuiderAdapter
 * activates the check image on whichever row equals selectedGuider.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import app.common.RamStatic;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.valririo.R;
import app.display.AppLogger;
import cn.valririo.www.vo.SdkGuider;

/**
 * Popup that lists RamStatic.guiders for a single choice and hands the chosen guider to the
 * listener when OK is pressed.
 */
public class PopupGuiderSelector extends BaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.item_ls)
    ListView itemLs;
    /**
     * onItemClick calls this without a null check, so it must be set before the first row tap.
     */
    GuiderAdapter adapter;
    private OnGuiderSelectedListener listener;

    /**
     * The current choice; it may be null until a row is tapped, and OK refuses to close while it
     * is.
     */
    SdkGuider selectedGuider;

    public PopupGuiderSelector() {
        fragmentType = 1;
    }

    public void setListener(OnGuiderSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pop_single_item_select, container, false);
        ButterKnife.bind(this, rootView);

        // getArguments() must not be null here, so the fragment needs a Bundle; a missing
        // "selectedGuider" entry just leaves nothing selected.
        selectedGuider = (SdkGuider) getArguments().getSerializable("selectedGuider");

        titleTv.setText(R.string.guider_title_guide);

        itemLs.setOnItemClickListener(this);
        // post queues the runnable to run later on the UI thread rather than during onCreateView.
        itemLs.post(new GuiderListRunnable(this));


        AppLogger.log("PopupGuiderSelector onCreateView");

        return rootView;
    }

    @OnClick({R.id.close_ib, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
            // Close and cancel leave without calling the listener, so the caller receives no
            // selection.
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.ok_btn:
                if (selectedGuider == null) {
                    // The toast keeps the popup open so the user can still pick a row.
                    showToast(R.string.select_guider_first);
                    return;
                }

                if (listener != null) {
                    listener.onGuiderSelected(selectedGuider);
                }

                // The popup closes even when no listener is set.
                getActivity().onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes RamStatic.guiders directly, so that list must not change while the
        // popup is shown. The notify call redraws the rows so the check mark moves.
        selectedGuider = RamStatic.guiders.get(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        AppLogger.log("PopupGuiderSelector onDestroyView");
        super.onDestroyView();
        // Unbinding after super clears the bound view fields, so they are null once the view is
        // gone.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        AppLogger.log("PopupGuiderSelector onResume");
        super.onResume();
    }

    class GuiderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count and the rows are read live from RamStatic.guiders, so changes there show
            // on the next redraw.
            return RamStatic.guiders.size();
        }

        @Override
        public Object getItem(int position) {
            return RamStatic.guiders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }

            // The holder travels with the row view as its tag; a freshly inflated view gets a new
            // one.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // The name is rewritten only when the row view last showed another position: a view
            // that showed row 3 and is asked for row 3 again skips it. The check mark below is set
            // on every call because the selection changes without the position changing.
            if (holder.position != position) {
                holder.bindGuider(position);
                convertView.setTag(holder);
            }


            SdkGuider guider = RamStatic.guiders.get(position);

            // Matching uses SdkGuider.equals, so the guider passed in the arguments can mark a
            // list entry that equals it without being the same object.
            if (selectedGuider != null && guider.equals(selectedGuider)) {
                holder.checkView.setActivated(true);
            } else {
                holder.checkView.setActivated(false);
            }

            return convertView;
        }

        class ViewHolder {
            /**
             * -1 matches no real position, so a new holder always binds on first use.
             */
            int position = -1;

            LinearLayout rootLayout;

            TextView nameView;

            ImageView checkView;

            ViewHolder(View view) {
                rootLayout = (LinearLayout) view.findViewById(R.id.root_ll);
                nameView = (TextView) view.findViewById(R.id.name_tv);
                checkView = (ImageView) view.findViewById(R.id.check_iv);
            }

            void bindGuider(int position) {
                AppLogger.log("bindView position = " + position);
                SdkGuider guider = RamStatic.guiders.get(position);
                // Shows the name followed by the job number, for example name A and number 12 give
                // "A(12)".
                nameView.setText(guider.getName() + "(" + guider.getJobNumber() + ")");

                this.position = position;
            }
        }
    }

    public interface OnGuiderSelectedListener {
        void onGuiderSelected(SdkGuider guider);
    }
}
