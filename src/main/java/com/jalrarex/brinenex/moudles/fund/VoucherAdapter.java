/*
 * Draws each Quan as a ticket row. The price shows the currency sign small and the amount large.
 * The background and text color come from the voucher's status. Below that sits a stack of 12sp
 * detail lines, one each for reason, minimum spend, expiry and category, rebuilt on every bind.
 * Taps report the bound position to the listener set through onItemClickListener, which
 * VoucherActivity provides. The price and detail margins are recomputed from the screen width each
 * time a row is bound.
 */
package com.jalrarex.brinenex.moudles.fund;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.SlideUpMenuDialog;
import com.jalrarex.brinenex.model.Voucher.Quan;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.brinenex.util.ViewUtils;

import java.util.List;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.ItemHolder> {
    private Context mContext;
    private List<Quan> mData;
    /**
     * May be null. The click handler checks it before calling.
     */
    private SlideUpMenuDialog.OnItemClickListener onItemClickListener;

    public VoucherAdapter(Context mContext, List<Quan> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_voucher, null);
        return new ItemHolder(view);
    }

    /**
     * A setter despite its name. Each call replaces the earlier listener.
     */
    public void onItemClickListener(SlideUpMenuDialog.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, final int position) {
        SpannableString spannableString = new SpannableString("¥" + mData.get(position).getAmount());
        // AbsoluteSizeSpan with dip set to true sizes text in density-independent pixels. For an
        // amount of 50 the text is "¥50": index 0 to 1 gets size 20, and index 1 to 3 gets size
        // 54.
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(54, true), 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        itemHolder.txtPrice.setText(spannableString);
        // Holders are recycled, so detail lines from the previous voucher must be removed before
        // new ones are added.
        itemHolder.linearInfo.removeAllViews();
        // For a status outside 0 to 3, color stays 0, which is fully transparent. The background
        // then keeps whatever the recycled holder last showed.
        int color = 0;
        if (mData.get(position).getStatus() == 0) {
            itemHolder.imgBackground.setImageResource(R.drawable.voucher_ticket1);
            color = mContext.getResources().getColor(R.color.common_white);
        } else if (mData.get(position).getStatus() == 1) {
            itemHolder.imgBackground.setImageResource(R.drawable.voucher_ticket3);
            color = mContext.getResources().getColor(R.color.black_20);
        } else if (mData.get(position).getStatus() == 2) {
            itemHolder.imgBackground.setImageResource(R.drawable.voucher_ticket2);
            color = mContext.getResources().getColor(R.color.black_20);
        } else if (mData.get(position).getStatus() == VoucherActivity.LIMIT_STATUS) {
            itemHolder.imgBackground.setImageResource(R.drawable.voucher_ticket3);
            color = mContext.getResources().getColor(R.color.black_20);
        }
        itemHolder.txtPrice.setTextColor(color);
        if (!StrUtils.isEmpty(mData.get(position).getReason())) {
            TextView textView = new TextView(mContext);
            textView.setTextColor(color);
            textView.setTextSize(12);
            textView.setText("· " + mData.get(position).getReason());
            itemHolder.linearInfo.addView(textView);
        }

        // The line appears only when the truncated limit is above zero, so a limit of 0.5 is left
        // out. The text shows the untruncated value.
        if (mData.get(position).getLimit().intValue() > 0) {
            TextView textView = new TextView(mContext);
            textView.setTextColor(color);
            textView.setTextSize(12);
            // setPadding takes pixels, not density-independent units.
            textView.setPadding(0, 5, 0, 5);
            textView.setText("· 满¥" + mData.get(position).getLimit()
                    + "可用");
            itemHolder.linearInfo.addView(textView);
        }
        if (!StrUtils.isEmpty(mData.get(position).getExpire())) {
            TextView textView = new TextView(mContext);
            textView.setTextColor(color);
            textView.setTextSize(12);
            textView.setText("· " + mData.get(position).getExpire() + "过期");
            itemHolder.linearInfo.addView(textView);
        }
        if (!StrUtils.isEmpty(mData.get(position).getCategory())) {
            TextView textView = new TextView(mContext);
            textView.setTextColor(color);
            textView.setTextSize(12);
            textView.setText("· " + mData.get(position).getCategory());
            itemHolder.linearInfo.addView(textView);
        }

        // The listener reports the position fixed at this bind. VoucherActivity checks that
        // position against the list size.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onClick(position);
                }
            }
        });
        // Margins are set again on each bind because they depend only on screen width.
        layoutParams(itemHolder.txtPrice, itemHolder.linearInfo);
    }

    /**
     * 按屏幕宽度设置价格和说明区域的左边距
     */
    private void layoutParams(TextView textView, LinearLayout linearLayout) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // For a width of 984, the price gets a left margin of 984 / 5 = 196. The detail block gets
        // 984 * 3 / 5 = 590. The casts require both views to sit inside a RelativeLayout in
        // adapter_voucher.
        int screenWidth = ViewUtils.getScreenWidth() - ViewUtils.getPixels(32);
        params.setMargins(screenWidth / 5, 0, 0, 0);
        textView.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsLl = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
        paramsLl.setMargins(screenWidth * 3 / 5, 0, 0, 0);
        linearLayout.setLayoutParams(paramsLl);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Caches the background image, the price text and the container for the detail lines. These
     * are looked up once per inflated row.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView imgBackground;
        private TextView txtPrice;
        private LinearLayout linearInfo;

        public ItemHolder(View view) {
            super(view);
            imgBackground = (ImageView) view.findViewById(R.id.item_img_background);
            txtPrice = (TextView) view.findViewById(R.id.item_txt_price);
            linearInfo = (LinearLayout) view.findViewById(R.id.item_linear_info);
        }
    }
}
