/*
 * Turns a list of User entries into RecyclerView rows, one row per entry, using the
 * adapter_invite_voucher layout. onBindViewHolder reads the entry at each position and fills three
 * views: the avatar, loaded from the URL passed through ImageUtil.filterUrl; the user's name; and
 * an info line. The info line's text and color depend on the entry's getBuy value.
 */
package com.jalrarex.brinenex.moudles.fund;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.InviteVoucher.User;
import com.jalrarex.brinenex.util.image.ImageUtil;

import java.util.List;

public class InviteVoucherAdapter extends RecyclerView.Adapter<InviteVoucherAdapter.ItemHolder> {
    private Context mContext;
    /**
     * The list is kept by reference, and getItemCount reads its size on every call. Whoever
     * changes this list must notify the adapter.
     */
    private List<User> mData;

    public InviteVoucherAdapter(Context mContext, List<User> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null root means the parent RecyclerView is not used to build the layout
        // params of the row's root view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_invite_voucher, null);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        itemHolder.userAvatar.setImageURI(Uri.parse(ImageUtil.filterUrl(mData.get(position).getUser().getAvatar(), false)));
        itemHolder.txtUserName.setText(mData.get(position).getUser().getName());
        // A null getBuy and a zero getBuy both go to the gray branch. Any other value, for example
        // 1, shows the colored reward text built from getAmount.
        if (mData.get(position).getBuy() != null && mData.get(position).getBuy() != 0) {
            itemHolder.txtInfo.setTextColor(mContext.getResources().getColor(R.color.destination));
            itemHolder.txtInfo.setText("奖励" + mData.get(position).getAmount() + "元");
        } else {
            itemHolder.txtInfo.setTextColor(mContext.getResources().getColor(R.color.common_dark_gray));
            itemHolder.txtInfo.setText("未消费");
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView userAvatar;
        private TextView txtUserName;
        private TextView txtInfo;

        public ItemHolder(View view) {
            super(view);
            userAvatar = (SimpleDraweeView) view.findViewById(R.id.user_avatar);
            txtUserName = (TextView) view.findViewById(R.id.user_name);
            txtInfo = (TextView) view.findViewById(R.id.user_price);
        }
    }
}
