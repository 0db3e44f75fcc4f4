/*
 * A TextWatcher that shows a toast once the watched text reaches 40 characters.
 */
package com.jalrarex.brinenex.common.view.util;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalrarex.brinenex.util.Toast;

public class EditHelper implements TextWatcher {
    private CharSequence temp;
    private String editText;

    public void setEditText(String editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        temp = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Measures the sequence kept from beforeTextChanged, so the toast repeats on every edit
        // while the length stays at 40 or more.
        int length = temp.length();
        if(length>=40){
            Toast.show("最多输入40个字哦");
        }
    }
}
