/*
 * A ListView adapter over the same contact row layout, with a view holder stored in each row's tag
 * so recycled rows skip the view lookups. Each row shows the name, the English name with the given
 * name first, the phone number, and the contact's email in the column the layout uses for
 * documents. In choose mode a tap hands the contact back to the calling activity and finishes it.
 * Otherwise a tap opens ContactEditActivity with request code 1. The context must be an Activity
 * for both paths.
 */
package com.jalrarex.brinenex.moudles.contact.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.model.contactList.Contact;
import com.jalrarex.brinenex.moudles.contact.ContactEditActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.common.base.BaseAdapter;

import java.util.List;

public class ContactListAdapter1 extends BaseAdapter<Contact> {

    private boolean isChooseContact = false;
    private int choose_id = -1;


    public ContactListAdapter1(List<Contact> list, Context ctx) {
        super(list, ctx);
    }

    public ContactListAdapter1(List<Contact> list, Context ctx, int type) {
        super(list, ctx, type);
    }

    /**
     * The only constructor that turns on choose mode; the other two leave it false.
     */
    public ContactListAdapter1(List<Contact> list, Context ctx, boolean isChooseContact) {
        super(list, ctx);
        this.isChooseContact = isChooseContact;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final Contact contact = list.get(position);
        ContactHoder hoder;
        // A fresh row creates a holder, which stores itself as the row's tag; a recycled row gets
        // that holder back from the tag.
        if (view == null) {
            view = View.inflate(mCtx, R.layout.contact_list_item, null);
            hoder = new ContactHoder(view);
        } else {
            hoder = (ContactHoder) view.getTag();
        }
        hoder.zh_name.setText(contact.getName());
        hoder.en_name.setText(contact.getEnFirstName() + "  " + contact.getEnSurname());
        hoder.phone_num.setText(StrUtils.isEmpty(contact.getPhone()) ? "--" : contact.getPhone());
        String email = contact.getEmail();
        //身份证一栏显示邮箱
        String email_text = StrUtils.isEmpty(email) ? "--" : email;

        // An empty email shows "--", and the label is always the email label.
        hoder.id_card_or_passeport.setText(email_text);
        hoder.id_card_or_passeport_key.setText("邮箱");
        // In choose mode the check icon is cleared rather than set, so no row shows a tick.
        if (isChooseContact) {
            hoder.choose_contact.setImageBitmap(null);
        }

        hoder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws ClassCastException if the adapter was built with a non-Activity context.
                Activity mActivity = (Activity) mCtx;
                if (isChooseContact) {
                    Intent intent = new Intent();
                    intent.putExtra("contact", contact);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                } else {
                    Intent intent = new Intent(view.getContext(), ContactEditActivity.class);
                    intent.putExtra("ContactEditActivity_contact", contact);
                    mActivity.startActivityForResult(intent, 1);
                }
            }
        });
        return view;
    }

    public void setChoose_id(int choose_id) {
        this.choose_id = choose_id;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public void setList(List<Contact> list) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list
        // appear on the next refresh.
        this.list = list;
        notifyDataSetChanged();
    }


    static class ContactHoder extends RecyclerView.ViewHolder {

        TextView zh_name;
        TextView en_name;
        TextView phone_num;
        TextView id_card_or_passeport_key;
        TextView id_card_or_passeport;

        ImageView choose_contact;

        public ContactHoder(View itemView) {
            super(itemView);
            itemView.setTag(this);
            zh_name = (TextView) getViewById(R.id.zh_name, itemView);
            en_name = (TextView) getViewById(R.id.en_name, itemView);
            phone_num = (TextView) getViewById(R.id.phone_num, itemView);

            id_card_or_passeport_key = (TextView) getViewById(R.id.id_card_or_passeport_key, itemView);
            id_card_or_passeport = (TextView) getViewById(R.id.id_card_or_passeport, itemView);

            choose_contact = (ImageView) getViewById(R.id.choose_contact, itemView);
        }

    }
}
