/*
 * Shows a bottom-anchored dialog with an on/off switch and a horizontal list of four wallpaper
 * change intervals, one of which is highlighted as selected. The selected index lives in
 * mSelectPos: initData loads it from the default SharedPreferences under mKey, list taps move it
 * and repaint the two affected cells, and onCancel and onDismiss write it back as a string.
 * getInstance hands out one shared instance, and onCreateDialog builds the views, dialog and data
 * through initDialog and then initData, so after a dismissal the next show rebuilds the dialog and
 * rereads the value. The inner adapter reads mSelectPos and calls setViewSize so the four cells
 * share the screen width.
 */
package com.zaldavo.vrlockscreen.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.switchbutton.ChangeTimeWifiSwitch;
import com.zaldavo.vrlockscreen.utils.DensityUtil;
import com.zaldavo.vrlockscreen.utils.RecyclerItemClickListener;
import com.zaldavo.vrlockscreen.view.WrapContentLinearLayoutManager;

//切换壁纸弹出框
public class ChangeImageFragment extends DialogFragment {
    /**
     * Created lazily by getInstance and shared by every caller; volatile so the double-checked
     * lock sees a fully built object.
     */
    private static volatile ChangeImageFragment fragment = null;
    private RecyclerView recyclerView;
    private ChangeTimeWifiSwitch switchWifi;
    /**
     * Labels for the four choices; a choice is stored as its index here, so 0 to 3 are the values
     * kept after loading.
     */
    private String[] data = {"关闭", "3小时", "6小时", "12小时"};
    private RecyclerViewAdapter recyclerViewAdapter;
    /**
     * Index into data of the highlighted choice; this is what gets saved, as a decimal string such
     * as "2" for the third label.
     */
    private int mSelectPos = 0;
    private String mKey = "change_image_time";
    /**
     * Both are set in initData; until then they are null and the save in onCancel and onDismiss is
     * skipped.
     */
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    private Display display;
    private View view;
    private Dialog dialog;

    /**
     * Returns the same instance on every call, so its fields (selection, dialog, views) carry over
     * from one show to the next.
     */
    public static ChangeImageFragment getInstance() {
        if (fragment == null) {
            synchronized (ChangeImageFragment.class) {
                if (fragment == null) {
                    fragment = new ChangeImageFragment();
                }
            }
        }
        return fragment;
    }

    public ChangeImageFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built once per show. dismiss() and onDismiss clear it, so the next show
        // builds it again and rereads the stored choice.
        if(dialog == null)
            this.initDialog();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Null when the dialog was never built or no preferences were returned. Cancelling also
        // leads to onDismiss, which writes the same value again; commit writes synchronously.
        if(mEditor != null) {
            mEditor.putString(mKey, String.valueOf(mSelectPos));
            mEditor.commit();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(mEditor != null) {
            mEditor.putString(mKey, String.valueOf(mSelectPos));
            mEditor.commit();
        }
        // Also closed by Back or a touch outside, which do not go through dismiss().
        this.dialog = null;
    }

