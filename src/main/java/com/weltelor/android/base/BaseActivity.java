/*
 * Base for the app's activities: each one joins ActivityStackManager on create and leaves it on
 * destroy. While resumed it listens for the in-app "wawa_toast" broadcast, so only the screen in
 * front shows those toasts. onResume and onPause register and unregister the same receiver, so the
 * two overrides must stay paired.
 */
package com.weltelor.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.weltelor.android.manager.ActivityStackManager;
import com.weltelor.android.utils.GToast;

public class BaseActivity extends AppCompatActivity {

    /**
     * Lets anonymous inner classes and fragments reach this activity as a BaseActivity.
     */
    protected BaseActivity mBaseActivity;

    /**
     * Shows the "msg" of a "wawa_toast" broadcast (server errors, GToast) over the screen in front.
     */
    private final BroadcastReceiver mToastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GToast.showToast(context, intent.getStringExtra("msg"), Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseActivity = this;
        ActivityStackManager.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("wawa_toast");
        // From Android 13 a runtime receiver must declare whether it is exported; NOT_EXPORTED
        // accepts only broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mToastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mToastReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters what onResume registered; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(mToastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStackManager.getInstance().removeActivity(this);
    }
}
