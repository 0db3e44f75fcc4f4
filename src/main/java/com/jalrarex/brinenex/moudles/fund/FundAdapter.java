/*
 * Binds each fund log entry to a row showing its date, reason, an income or expense label and the
 * amount. It reads from the list it was given, which FundActivity keeps appending to, so the item
 * count and rows follow that list after each notifyDataSetChanged.
 */
package com.jalrarex.brinenex.moudles.fund;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.FundModel.Log;

import java.util.List;

public class FundAdapter extends RecyclerView.Adapter<FundAdapter.ItemHolder> {

    private List<Log> mData;
    private Context mContext;

    public FundAdapter(Context context, List<Log> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the inflater does not apply the layout parameters set
        // on the row's root element in XML.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_fund, null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.txtDate.setText(mData.get(position).getDate());
        holder.txtInfo.setText(mData.get(position).getReason());
        // The absolute value is formatted as a float, so 20 shows as "¥20.0" and -12.5 as "¥12.5",
        // and the label and colour carry the sign instead. The currency sign is drawn at 18 dp and
        // the number at 24 dp.
        SpannableString spannableString = new SpannableString("¥" + Math.abs(mData.get(position).getAmount().floatValue()));
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(24, true), 1, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // An amount of exactly zero is shown as income.
        if (mData.get(position).getAmount() >= 0) {
            holder.txtBalance.setTextColor(mContext.getResources().getColor(R.color.destination));
            holder.txtBalance.setText("收入");
            holder.txtMoney.setTextColor(mContext.getResources().getColor(R.color.destination));
        } else {
            holder.txtBalance.setTextColor(mContext.getResources().getColor(R.color.fund_balance));
            holder.txtBalance.setText("支出");
            holder.txtMoney.setTextColor(mContext.getResources().getColor(R.color.fund_balance));
        }
        holder.txtMoney.setText(spannableString);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Keeps the four row TextViews so that binding does not have to search the view tree again.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView txtBalance;
        private TextView txtDate;
        private TextView txtMoney;
        private TextView txtInfo;

        public ItemHolder(View view) {
            super(view);
            txtBalance = (TextView) view.findViewById(R.id.item_balance);
            txtDate = (TextView) view.findViewById(R.id.item_date);
            txtMoney = (TextView) view.findViewById(R.id.item_money);
            txtInfo = (TextView) view.findViewById(R.id.item_info);
        }
    }
}
