/*
 * Feeds a RecyclerView with one row per teaching week. Each row shows a "第N周" label with the
 * number enlarged, and a dot-grid image of that week from WeekCellUtil. The row background marks
 * the selected week first and the current week second. Week numbers for highlighting are taken as
 * list position + 1. Row taps are forwarded with their position to the listener set through
 * setOnItemClickListener.
 */
package cn.ixvaren.edu.ytvc.timetable.model.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvaren.edu.ytvc.R;
import cn.ixvaren.edu.ytvc.timetable.model.WeekCell;
import cn.ixvaren.edu.ytvc.timetable.model.util.WeekCellUtil;

import java.util.List;

public class WeekAdapter extends RecyclerView.Adapter<WeekAdapter.WeekViewHolder> {

    private OnItemClickListener onItemClickListener;

    private List<WeekCell> weekcells;
    private Context context;
    /**
     * Both week numbers are 1-based and are compared against position + 1 during binding.
     */
    private int selectedWeek;
    private int currentWeek;

    public WeekAdapter(Context context, List<WeekCell> weekcells, int selectedWeek, int currentWeek) {

        this.weekcells = weekcells;
        this.context = context;
        this.selectedWeek = selectedWeek;
        this.currentWeek = currentWeek;
    }

    public static interface OnItemClickListener {
        public void itemClickLstener(View itemView, int position);
    }

    @Override
    public int getItemCount() {
        return weekcells.size();
    }

    @Override
    public void onBindViewHolder(WeekViewHolder vh, final int position) {
        // This assumes list position n holds week n + 1. The label text instead comes from the
        // cell's own getWeekNumber.
        final int weekNum = position + 1;
        String week = "第" + weekcells.get(position).getWeekNumber() + "周";

        SpannableString sStr = new SpannableString(week);
        //通过CharacterStyle给字符串设置样式
        if (week.length() == 3) {
            sStr.setSpan(new AbsoluteSizeSpan(20, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sStr.setSpan(new AbsoluteSizeSpan(20, true), 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //显示的时候设置给TextView
        vh.tvName.setText(sStr);

        int weekdatas[][] = weekcells.get(position).getWeekdatas();
        // A fresh bitmap is drawn on every bind.
        Bitmap bitmap = WeekCellUtil.getSyllabusBitmap(context, weekdatas);
        vh.ivWeekcell.setImageBitmap(bitmap);

        int bgRes;
        // If the current week is also the selected week, it gets the selected background.
        if (weekNum == selectedWeek) {
            bgRes = R.drawable.item_timetable_selected_week_bg;
        } else if (weekNum == currentWeek) {
            bgRes = R.drawable.item_timetable_current_week_bg;
        } else {
            bgRes = R.drawable.transparent;
        }
        // The background is set on every bind, because holders are recycled; skipping it would
        // leave a reused row with a stale highlight.
        vh.itemView.setBackgroundResource(bgRes);
        vh.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener must be set before any row is tapped. The position reported is the
                // one captured when the row was bound.
                onItemClickListener.itemClickLstener(v, position);
            }
        });
    }

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup viewGroup, int arg1) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_timetable_weeks, viewGroup, false);

        return new WeekViewHolder(itemView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public int getSelectedWeek() {
        return selectedWeek;
    }

    /**
     * This only stores the value. Rows already on screen keep their background until they are
     * bound again.
     */
    public void setSelectedWeek(int selectedWeek) {
        this.selectedWeek = selectedWeek;
    }

    public int getCurrentWeek() {
        return currentWeek;
    }

    public void setCurrentWeek(int currentWeek) {
        this.currentWeek = currentWeek;
    }

    public class WeekViewHolder extends RecyclerView.ViewHolder {

        TextView tvName;
        ImageView ivWeekcell;

        public WeekViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_week);
            ivWeekcell = (ImageView) itemView.findViewById(R.id.iv_weekcell);
        }
    }
}
