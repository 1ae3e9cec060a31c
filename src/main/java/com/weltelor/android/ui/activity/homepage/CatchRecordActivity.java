/*
 * Shows the user's catch history as day groups, loaded page by page, with pull-to-refresh and
 * load-more. mCurrentPage is the shared state. onRefresh resets it to 1 and onLoadMoreRequested
 * raises it. The reply handler reads it to choose between replacing the list and appending to it,
 * and lowers it again when a later page is empty or fails. Each reply is a flat list of Doll
 * records. The handler buckets them by the leading ten characters of catch_time into one
 * CatchRecord per distinct day, in order of first appearance.
 */
package com.weltelor.android.ui.activity.homepage;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.base.BaseTopBarActivity;
import com.weltelor.android.bean.CatchRecord;
import com.weltelor.android.bean.Doll;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.adapter.CatchRecordAdapter;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.view.EmptyDataView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CatchRecordActivity extends BaseTopBarActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Pages count from 1. Only page 1 replaces the list, shows the empty view and stops the
     * refresh spinner. Later pages only touch the load-more footer.
     */
    private int mCurrentPage = 1;

    private CatchRecordAdapter mCatchRecordAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected int getContentView() {
        return R.layout.activity_catch_record;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.drawer_title_2));
        setTopLeftButton(R.drawable.icon_back, new OnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.catch_record_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.catch_record_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mBaseActivity);
        recyclerView.setLayoutManager(layoutManager);

        mCatchRecordAdapter = new CatchRecordAdapter(mBaseActivity);
        recyclerView.setAdapter(mCatchRecordAdapter);
        // This keeps the load-more footer from firing when the first page does not fill the
        // screen.
        mCatchRecordAdapter.disableLoadMoreIfNotFullPage(recyclerView);
        mCatchRecordAdapter.setOnLoadMoreListener(this, recyclerView);

        sendRequestForUserCatchLog();
    }

    @Override
    public void onRefresh() {
        mCurrentPage = 1;
        sendRequestForUserCatchLog();
    }

    private void sendRequestForUserCatchLog() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {

                CatchRecord catchRecord = null;
                List<Doll> dolls = null;
                List<CatchRecord> catchRecords = new ArrayList<CatchRecord>();

                List<Doll> dollList = ParseJsonUtils.jsonToList(netMessage.data, Doll.class);

                List<String> catchDays = new ArrayList<String>();
                for (int i = 0; i < dollList.size(); i++){
                    // The day key is the first ten characters of catch_time, so two dolls fall
                    // into the same group only when those prefixes are identical.
                    catchDays.add(dollList.get(i).getCatch_time().substring(0,10));
                }

                // HashSet.add returns false for a day already seen. As a result, days holds each
                // distinct day once, in order of first appearance: for catches on days A, A, B, A
                // it becomes A, B.
                Set<String> seenDays = new HashSet<String>();
                List<String> days = new ArrayList<String>();
                for (String day:catchDays){
                    if(seenDays.add(day)){
                        days.add(day);
                    }
                }

                // For each day, every doll on the page is scanned and those with that day key are
                // collected. With days A, B and dolls A1, B1, A2, the groups come out as [A1, A2]
                // and [B1], in that order.
                for (int i = 0; i< days.size(); i++){
                    catchRecord = new CatchRecord();
                    dolls = new ArrayList<Doll>();
                    for(int j=0; j< dollList.size(); j++){
                        String day = days.get(i);
                        String catchDay = dollList.get(j).getCatch_time().substring(0,10);
                        if(day.equals(catchDay)){
                            dolls.add(dollList.get(j));
                        }
                    }
                    catchRecord.setDolls(dolls);
                    catchRecords.add(catchRecord);
                }

                if (catchRecords != null && catchRecords.size() > 0) {
                    if (mCurrentPage == 1) {
                        mCatchRecordAdapter.setNewData(catchRecords);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // A later page appends its day groups after those already shown and ends
                        // the footer's loading state.
                        mCatchRecordAdapter.addData(catchRecords);
                        mCatchRecordAdapter.loadMoreComplete();
                    }
                }else{
                    if (mCurrentPage == 1) {
                        mCatchRecordAdapter.setNewData(null);
                        mCatchRecordAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                                .setEmptyImage(R.drawable.default_02)
                                .setEmptyText("暂无记录~")
                                .setEmptyColor(R.color.colorPrimary).create());
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // An empty later page means there is no more data. The page number is put
                        // back so it again names the last page that held records, and
                        // loadMoreEnd(true) ends loading with the end footer hidden.
                        mCurrentPage--;
                        mCatchRecordAdapter.loadMoreEnd(true);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // A failure on page 1 shows the network error in place of the list and stops the
                // spinner; one on a later page keeps the pages already loaded.
                super.onError(t);

                if (mCurrentPage == 1) {
                    mCatchRecordAdapter.setNewData(null);
                    mCatchRecordAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                            .setEmptyImage(R.drawable.default_03)
                            .setEmptyText("网络似乎出现了问题...")
                            .setEmptyColor(R.color.colorPrimary).create());
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // A later page that failed is asked for again from the footer, so none is
                    // skipped.
                    mCurrentPage--;
                    mCatchRecordAdapter.loadMoreFail();
                }
            }
        };
        // mCurrentPage is read when the request data is built, so callers must set it before
        // calling this method.
        WaApiManager.getInstance().sendRequest("user/catch_log", loginSubscriber,
                HttpData.getCatchLogData(RunTimeInfo.getInstance().getLoginToken(),
                        RunTimeInfo.getInstance().getUserInfo().getUid(), "0", String.valueOf(mCurrentPage), "100"));
    }

    @Override
    public void onLoadMoreRequested() {
        // The page number goes up before the request is sent. The reply handlers lower it again if
        // this page comes back empty or fails.
        mCurrentPage++;
        sendRequestForUserCatchLog();
    }
}
