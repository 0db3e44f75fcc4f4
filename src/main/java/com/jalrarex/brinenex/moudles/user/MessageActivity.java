/*
 * Hosts a MessageFragment inside the search_activity layout and adds an options menu on which only
 * the read-all item is visible. Choosing that item opens a confirmation dialog, and confirming it
 * calls readAll on the fragment. The fragment is added under a tag built from the class name, and
 * onBackPressed uses the same tag to find it. The fragment gets the back press first, and the
 * activity handles it only if the fragment does not.
 */
package com.jalrarex.brinenex.moudles.user;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.jalrarex.brinenex.R;
import com.jalrarex.brinenex.common.dialog.CommonDialog;
import com.jalrarex.brinenex.moudles.base.BaseActivity;
import com.jalrarex.brinenex.moudles.base.BaseFragment;
import com.jalrarex.brinenex.moudles.home.fragment.MessageFragment;

public class MessageActivity extends BaseActivity {

    private MenuItem mReadAllMenu;
    private MenuItem mNearByMenu;
    private MenuItem mMineMessage;
    private MenuItem mSearchMenu;
    private MessageFragment messageFragment;
    private CommonDialog mAlertDialog;

    /**
     * This runs only when the dialog's confirm button is pressed. The null check skips readAll if
     * the fragment has not been created yet.
     */
    private CommonDialog.OnClickListener mConfirmListener = new CommonDialog.OnClickListener() {
        @Override
        public void onClick(Object tag) {
            if(messageFragment != null){
                messageFragment.readAll();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        setTitle(R.string.common_message);

        // The tag string here must match the one in onBackPressed, or the back press will never
        // reach the fragment.
        messageFragment = new MessageFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.search_activity_root, messageFragment, MessageActivity.class.getName() + "_message_frag")
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // home_find_menu is a shared menu, so initMenuState hides the items this screen does not
        // use.
        getMenuInflater().inflate(R.menu.home_find_menu, menu);
        initMenuState(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.home_find_readall_menu) {
            // The dialog is built once and then reused on later selections, and the confirm
            // listener is attached only at that point.
            if(mAlertDialog == null){
                mAlertDialog = new CommonDialog(this);
                mAlertDialog.setHasTitleBar(false)
                        .setTip("将所有消息标记为已读？")
                        .setConfirmButtonClickListener(mConfirmListener);
            }
            mAlertDialog.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each findItem call returns null if the menu lacks that id, and the following setVisible call
     * would then throw.
     */
    private void initMenuState(Menu menu) {
        mSearchMenu = menu.findItem(R.id.home_find_search_menu);
        mNearByMenu = menu.findItem(R.id.home_find_near_menu);
        mReadAllMenu = menu.findItem(R.id.home_find_readall_menu);
        mMineMessage = menu.findItem(R.id.home_find_mine_message);

        mSearchMenu.setVisible(false);
        mNearByMenu.setVisible(false);

        mReadAllMenu.setVisible(true);
        mMineMessage.setVisible(false);
    }


    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag(MessageActivity.class.getName() + "_message_frag");
        // A true result from the fragment means it consumed the back press, so the activity does
        // not finish.
        if (fragment != null && fragment instanceof BaseFragment) {
            boolean handled = ((BaseFragment) fragment).onBackPressed();
            if (handled) return;
        }
        super.onBackPressed();
    }
}
