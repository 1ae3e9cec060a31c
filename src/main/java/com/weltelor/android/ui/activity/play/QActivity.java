/*
 * Shows the app help screen: init sets the top bar title, makes the top-left icon act like the
 * back key, and adds a QaFragment into fragment_container inside the layout that getContentView
 * returns.
 */
package com.weltelor.android.ui.activity.play;

import android.os.Bundle;

import com.weltelor.android.R;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.hepler.FragmentManagerHelper;
import com.weltelor.android.ui.fragment.play.content.QaFragment;

public class QActivity extends BaseTopBarActivity {
    @Override
    protected int getContentView() {
        return R.layout.activity_qa;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle("应用帮助");
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        QaFragment qaFragment = new QaFragment();
        FragmentManagerHelper.addFragment(mBaseActivity, R.id.fragment_container, qaFragment);
    }
}
