/*
 * Lists the users who recently caught the doll in the current room, filled from the hosting
 * GamePlayActivity's DollPlay catch list. Tapping a row, or a child view the adapter reports
 * clicks for, opens MyInfoActivity for that user's uid. setRecentlyCaughtData is public so the
 * list can be replaced later, and it does nothing until bindView has created the adapter.
 */
package com.weltelor.android.ui.fragment.play;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.weltelor.android.R;
import com.weltelor.android.assist.DividerItemDecoration;
import com.weltelor.android.base.BaseFragment;
import com.weltelor.android.bean.User;
import com.weltelor.android.ui.activity.homepage.MyInfoActivity;
import com.weltelor.android.ui.activity.play.GamePlayActivity;
import com.weltelor.android.ui.adapter.RecentlyCaughtAdapter;
import com.weltelor.android.view.EmptyDataView;

import java.util.List;

public class RecentlyCaughtFragment extends BaseFragment {

    private RecentlyCaughtAdapter mRecentlyCaughtAdapter;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_recently_caught;
    }

    @Override
    public void bindView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recently_caught_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                mBaseActivity, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divider_1);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(linearLayoutManager);
        mRecentlyCaughtAdapter = new RecentlyCaughtAdapter(mBaseActivity);
        recyclerView.setAdapter(mRecentlyCaughtAdapter);
        // The row and child-view handlers do the same thing: open the profile of the user at that
        // position.
        mRecentlyCaughtAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                User user = (User) adapter.getData().get(position);
                Intent intent = new Intent(mBaseActivity, MyInfoActivity.class);
                intent.putExtra("uid", user.getUid());
                mBaseActivity.startActivity(intent);
            }
        });
        mRecentlyCaughtAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                User user = (User) adapter.getData().get(position);
                Intent intent = new Intent(mBaseActivity, MyInfoActivity.class);
                intent.putExtra("uid", user.getUid());
                mBaseActivity.startActivity(intent);
            }
        });

        // Initial fill; assumes the activity's DollPlay is set by the time this view binds.
        setRecentlyCaughtData(((GamePlayActivity) mBaseActivity).getDollPlay().getCatch_list());
    }

    public void setRecentlyCaughtData(List<User> recentlyCaughtList) {
        // Null before bindView runs, so early calls are ignored.
        if (mRecentlyCaughtAdapter != null) {
            if (recentlyCaughtList != null && recentlyCaughtList.size() > 0) {
                mRecentlyCaughtAdapter.setNewData(recentlyCaughtList);
            } else {
                // Only sets the empty view; rows from an earlier call are not cleared here.
                mRecentlyCaughtAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                        .setEmptyImage(R.drawable.default_03)
                        .setEmptyText("天呐~还没有人抓到，第一个抓到的可能就是你！")
                        .create());
            }
        }
    }
}
