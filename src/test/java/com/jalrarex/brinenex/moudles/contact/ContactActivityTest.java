/*
 * Checks that the contact screen, opened while signed in, loads travellers from a stubbed endpoint
 * whose body is a bare JSON array. It waits for the list to hold one item and for the empty view
 * to be hidden.
 */
package com.jalrarex.brinenex.moudles.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.TestBackend;
import com.jalrarex.brinenex.app.BrinenexApplication;
import com.jalrarex.brinenex.moudles.product.ProductDetailAcrivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * The signed-in user is kept in the application's static state, so it is cleared after each
     * test to keep later tests signed out.
     */
    @After
    public void signOut() {
        BrinenexApplication.setUser(null);
    }

    @Test
    public void listsTheTravellersTheServerAnswersAsAnArray() {
        // Sign-in is borrowed from another test class. It must run before the screen opens,
        // because the stubbed path ends in a user id.
        ProductDetailAcrivityTest.signIn();
        // Unlike the other stubs here, this body is a bare array, not a code and data wrapper.
        TestBackend.server().put("/v1/contact/getByUid/0", "[{\"id\":3,\"name\":\"张三\",\"phone\":\"13800000000\"}]");
        // as the settings start it
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.contact_list);
        // The list fills after an asynchronous response, so the count is polled until it reaches
        // 1.
        assertTrue(TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 1));
        // GONE, not merely INVISIBLE, once at least one contact is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.contact_empty).getVisibility());
    }
}
