/*
 * Gives subclasses a shared top bar. bindView looks up the bar views by fixed ids, paints the bar
 * colorAccent and makes the back icon finish the activity.
 */
package com.weltelor.android.ui.base

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.weltelor.android.R
import com.weltelor.android.base.BaseActivity

/**
 * desc   : 带有顶栏的Activity,含有标准统一的顶栏
 */
open class TopBarActivity: BaseActivity(){
    protected lateinit var mTopbar: ViewGroup
    protected lateinit var mTitle: TextView
    protected lateinit var mBack: ImageView
    protected lateinit var mRightText: TextView
    protected lateinit var mRightButton: ImageView

    /**
     * Must be called once the layout with these ids is set; all five fields are lateinit and throw
     * if read earlier.
     */
    protected  fun bindView() {

        mTopbar = findViewById(R.id.component_top_bar)
        mTitle = findViewById(R.id.component_top_bar_title)
        mBack = findViewById(R.id.component_top_bar_back)
        mRightText = findViewById(R.id.component_top_bar_right_text)
        mRightButton = findViewById(R.id.component_top_bar_right_button)

        mTopbar.setBackgroundColor(ContextCompat.getColor(mBaseActivity, R.color.colorAccent))

        mBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })

    }
}
