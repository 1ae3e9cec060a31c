/*
 * Shows the dolls the user has caught as a paged, pull-to-refresh list with per-row checkboxes and
 * a select-all box, and sends the checked catch ids on to delivery. Every load goes through
 * sendRequestForUserCatchLog, which reads the shared mCurrentPage when the response arrives. It
 * replaces the list on page 1 and appends on later pages. Refresh, return from any started
 * activity and first bind all reset to page 1, while load-more bumps the page first and rolls it
 * back if that page comes back empty or fails.
 */
package com.weltelor.android.ui.fragment.homepage;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.weltelor.android.R;
import com.weltelor.android.RunTimeInfo;
import com.weltelor.android.assist.DividerItemDecoration;
import com.weltelor.android.base.BaseFragment;
import com.weltelor.android.bean.Doll;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.ui.activity.homepage.OrderDeliveryActivity;
import com.weltelor.android.ui.adapter.CaughtDollAdapter;
import com.weltelor.android.utils.ParseJsonUtils;
import com.weltelor.android.view.EmptyDataView;
import com.qq5.wawa.android.ui.dialog.AlertPromptDialog;

import java.util.List;

/**
 * 已抓到的娃娃
 */

public class CaughtDollFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Cleared when a refresh finishes; when a load comes back empty on page 1, the select-all box
     * and apply button are turned off alongside it, and a later page 1 with dolls turns them on.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mApplyAction;
    private CheckBox mCheckboxAll;

    private CaughtDollAdapter mCaughtDollAdapter;
    /**
     * One-based page number sent with each request. A later page that is empty or fails is
     * subtracted back, so after a response it names the last page actually shown.
     */
    private int mCurrentPage = 1;

    @Override
    public int setLayoutId() {
        return R.layout.fragment_caught_doll;
    }

    @Override
    public void bindView(View view) {
        mSwipeRefreshLayout = view.findViewById(R.id.caught_doll_swipe_refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mCheckboxAll = view.findViewById(R.id.item_checkbox_all);
        mCheckboxAll.setOnClickListener(this);
        mApplyAction = view.findViewById(R.id.applied_delivery_action);
        mApplyAction.setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.caught_doll_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mBaseActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(
                mBaseActivity, LinearLayoutManager.VERTICAL, R.drawable.recycle_item_divider_1);
        recyclerView.addItemDecoration(itemDecoration);
        mCaughtDollAdapter = new CaughtDollAdapter(mBaseActivity);
        recyclerView.setAdapter(mCaughtDollAdapter);
        // Inflated with no parent and added as the adapter's header, so it stays above the doll
        // rows.
        View headerView = LayoutInflater.from(mBaseActivity).inflate(R.layout.layout_caught_doll_header, null);
        mCaughtDollAdapter.addHeaderView(headerView);
        // Runs after any row checkbox changes, keeping the select-all box equal to the adapter's
        // isSelectAll result.
        mCaughtDollAdapter.setCaughtDollListener(new CaughtDollAdapter.CaughtDollListener() {
            @Override
            public void onCheckboxAction() {
                if (mCaughtDollAdapter.isSelectAll()) {
                    mCheckboxAll.setChecked(true);
                } else {
                    mCheckboxAll.setChecked(false);
                }
            }
        });

        mCaughtDollAdapter.disableLoadMoreIfNotFullPage(recyclerView);
        mCaughtDollAdapter.setOnLoadMoreListener(this, recyclerView);

        // First load uses the initial page 1.
        sendRequestForUserCatchLog();
    }

    @Override
    public void onRefresh() {
        mCurrentPage = 1;
        sendRequestForUserCatchLog();
        // Page 1 data replaces every row, so an old select-all tick is cleared.
        mCheckboxAll.setChecked(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.applied_delivery_action:
                // getCheckedToy joins the ids with commas, and Java's split drops trailing empty
                // parts. With nothing checked, "" splits to one empty part; with one id, "7" or
                // "7," also splits to one part, and the prompt dialog shows. Two ids, e.g. "7,9",
                // give two parts and open delivery.
                String[] selectedId = getCheckedToy().split(",");
                if (selectedId != null && selectedId.length < 2) {
                    AlertPromptDialog alertPromptDialog = new AlertPromptDialog(mBaseActivity);
                    alertPromptDialog.show();
                } else {
                    Intent intent = new Intent(mBaseActivity, OrderDeliveryActivity.class);
                    // The joined string goes as it is, so it ends with a comma whenever the last
                    // list row is unchecked.
                    intent.putExtra("catch_id", getCheckedToy());
                    startActivityForResult(intent, 10001);
                }
                break;
            // Ticking the box checks every row and unticking clears them all.
            case R.id.item_checkbox_all:
                if (((CheckBox) view).isChecked()) {
                    mCaughtDollAdapter.checkAll();
                } else {
                    mCaughtDollAdapter.unCheckAll();
                }

                // Sets the box from what the adapter reports after the change, not from the click
                // alone.
                if (mCaughtDollAdapter.isSelectAll()) {
                    ((CheckBox) view).setChecked(true);
                }else {
                    ((CheckBox) view).setChecked(false);
                }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 1 whatever the request or result code, so the list reflects any order
        // placed.
        mCurrentPage = 1;
        sendRequestForUserCatchLog();
        mCheckboxAll.setChecked(false);
    }

    /**
     * Walks the adapter data in order and appends each checked catch id, adding a comma unless
     * that row is the final list position. With ids 11, 12, 13 and rows 0 and 2 checked this gives
     * "11,13"; with rows 0 and 1 checked it gives "11,12,".
     */
    private String getCheckedToy() {
        List<Doll> dollList = mCaughtDollAdapter.getData();
        String catch_id = "";
        for (int i = 0; i < dollList.size(); i++) {
            if (dollList.get(i).isChecked()) {
                if (i == dollList.size() - 1) {
                    catch_id += dollList.get(i).getCatch_id();
                }else {
                    catch_id += dollList.get(i).getCatch_id() + ",";
                }
            }
        }
        return catch_id;
    }

    private void sendRequestForUserCatchLog() {
        MySubscriber loginSubscriber = new MySubscriber() {
            @Override
            public void onNext(NetMessage netMessage) {
                List<Doll> dollList = ParseJsonUtils.jsonToList(netMessage.data, Doll.class);
                if (dollList != null && dollList.size() > 0) {
                    // Page 1 replaces the whole list; any later page is appended below it.
                    if (mCurrentPage == 1) {
                        mCaughtDollAdapter.setNewData(dollList);
                        // an earlier empty page disabled these
                        mCheckboxAll.setEnabled(true);
                        mApplyAction.setEnabled(true);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        mCaughtDollAdapter.addData(dollList);
                        // Lets the load-more footer ask for the next page again.
                        mCaughtDollAdapter.loadMoreComplete();
                    }
                } else {
                    if (mCurrentPage == 1) {
                        // Empties the data so the empty view below is what shows.
                        mCaughtDollAdapter.setNewData(null);
                        mCaughtDollAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                                .setEmptyImage(R.drawable.default_02)
                                .setEmptyText("还没抓到啊，再去试试手气！")
                                .create());
                        mCheckboxAll.setEnabled(false);
                        mApplyAction.setEnabled(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                    } else {
                        // Steps the page back so it matches the last page shown, then ends
                        // load-more for this list.
                        mCurrentPage--;
                        mCaughtDollAdapter.loadMoreEnd(true);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                // Unlike the empty case, a page-1 failure leaves the enabled state of the
                // select-all box and apply button unchanged.
                if (mCurrentPage == 1) {
                    mCaughtDollAdapter.setNewData(null);
                    mCaughtDollAdapter.setEmptyView(new EmptyDataView(mBaseActivity)
                            .setEmptyImage(R.drawable.default_03)
                            .setEmptyText("网络似乎出现了问题...")
                            .create());
                    mSwipeRefreshLayout.setRefreshing(false);
                } else {
                    // A later page that failed is asked for again from the footer, so none is
                    // skipped.
                    mCurrentPage--;
                    mCaughtDollAdapter.loadMoreFail();
                }
            }
        };
        // The current page is sent as its decimal text, e.g. page 3 as "3".
        WaApiManager.getInstance().sendRequest("user/catch_log", loginSubscriber,
                HttpData.getCatchLogData(RunTimeInfo.getInstance().getLoginToken(),
                        "", "1", String.valueOf(mCurrentPage), "100"));
    }

    @Override
    public void onLoadMoreRequested() {
        // Bumped before sending because the response handler reads mCurrentPage to choose between
        // append and replace.
        mCurrentPage++;
        sendRequestForUserCatchLog();
    }
}
