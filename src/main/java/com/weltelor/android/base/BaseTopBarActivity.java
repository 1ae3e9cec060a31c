/*
 * Builds each screen as a vertical LinearLayout with the top bar layout over the subclass body.
 * onCreate inflates both, sets the content, calls TopBarActivity's bindView to find the bar's
 * views, then calls init. The bar views must exist before init, because subclasses call setTitle
 * and the button setters from there. Each button setter makes its view visible and forwards clicks
 * to a no-argument OnClickListener.
 */
package com.weltelor.android.base;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.weltelor.android.R;
import com.weltelor.android.ui.base.TopBarActivity;

/**
 * The shared top bar above the body given by getContentView; subclasses set up their views in init.
 */
public abstract class BaseTopBarActivity extends TopBarActivity {

    protected abstract int getContentView();

    protected abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation order sets visual order: top bar first, body second.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.component_top_bar, root, true);
        getLayoutInflater().inflate(getContentView(), root, true);
        setContentView(root);
        // Must follow setContentView so the bar's views can be found, and precede init, which uses
        // them.
        bindView();
        init(savedInstanceState);
    }

    /**
     * A String overload next to Activity's setTitle(CharSequence); it writes only the bar's title
     * text.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Shows the left image button with the given icon and wraps the listener in a
     * View.OnClickListener.
     */
    public void setTopLeftButton(int iconRes, final OnClickListener onClickListener) {
        mBack.setImageResource(iconRes);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick();
            }
        });
    }

    public void setTopRightButton(String text, final OnClickListener onClickListener) {
        mRightText.setText(text);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick();
            }
        });
    }

    /**
     * Shows both the right icon and the right text, and both forward to the same listener.
     */
    public void setTopRightButton(String text, int iconRes, final OnClickListener onClickListener) {
        mRightButton.setImageResource(iconRes);
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onClick();
            }
        });
        setTopRightButton(text, onClickListener);
    }

    public interface OnClickListener {
        void onClick();
    }
}
