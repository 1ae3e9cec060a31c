/*
 * Shows the current room's doll from the hosting GamePlayActivity: its name, its description and a
 * vertical stack of rounded images, one per comma-separated URL in imgs. bindView finds the views
 * and then calls setDollDetail. Each image view is added to the layout at once, and Glide fills it
 * later when its bitmap loads.
 */
package com.weltelor.android.ui.fragment.play;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weltelor.android.R;
import com.weltelor.android.base.BaseFragment;
import com.weltelor.android.bean.Doll;
import com.weltelor.android.ui.activity.play.GamePlayActivity;
import com.weltelor.android.utils.ScreenUtils;

public class DollDetailFragment extends BaseFragment {

    private TextView mDollName;
    private TextView mDollHeight;
    private LinearLayout mDollImagesLayout;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_doll_detail;
    }

    @Override
    public void bindView(View view) {
        mDollImagesLayout = view.findViewById(R.id.doll_image_layout);
        mDollName = view.findViewById(R.id.doll_name);
        mDollHeight = view.findViewById(R.id.doll_height);
        // Cast assumes the fragment lives in GamePlayActivity and that its DollPlay is already set
        // when the view binds.
        setDollDetail(((GamePlayActivity)mBaseActivity).getDollPlay().getDetail());
    }

    /**
     * A null detail changes nothing. Images are appended to the layout without removing any added
     * earlier.
     */
    public void setDollDetail(Doll detail){
        if (detail != null) {
            mDollName.setText(detail.getToy_name());
            // The view named for height is given the description text.
            mDollHeight.setText(detail.getDescription());
            String[] imagesUrl = detail.getImgs().split(",");
            for (String url : imagesUrl) {
                final ImageView imageView = new ImageView(mBaseActivity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Adds 12dp of space below each image.
                layoutParams.setMargins(0,0,0,ScreenUtils.dip2px(mBaseActivity,12.0F));
                imageView.setLayoutParams(layoutParams);
                // The view is final so this async callback can reach it. When the bitmap arrives,
                // it is wrapped in a drawable with 8dp rounded corners.
                Glide.with(mBaseActivity).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        roundedBitmapDrawable.setCornerRadius(ScreenUtils.dip2px(8.0F));
                        imageView.setImageDrawable(roundedBitmapDrawable);
                    }
                });
                mDollImagesLayout.addView(imageView);
            }
        }
    }
}
