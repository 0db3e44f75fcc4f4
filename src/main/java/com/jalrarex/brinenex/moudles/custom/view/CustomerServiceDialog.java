/*
 * Shows the customer-service layout in an AlertDialog styled by R.style.CommonDialog, with a close
 * icon that dismisses it.
 */
package com.jalrarex.brinenex.moudles.custom.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalrarex.brinenex.R;

public class CustomerServiceDialog extends AlertDialog {
    public CustomerServiceDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set in onCreate, so its views are available only once the dialog has been
        // created, for example by show.
        setContentView(R.layout.dialog_customer_service_layout);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
