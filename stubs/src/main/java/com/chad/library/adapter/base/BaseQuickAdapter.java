// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base): a RecyclerView
// adapter over a list that inflates one item layout per row, binds it through convert, and adds
// a header row, a footer row, an empty view, a load-more row and item/child click listeners.
package com.chad.library.adapter.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int HEADER_VIEW = 0x10000111;
    public static final int LOADING_VIEW = 0x10000222;
    public static final int FOOTER_VIEW = 0x10000333;
    public static final int EMPTY_VIEW = 0x10000555;

    private static final int LOAD_MORE_DEFAULT = 0;
    private static final int LOAD_MORE_LOADING = 1;
    private static final int LOAD_MORE_END = 2;
    private static final int LOAD_MORE_FAIL = 3;

    protected int mLayoutResId;
    private List<T> data;

    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private FrameLayout emptyLayout;
    private TextView loadMoreView;

    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    private RequestLoadMoreListener requestLoadMoreListener;
    private RecyclerView loadMoreRecyclerView;
    private int loadMoreStatus = LOAD_MORE_DEFAULT;
    private boolean loadMoreEndGone;
    private boolean onlyLoadMoreWhenFull;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    /**
     * Package-private here, while the library's constructor taking a list is public, so code
     * outside this package can only use the layout-only constructor.
     */
    BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mLayoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    /**
     * Replaces the list (null means empty) and makes load-more ready again.
     */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loadMoreStatus = LOAD_MORE_DEFAULT;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        // This refreshes the whole list, as do the other addData and remove here, unlike the
        // library, which notifies only the inserted or removed row.
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        data.addAll(newData);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    // ---- header, footer, empty view

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = newRowLayout(header);
        }
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void removeHeaderView(View header) {
        if (headerLayout != null) {
            headerLayout.removeView(header);
            notifyDataSetChanged();
        }
    }

    public void removeAllHeaderView() {
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = newRowLayout(footer);
        }
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void removeFooterView(View footer) {
        if (footerLayout != null) {
            footerLayout.removeView(footer);
            notifyDataSetChanged();
        }
    }

    public void removeAllFooterView() {
        if (footerLayout != null) {
            footerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    /** 1 while any header view is added: all headers share one row. */
    public int getHeaderLayoutCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    /** 1 while any footer view is added: all footers share one row. */
    public int getFooterLayoutCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    /**
     * Shown as the only row while the list is empty.
     */
    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    private boolean showsEmptyView() {
        return emptyLayout != null && emptyLayout.getChildCount() > 0 && data.isEmpty();
    }

    private static LinearLayout newRowLayout(View child) {
        LinearLayout layout = new LinearLayout(child.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    // ---- load more

    /**
     * The listener is asked for the next page when the load-more row at the end of the list comes
     * into view; loadMoreComplete makes it ready for the next page, loadMoreEnd stops it, and
     * loadMoreFail waits for a tap on the row to ask again.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.requestLoadMoreListener = listener;
        this.loadMoreRecyclerView = recyclerView;
        loadMoreStatus = LOAD_MORE_DEFAULT;
        notifyDataSetChanged();
    }

    /**
     * Load-more then fires only while the list is longer than the RecyclerView can show at once.
     */
    public void disableLoadMoreIfNotFullPage(RecyclerView recyclerView) {
        onlyLoadMoreWhenFull = true;
        if (loadMoreRecyclerView == null) {
            loadMoreRecyclerView = recyclerView;
        }
    }

    public void loadMoreComplete() {
        loadMoreStatus = LOAD_MORE_DEFAULT;
        notifyDataSetChanged();
    }

    public void loadMoreFail() {
        loadMoreStatus = LOAD_MORE_FAIL;
        notifyDataSetChanged();
    }

    public void loadMoreEnd(boolean gone) {
        loadMoreStatus = LOAD_MORE_END;
        loadMoreEndGone = gone;
        notifyDataSetChanged();
    }

    private int getLoadMoreViewCount() {
        if (requestLoadMoreListener == null || data.isEmpty()) {
            return 0;
        }
        return loadMoreStatus == LOAD_MORE_END && loadMoreEndGone ? 0 : 1;
    }

    private void bindLoadMore() {
        loadMoreView.setOnClickListener(null);
        if (loadMoreStatus == LOAD_MORE_FAIL) {
            loadMoreView.setText("加载失败，点击重试");
            loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMoreComplete();
                }
            });
            return;
        }
        if (loadMoreStatus == LOAD_MORE_END) {
            loadMoreView.setText("没有更多数据了");
            return;
        }
        loadMoreView.setText("加载中...");
        if (loadMoreStatus != LOAD_MORE_DEFAULT || loadMoreRecyclerView == null) {
            return;
        }
        // Checked after the layout pass: a list that fits on screen can't scroll either way.
        loadMoreRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                RecyclerView rv = loadMoreRecyclerView;
                if (loadMoreStatus != LOAD_MORE_DEFAULT || requestLoadMoreListener == null) {
                    return;
                }
                if (onlyLoadMoreWhenFull && !rv.canScrollVertically(-1) && !rv.canScrollVertically(1)) {
                    loadMoreView.setText("");
                    return;
                }
                loadMoreStatus = LOAD_MORE_LOADING;
                requestLoadMoreListener.onLoadMoreRequested();
            }
        });
    }

    // ---- listeners

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    void dispatchChildClick(BaseViewHolder holder, View view) {
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        if (onItemChildClickListener != null && position >= 0) {
            onItemChildClickListener.onItemChildClick(this, view, position);
        }
    }

    // ---- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (showsEmptyView()) {
            return 1;
        }
        return getHeaderLayoutCount() + data.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmptyView()) {
            return EMPTY_VIEW;
        }
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        int index = position - headers;
        if (index < data.size()) {
            return getDefItemViewType(index);
        }
        index -= data.size();
        if (index < getFooterLayoutCount()) {
            return FOOTER_VIEW;
        }
        return LOADING_VIEW;
    }

    int getDefItemViewType(int index) {
        return 0;
    }

    int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW:
                return (K) new BaseViewHolder(detach(headerLayout));
            case FOOTER_VIEW:
                return (K) new BaseViewHolder(detach(footerLayout));
            case EMPTY_VIEW:
                return (K) new BaseViewHolder(detach(emptyLayout));
            case LOADING_VIEW:
                if (loadMoreView == null) {
                    loadMoreView = new TextView(parent.getContext());
                    loadMoreView.setGravity(Gravity.CENTER);
                    int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
                    loadMoreView.setPadding(0, padding, 0, padding);
                    loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return (K) new BaseViewHolder(detach(loadMoreView));
        }
        final K holder = onCreateDefViewHolder(parent, viewType);
        holder.adapter = this;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Inflates the item layout into parent without attaching it and builds K from it.
     */
    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        return createBaseViewHolder(view);
    }

    /**
     * K is read from the adapter's generic superclass and built through its (View) constructor.
     */
    @SuppressWarnings("unchecked")
    private K createBaseViewHolder(View view) {
        Class<?> holderClass = findHolderClass();
        if (holderClass == null || holderClass == BaseViewHolder.class) {
            return (K) new BaseViewHolder(view);
        }
        try {
            Constructor<?> constructor;
            Object holder;
            Class<?> outer = holderClass.getEnclosingClass();
            if (holderClass.isMemberClass() && !Modifier.isStatic(holderClass.getModifiers())
                    && outer.isInstance(this)) {
                // an inner holder of the adapter itself
                constructor = holderClass.getDeclaredConstructor(outer, View.class);
                constructor.setAccessible(true);
                holder = constructor.newInstance(this, view);
            } else {
                constructor = holderClass.getDeclaredConstructor(View.class);
                constructor.setAccessible(true);
                holder = constructor.newInstance(view);
            }
            return (K) holder;
        } catch (Exception e) {
            // Unlike the library, which falls back to a plain BaseViewHolder when K can't be
            // built, this stub throws.
            throw new IllegalStateException("can't create " + holderClass.getName()
                    + "; override onCreateDefViewHolder", e);
        }
    }

    private Class<?> findHolderClass() {
        for (Class<?> c = getClass(); c != null && c != BaseQuickAdapter.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (!(type instanceof ParameterizedType)) {
                continue;
            }
            for (Type argument : ((ParameterizedType) type).getActualTypeArguments()) {
                Type raw = argument instanceof ParameterizedType
                        ? ((ParameterizedType) argument).getRawType() : argument;
                if (raw instanceof Class && BaseViewHolder.class.isAssignableFrom((Class<?>) raw)) {
                    return (Class<?>) raw;
                }
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case FOOTER_VIEW:
            case EMPTY_VIEW:
                return;
            case LOADING_VIEW:
                bindLoadMore();
                return;
        }
        holder.adapter = this;
        convert(holder, data.get(position - getHeaderLayoutCount()));
    }

    /**
     * In a grid the header, footer, empty and load-more rows take the whole width.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            final GridLayoutManager.SpanSizeLookup itemLookup = grid.getSpanSizeLookup();
            // Rows other than header, footer, empty and load-more keep the grid's earlier lookup,
            // given the position minus the header row; the library instead gives them one span
            // unless its own span lookup is set.
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    if (type == HEADER_VIEW || type == FOOTER_VIEW || type == EMPTY_VIEW || type == LOADING_VIEW) {
                        return grid.getSpanCount();
                    }
                    return itemLookup.getSpanSize(position - getHeaderLayoutCount());
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
