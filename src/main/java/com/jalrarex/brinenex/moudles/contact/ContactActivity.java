/*
 * Lists the signed-in user's contacts, fetched in one GET request, and refreshes them whenever an
 * edit or an add comes back with RESULT_OK. loadContacts starts the request. onSuccess passes the
 * raw text through parseContacts, and onFail falls back to an empty list. Both end in
 * showContacts, which refills the list shared with ContactListAdapter and toggles the empty view.
 * The task id check ignores answers to other tasks.
 */
package com.jalrarex.brinenex.moudles.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.constans.HttpConstans;
import com.jalrarex.brinenex.model.User;
import com.jalrarex.brinenex.model.contactList.Contact;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.contact.adapter.ContactListAdapter;
import com.jalrarex.brinenex.util.Toast;
import com.jalrarex.common.base.BaseTask;
import com.jalrarex.common.base.HttpTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's frequent travellers (常用联系人), loaded from the server. Opened with
 * EXTRA_CHOOSE_CONTACT it is a picker: a tap returns the contact as the "contact" extra and the
 * row of EXTRA_CHOOSE_CONTACT_ID shows as checked. Otherwise a tap opens the contact for editing;
 * the add button creates a new one.
 */
public class ContactActivity extends BaseActivity {

    public static final String EXTRA_CHOOSE_CONTACT = "ContactActivity_choose_contact";
    public static final String EXTRA_CHOOSE_CONTACT_ID = "ContactActivity_choose_contact_id";

    /**
     * Request code of ContactEditActivity; the adapter uses the same one.
     */
    public static final int REQUEST_EDIT_CONTACT = 1;

    /**
     * Task id used to pick this request's answers out of onSuccess and onFail.
     */
    private static final int GET_CONTACTS = 100;

    /**
     * The adapter holds this same list, so it is refilled in place rather than replaced.
     */
    private final List<Contact> mContacts = new ArrayList<>();
    private ContactListAdapter mAdapter;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity_layout);
        boolean chooseContact = getIntent().getBooleanExtra(EXTRA_CHOOSE_CONTACT, false);
        setTitle(chooseContact ? "选择联系人" : "常用联系人");

        RecyclerView recyclerView = getViewById(R.id.contact_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ContactListAdapter(this, mContacts, chooseContact);
        // The value is -1 when the caller gives no id.
        mAdapter.setChoose_id(getIntent().getIntExtra(EXTRA_CHOOSE_CONTACT_ID, -1));
        recyclerView.setAdapter(mAdapter);

        mEmptyView = getViewById(R.id.contact_empty);
        getViewById(R.id.contact_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ContactActivity.this, ContactEditActivity.class), REQUEST_EDIT_CONTACT);
            }
        });
        loadContacts();
    }

    private void loadContacts() {
        // Without a signed-in user no request is made, and the screen shows its empty state.
        User user = BrinenexApplication.getUser_2();
        if (user == null) {
            Toast.show(getString(R.string.error_user_is_not_logined));
            showContacts(new ArrayList<Contact>());
            return;
        }
        HttpTask task = HttpTask.optTask(GET_CONTACTS, "httpGet", String.class, taskListener,
                String.format(HttpConstans.GET_CONTACT_BY_UID, user.getId()));
        task.params.put("auth_token", user.auth_token);
        task.httpmodel = BaseTask.HTTPMODEL.String;
        BrinenexApplication.app.addTask(task);
    }

    @Override
    public void onSuccess(BaseTask task, Object result) {
        super.onSuccess(task, result);
        if (task.id == GET_CONTACTS) {
            // A null result becomes null text, which parseContacts turns into an empty list.
            showContacts(parseContacts(result == null ? null : result.toString()));
        }
    }

    @Override
    public void onFail(BaseTask task, Exception e) {
        super.onFail(task, e);
        if (task.id == GET_CONTACTS) {
            Toast.show(getString(R.string.error_network_is_unavaible));
            // A failed request clears the list, so the empty view shows instead of stale rows.
            showContacts(new ArrayList<Contact>());
        }
    }

    private void showContacts(List<Contact> contacts) {
        mContacts.clear();
        mContacts.addAll(contacts);
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mContacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The answer is a JSON array of contacts, or an object holding it under "data".
     */
    static List<Contact> parseContacts(String body) {
        List<Contact> contacts = new ArrayList<>();
        // Null, empty or blank bodies give an empty list without parsing.
        if (body == null || body.trim().isEmpty()) {
            return contacts;
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            return contacts;
        }
        JsonArray array = null;
        // For example, "[{...},{...}]" yields two contacts, {"data":[{...}]} yields one, and
        // {"data":null} or {"msg":"x"} yields none.
        if (root.isJsonArray()) {
            array = root.getAsJsonArray();
        } else if (root.isJsonObject() && root.getAsJsonObject().has("data")
                && root.getAsJsonObject().get("data").isJsonArray()) {
            array = root.getAsJsonObject().getAsJsonArray("data");
        }
        if (array != null) {
            Gson gson = new Gson();
            for (JsonElement element : array) {
                // Each element is mapped onto Contact by Gson field names.
                contacts.add(gson.fromJson(element, Contact.class));
            }
        }
        return contacts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rows edited through the adapter use the same request code, so their saves also reload
        // the list here.
        if (requestCode == REQUEST_EDIT_CONTACT && resultCode == Activity.RESULT_OK) {
            loadContacts();
        }
    }
}
