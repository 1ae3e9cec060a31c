/*
 * Builds a placeholder view for empty lists from an image, a text and an optional background
 * color. The setters return this so calls can be chained, and create inflates a new view from the
 * stored values on each call.
 */
package com.weltelor.android.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltelor.android.R;

public class EmptyDataView {
    private int mEmptyImage;
    private String mEmptyText;
    /**
     * 0 keeps the background the layout defines; any other value is treated as a color resource
     * id, because it is passed to ContextCompat.getColor.
     */
    private int mEmptyColor = 0;
    private Context mContext;

    public EmptyDataView(Activity activity) {
        mContext = activity;
    }

    public View create() {
        // Each call inflates a new view, so one configured builder can produce several
        // placeholders.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_empty_data, null);
        ImageView imageView = view.findViewById(R.id.empty_image);
        TextView textView = view.findViewById(R.id.empty_text);
        LinearLayout emptyView = view.findViewById(R.id.empty_root);
        if (mEmptyColor != 0) {
            emptyView.setBackgroundColor(ContextCompat.getColor(mContext, mEmptyColor));
        }
        // mEmptyImage must hold a drawable resource id before create is called; it is looked up as
        // a resource, not used as a raw drawable.
        imageView.setImageDrawable(ContextCompat.getDrawable(mContext, mEmptyImage));
        textView.setText(mEmptyText);
        return view;
    }

    public EmptyDataView setEmptyImage(int image) {
        mEmptyImage = image;
        return this;
    }

    public EmptyDataView setEmptyText(String text) {
        mEmptyText = text;
        return this;
    }

    public EmptyDataView setEmptyColor(int color) {
        mEmptyColor = color;
        return this;
    }
}
