/*
 * Binds contacts into RecyclerView rows showing the name, the English name, the phone number, and
 * either the ID card or the passport number. The mode is fixed at construction. In choose mode, a
 * row's check icon is on when its id equals the value given to setChoose_id, and a tap returns
 * that contact to the calling activity and closes it. Otherwise a tap opens ContactEditActivity
 * for that contact. Both tap paths cast the context to Activity, so it must be one.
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
import com.jalrarex.brinenex.moudles.contact.ContactActivity;
import com.jalrarex.brinenex.moudles.contact.ContactEditActivity;
import com.jalrarex.brinenex.util.StrUtils;
import com.jalrarex.common.base.BaseRecycleAdapter;

import java.util.List;

public class ContactListAdapter extends BaseRecycleAdapter<Contact> {

    /**
     * Fixed by the constructor; it picks return-on-tap or edit-on-tap and decides whether the
     * check icon is updated.
     */
    private boolean isChooseContact = false;
    /**
     * Id of the chosen contact; it stays -1 until set, so no row is checked unless a contact's id
     * is -1.
     */
    private int choose_id = -1;


    public ContactListAdapter(Context ctx, List<Contact> data, boolean isChooseContact) {
        super(ctx, data);
        this.isChooseContact = isChooseContact;
    }

    /**
     * Only stores the id; rows already on screen keep their icon until they are bound again, for
     * example after notifyDataSetChanged.
     */
    public void setChoose_id(int choose_id) {
        this.choose_id = choose_id;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View contact_list_item = View.inflate(mContext, R.layout.contact_list_item, null);
        return new ContactHoder(contact_list_item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Contact contact = list.get(position);
        ContactHoder hoder = (ContactHoder) viewHolder;
        hoder.zh_name.setText(contact.getName());
        // Surname comes first, followed by two spaces and then the given name.
        hoder.en_name.setText(contact.getEnSurname() + "  " + contact.getEnFirstName());
        hoder.phone_num.setText(StrUtils.isEmpty(contact.getPhone()) ? "--" : contact.getPhone());
        // The ID card wins when present; with an empty ID card, the row is labelled passport and
        // shows the passport number, and "--" if that is empty too.
        boolean idCardEmpty = StrUtils.isEmpty(contact.getIdCard());
        String card_or_passeport_key = idCardEmpty ? "护照" : "身份证";
        String card_or_passeport = idCardEmpty ? contact.getPassport() : contact.getIdCard();
        hoder.id_card_or_passeport.setText(StrUtils.isEmpty(card_or_passeport) ? "--" : card_or_passeport);
        hoder.id_card_or_passeport_key.setText(card_or_passeport_key);
        if (isChooseContact) {
            if (choose_id == contact.getId()) {
                hoder.choose_contact.setImageResource(R.drawable.destination_add_checked);
            } else {
                hoder.choose_contact.setImageResource(R.drawable.destination_add_unchecked);
            }
        }
        hoder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Throws ClassCastException if the adapter was built with a non-Activity context.
                Activity mActivity = (Activity) mContext;
                if (isChooseContact) {
                    Intent intent = new Intent();
                    // The contact must be Serializable or Parcelable to go into the extras; the
                    // caller reads it back under the key "contact".
                    intent.putExtra("contact", contact);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                } else {
                    Intent intent = new Intent(view.getContext(), ContactEditActivity.class);
                    intent.putExtra("ContactEditActivity_contact", contact);
                    // The result arrives in the hosting activity's onActivityResult.
                    mActivity.startActivityForResult(intent, ContactActivity.REQUEST_EDIT_CONTACT);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return list != null ? list.size() : 0;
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
            zh_name = (TextView) getViewById(R.id.zh_name, itemView);
            en_name = (TextView) getViewById(R.id.en_name, itemView);
            phone_num = (TextView) getViewById(R.id.phone_num, itemView);

            id_card_or_passeport_key = (TextView) getViewById(R.id.id_card_or_passeport_key, itemView);
            id_card_or_passeport = (TextView) getViewById(R.id.id_card_or_passeport, itemView);

            choose_contact = (ImageView) getViewById(R.id.choose_contact, itemView);
        }

    }
}
