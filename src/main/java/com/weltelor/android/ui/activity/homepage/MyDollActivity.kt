/*
 * Shows two swipeable pages, one for caught dolls and one for applied deliveries, under a fixed
 * tab bar whose tabs use custom views. init builds the fragments through initFragment, gives them
 * to ContentFragmentAdapter on the ViewPager and links the TabLayout to it. It then replaces each
 * generated tab's view with an inflated layout_custom_tab that holds a title and a red point text.
 * A selection listener switches title colors between white_0 and white_46. Any activity result
 * makes the delivery fragment refresh before the base handling runs.
 */
package com.weltelor.android.ui.activity.homepage

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.widget.TextView

import com.weltelor.android.R
import com.weltelor.android.base.BaseTopBarActivity
import com.weltelor.android.ui.adapter.ContentFragmentAdapter
import com.weltelor.android.ui.fragment.homepage.AppliedDeliveryFragment
import com.weltelor.android.ui.fragment.homepage.CaughtDollFragment

class MyDollActivity: BaseTopBarActivity() {

    /**
     * Kept as fields so that onActivityResult can reach the delivery page later.
     */
    private lateinit var mCaughtDollFragment: CaughtDollFragment
    private lateinit var mAppliedDeliveryFragment: AppliedDeliveryFragment

    /**
     * The red point text views of the two custom tabs, looked up once in init.
     */
    private lateinit var mCaughtPoint: TextView
    private lateinit var mAppliedPoint: TextView

    override fun getContentView(): Int {
        return R.layout.activity_my_doll
    }

    override fun init(savedInstanceState: Bundle?) {

        setTitle(getString(R.string.drawer_title_1))

        setTopLeftButton(R.drawable.icon_back, object : OnClickListener{
            override fun onClick() {
                onBackPressed()
            }
        })

        val tabLayout = findViewById<TabLayout>(R.id.my_doll_tab_layout)

        tabLayout.tabMode = TabLayout.MODE_FIXED

        val viewpager = findViewById<ViewPager>(R.id.my_doll_viewpager)
        // initFragment runs here, which assigns both fragment fields. The list order sets the page
        // order: caught dolls at index 0 and deliveries at 1.
        val adapter = ContentFragmentAdapter(initFragment(), supportFragmentManager)

        viewpager.adapter = adapter

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be set
        // after this call or they would be discarded.
        tabLayout.setupWithViewPager(viewpager)

        //关于TabLayout中显示图标和文字的问题
        //其实只是自定义Tab的View就能解决
        var caughtTabView = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_custom_tab, null)
        var tv_title: TextView = caughtTabView.findViewById<TextView>(R.id.tv_tab_title)
        tv_title.setText(R.string.my_doll_tab_text_1)
        // The first tab starts out selected, and the listener does not fire for that initial
        // state, so its selected color is set here by hand.
        tv_title.setTextColor(ContextCompat.getColor(mBaseActivity, R.color.white_0))
        mCaughtPoint = caughtTabView.findViewById<TextView>(R.id.tv_tab_red)

        var appliedTabView = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_custom_tab, null)
        appliedTabView.findViewById<TextView>(R.id.tv_tab_title).setText(R.string.my_doll_tab_text_2)
        mAppliedPoint = appliedTabView.findViewById<TextView>(R.id.tv_tab_red)

        // Assumes the adapter produced two pages; getTabAt returns null past the end and the !!
        // would then throw.
        tabLayout.getTabAt(0)!!.customView = caughtTabView
        tabLayout.getTabAt(1)!!.customView = appliedTabView

        // tab tab的Item切换事件处理
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Only tabs 0 and 1 exist and both have custom views set above, so these !! checks
                // hold here.
                val view = tab!!.customView!!
                val tv_tab_title: TextView =  view.findViewById<TextView>(R.id.tv_tab_title)
                tv_tab_title.setTextColor(resources.getColor(R.color.white_46))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val view = tab!!.customView!!
                val tv_tab_title: TextView = view.findViewById<TextView>(R.id.tv_tab_title)
                tv_tab_title.setTextColor(resources.getColor(R.color.white_0))
            }
        })
    }

    private fun initFragment(): List<Fragment>{
        val fragments = arrayListOf<Fragment>()

        mCaughtDollFragment = CaughtDollFragment()
        mCaughtDollFragment.setTitle(getString(R.string.my_doll_tab_text_1))

        mAppliedDeliveryFragment = AppliedDeliveryFragment()
        mAppliedDeliveryFragment.setTitle(getString(R.string.my_doll_tab_text_2))

        fragments.add(mCaughtDollFragment)
        fragments.add(mAppliedDeliveryFragment)

        return fragments
    }

    /**
     * The refresh runs on every result, whatever the requestCode or resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (mAppliedDeliveryFragment != null) {
            mAppliedDeliveryFragment.onRefresh()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
