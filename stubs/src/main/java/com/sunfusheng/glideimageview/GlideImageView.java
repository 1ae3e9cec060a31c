// Stand-in for GlideImageView (com.sunfusheng.glideimageview): an ImageView that the project's
// GlideLoader loads images into.
package com.sunfusheng.glideimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GlideImageView extends ImageView {

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
