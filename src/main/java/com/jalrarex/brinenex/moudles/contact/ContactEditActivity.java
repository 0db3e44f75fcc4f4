/*
 * Fills a form from the passed contact, if any; on save it writes the form back into that contact,
 * or into a new one, and sends it to the server. A contact with a positive id is updated with a
 * PUT to its own URL, and any other is created with a POST. Every primitive field that Gson finds
 * on the contact becomes a request parameter. On success the screen closes with RESULT_OK and the
 * contact the server returned, or the local one if the answer can't be read. On failure it stays
 * open with a toast.
 */
package com.jalrarex.brinenex.moudles.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.constans.HttpConstans;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.contactList.Contact;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.Map;

/**
 * Edits the contact given as EXTRA_CONTACT, or creates one without it, and saves it on the
 * server. The saved contact comes back to the caller as the "contact" extra.
 */
public class ContactEditActivity extends BaseActivity {

    public static final String EXTRA_CONTACT = "ContactEditActivity_contact";

    private static final int SAVE_CONTACT = 101;

    /**
     * Null when adding; after a save attempt it holds the contact that was sent, which is the
     * fallback result.
     */
    private Contact mContact;
    private EditText mName;
    private EditText mEnSurname;
    private EditText mEnFirstName;
    private EditText mPhone;
    private EditText mIdCard;
    private EditText mPassport;
    private EditText mBirthday;
    private EditText mEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_edit_activity_layout);
        // Without the extra, mContact is null and the form starts empty.
        mContact = getIntent().getParcelableExtra(EXTRA_CONTACT);
        setTitle(mContact == null ? "添加联系人" : "编辑联系人");

        mName = getViewById(R.id.contact_edit_name);
        mEnSurname = getViewById(R.id.contact_edit_en_surname);
        mEnFirstName = getViewById(R.id.contact_edit_en_first_name);
        mPhone = getViewById(R.id.contact_edit_phone);
        mIdCard = getViewById(R.id.contact_edit_id_card);
        mPassport = getViewById(R.id.contact_edit_passport);
        mBirthday = getViewById(R.id.contact_edit_birthday);
        mEmail = getViewById(R.id.contact_edit_email);
        if (mContact != null) {
            mName.setText(mContact.getName());
            mEnSurname.setText(mContact.getEnSurname());
            mEnFirstName.setText(mContact.getEnFirstName());
            mPhone.setText(mContact.getPhone());
            mIdCard.setText(mContact.getIdCard());
            mPassport.setText(mContact.getPassport());
            mBirthday.setText(mContact.getBirthday());
            mEmail.setText(mContact.getEmail());
        }
        getViewById(R.id.contact_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        User user = BrinenexApplication.getUser_2();
        // Nothing is saved without a signed-in user.
        if (user == null) {
            Toast.show(getString(R.string.error_user_is_not_logined));
            return;
        }
        String name = mName.getText().toString().trim();
        // Only the Chinese name is required; for example, "  " trims to empty and stops the save
        // with a toast, while the other fields may stay empty.
        if (TextUtils.isEmpty(name)) {
            Toast.show("请填写中文姓名");
            return;
        }
        // Editing writes into the passed object, so its id and any fields the form does not show
        // are kept.
        Contact contact = mContact != null ? mContact : new Contact();
        contact.setName(name);
        contact.setEnSurname(mEnSurname.getText().toString().trim());
        contact.setEnFirstName(mEnFirstName.getText().toString().trim());
        contact.setPhone(mPhone.getText().toString().trim());
        contact.setIdCard(mIdCard.getText().toString().trim());
        contact.setPassport(mPassport.getText().toString().trim());
        contact.setBirthday(mBirthday.getText().toString().trim());
        contact.setEmail(mEmail.getText().toString().trim());
        // Remembered so that another tap on save reuses this object.
        mContact = contact;

        HttpTask task;
        // For example, id 12 is sent as a PUT to GET_CONTACT formatted with 12; an id of 0 or
        // below is sent as a POST to CONTACT as a new contact.
        if (contact.getId() > 0) {
            task = HttpTask.optTask(SAVE_CONTACT, "httpPut", String.class, taskListener,
                    String.format(HttpConstans.GET_CONTACT, contact.getId()));
        } else {
            task = HttpTask.optTask(SAVE_CONTACT, "httpPost", String.class, taskListener, HttpConstans.CONTACT);
        }
        // Serialising through Gson sends each field under its JSON name without listing the fields
        // here.
        JsonObject fields = new Gson().toJsonTree(contact).getAsJsonObject();
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            // Only primitives are sent, as text; nested objects, arrays and nulls are left out.
            if (field.getValue().isJsonPrimitive()) {
                task.params.put(field.getKey(), field.getValue().getAsString());
            }
        }
        // These are set after the contact's fields, so they win over any field with the same name.
        task.params.put("uid", String.valueOf(user.getId()));
        task.params.put("auth_token", user.auth_token);
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        if (task.id == SAVE_CONTACT) {
            Contact saved = parseContact(result == null ? null : result.toString());
            Intent data = new Intent();
            // The code falls back to the local contact when the answer holds no readable contact,
            // so the caller always gets one.
            data.putExtra("contact", saved != null ? saved : mContact);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        if (task.id == SAVE_CONTACT) {
            // The screen stays open with the form filled, so the user can tap save again.
            Toast.show("保存失败，请稍后再试");
        }
    }

    /**
     * The server answers with the saved contact, alone or under "data"; null when it does not.
     */
    private static Contact parseContact(String body) {
        if (body == null || body.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement root = JsonParser.parseString(body);
            // {"data":{...}} is unwrapped; a bare object is used as it is.
            if (root.isJsonObject() && root.getAsJsonObject().has("data") && root.getAsJsonObject().get("data").isJsonObject()) {
                root = root.getAsJsonObject().get("data");
            }
            // An array, a primitive or an unparseable body gives null, and onSuccess then uses
            // mContact.
            return root.isJsonObject() ? new Gson().fromJson(root, Contact.class) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
