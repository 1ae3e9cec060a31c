/*
 * Shows a fixed list of question-and-answer entries. bindView turns off refresh and load-more,
 * installs a QaAdapter on the recycler, and requests "res/qna" with empty data. The response's
 * data is parsed into QuesItem objects and appended to the adapter. QaAdapter creates its own
 * QuesViewHolder so convert can write the title and content into the cached text views.
 */
package com.weltelor.android.ui.fragment.play.content;

import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.weltelor.android.R;
import com.weltelor.android.base.RefreshRecyclerFragment;
import com.weltelor.android.network.HttpData;
import com.weltelor.android.network.NetMessage;
import com.weltelor.android.network.WaApiManager;
import com.weltelor.android.network.rxJava.MySubscriber;
import com.weltelor.android.utils.ParseJsonUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 描述:内容界面常规问题
 */

public class QaFragment extends RefreshRecyclerFragment
{

    /**
     * The two TextViews are looked up once per row view, so convert does not search the view tree
     * again.
     */
    class QuesViewHolder extends BaseViewHolder
    {
        TextView textView1;
        TextView textView2;

        QuesViewHolder(View view)
        {
            super(view);
            textView1 = (TextView) view.findViewById(R.id.text1);
            textView2 = (TextView) view.findViewById(R.id.text2);
        }
    }

    /**
     * One entry from the response; only the title and content are displayed.
     */
    class QuesItem
    {
        String ques_id;
        String ques_title;
        String ques_content;
    }

    @Override
    public void bindView(@NotNull View view)
    {
        super.bindView(view);
        // Both gestures are disabled because the list is loaded once when the view is bound.
        mRefresh.setEnableLoadmore(false).setEnableRefresh(false);
        final QaAdapter adapter = new QaAdapter(R.layout.recyclerview_qa);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mBaseActivity));
        // The request runs asynchronously; adapter is final so this callback can capture it and
        // fill it when data arrives.
        WaApiManager.getInstance().sendRequest("res/qna", new MySubscriber()
        {
            @Override
            public void onNext(NetMessage netMessage)
            {
                ArrayList<QuesItem> quesItems = ParseJsonUtils.jsonToList(netMessage.data, QuesItem.class);
                // addData appends, so entries add to whatever the adapter already holds.
                adapter.addData(quesItems);
            }
        }, HttpData.getEmptyData());
    }

    class QaAdapter extends BaseQuickAdapter<QuesItem , QuesViewHolder>
    {

        public QaAdapter(int layoutResId)
        {
            super(layoutResId);
        }

        @Override
        protected void convert(QuesViewHolder helper, QuesItem item)
        {
            // Titles get a "Q：" prefix; the content is shown unchanged.
            helper.textView1.setText("Q：" + item.ques_title);
            helper.textView2.setText(item.ques_content);
        }

        /**
         * Building QuesViewHolder here means convert receives the subclass with its cached views
         * rather than a plain BaseViewHolder.
         */
        @Override
        protected QuesViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType)
        {
            return new QuesViewHolder(LayoutInflater.from(mBaseActivity).inflate(mLayoutResId, parent, false));
        }
    }

}