    /**
     * 初始化数据
     */
    private void initDialog() {
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the dialog's content view supplies the layout params.
        view = inflater.inflate(R.layout.dialog_change_image, null);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        switchWifi = (ChangeTimeWifiSwitch)view.findViewById(R.id.switchWifi);
        // Horizontal so the four cells sit in one row whose widths setViewSize computes.
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false));

        dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        // A touch outside cancels the dialog, which also saves the selection through onCancel and
        // onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null) {
            // Pinned to the bottom edge and widened to the full display width so it appears as a
            // sheet across the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.x = 0;
            lp.y = 0;
            lp.width = display.getWidth();
            dialogWindow.setAttributes(lp);
        }
        // Runs last because it needs recyclerView and switchWifi, which are found above.
        initData();
    }

    private void initData() {
        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if(mPref != null) {
            mEditor = mPref.edit();
            // The default "0" selects the first label when nothing has been saved yet. The stored
            // text must be a decimal integer, or parseInt throws NumberFormatException.
            String value = mPref.getString(mKey, "0");
            mSelectPos = Integer.parseInt(value);
            // An index past the last label falls back to 0; for example, a stored "7" with four
            // labels becomes 0.
            mSelectPos = mSelectPos >= data.length ? 0 : mSelectPos;
        }
        recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), data);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Repaints the old cell as normal, then the new one as selected. getChildAt takes
                // an index among laid-out children, which lines up with the adapter position
                // because setViewSize sizes the four cells to fit one screen width.
                if(position < data.length) {
                    LinearLayout layout = (LinearLayout) recyclerView.getChildAt(mSelectPos).findViewById(R.id.content);
                    TextView textView = (TextView) recyclerView.getChildAt(mSelectPos).findViewById(R.id.textView);
                    if (layout != null && textView != null) {
                        layout.setBackgroundResource(R.drawable.set_time_item_style_normal_bg);
                        textView.setTextColor(Color.parseColor("#4b5555"));
                    }
                    // Set between the two repaints so the first pair of lookups still finds the
                    // previously selected cell.
                    mSelectPos = position;
                    layout = (LinearLayout) recyclerView.getChildAt(mSelectPos).findViewById(R.id.content);
                    textView = (TextView) recyclerView.getChildAt(mSelectPos).findViewById(R.id.textView);
                    if (layout != null && textView != null) {
                        layout.setBackgroundResource(R.drawable.set_time_item_style_select_bg);
                        textView.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Hides the list at build time when the switch is off, without animating.
        this.refreshDialog();
        // Only the list's visibility follows the switch; turning it off leaves mSelectPos and the
        // saved value as they are.
        switchWifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    //开启动画
                    ObjectAnimator m_AlphaIn = ObjectAnimator.ofFloat(recyclerView, "alpha", 0.0f, 1.0f);
                    m_AlphaIn.setDuration(600);
                    m_AlphaIn.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    });
                    m_AlphaIn.start();
                } else {
                    // Fades out over 400 ms and only then sets GONE, so the row keeps its place
                    // until it has faded.
                    ObjectAnimator m_AlphaOut = ObjectAnimator.ofFloat(recyclerView, "alpha", 1.0f, 0.0f);
                    m_AlphaOut.setDuration(400);
                    m_AlphaOut.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationStart(animation);
                            recyclerView.setVisibility(View.GONE);
                        }
                    });
                    m_AlphaOut.start();
                }
            }
        });
    }

    /**
     * 关闭Dialog
     */
    public void dismiss() {
        // Clearing dialog makes the next onCreateDialog build a new one; closing the Dialog still
        // reaches onDismiss, which saves the selection.
        if(dialog != null)
            dialog.dismiss();
        dialog = null;
    }

    /**
     * 刷新Dialog
     */
    public void refreshDialog() {
        // switchWifi is null until the dialog has been built, so an early call does nothing.
        if(switchWifi != null) {
            if(!switchWifi.isChecked()) {
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置view的大小
     */
    private void setViewSize(int index, LinearLayout linearLayout) {
        // Each square cell's side is (width - 3*space - 2*space2) / 4. If dip2px gave 60 and 75 on
        // a display 1080 px wide, size = (1080 - 180 - 150) / 4 = 187.
        int width = display.getWidth();
        int space = DensityUtil.dip2px(getActivity(), 20);
        int space2 = DensityUtil.dip2px(getActivity(), 25);
        int size = (width - (space * 3 + space2 * 2))/4;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        if(params != null) {
            params.width = size;
            params.height = size;
            // The first cell gets space2 on the left and space on the right, the middle cells get
            // space on the right, and the last gets space2 on the right. Together that is 2*space2
            // + 3*space, the same amount subtracted above, so the row fills the width.
            if(index == 0) {
                params.setMargins(space2, 0, space, 0);
            } else if(index == 3) {
                params.setMargins(0, 0, space2, 0);
            } else {
                params.setMargins(0, 0, space, 0);
            }

        }
        linearLayout.setLayoutParams(params);
    }

    /**
     * An inner class, so it reads the fragment's mSelectPos and calls setViewSize when binding.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private String[] data;
        private Context context;

        public RecyclerViewAdapter(Context context, String[] data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getItemCount() {
            // A null array counts as an empty list.
            return data == null ? 0 : data.length;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.set_time_item_style, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.textView = (TextView)view.findViewById(R.id.textView);
            viewHolder.content = (LinearLayout)view.findViewById(R.id.content);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // Colours come from mSelectPos, so rebinding after a scroll or refresh shows the
            // current choice.
            if(i == mSelectPos) {
                viewHolder.content.setBackgroundResource(R.drawable.set_time_item_style_select_bg);
                viewHolder.textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                viewHolder.content.setBackgroundResource(R.drawable.set_time_item_style_normal_bg);
                viewHolder.textView.setTextColor(Color.parseColor("#4b5555"));
            }
            viewHolder.textView.setText(data[i]);
            setViewSize(i, viewHolder.content);
        }

        /**
         * Its two fields are filled in onCreateViewHolder, not in this constructor.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout content;
            TextView textView;
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
