/*
 * Shows a full-screen popup with a list of HTML-formatted titles and an optional header row, and
 * reports item taps by position and dismissals through a callback. Order of use: construct, supply
 * data, optionally set a header and the showHeader flag, then call showPopWindow. Construction
 * inflates the root view, and supplying data through the constructor or setListData builds the
 * adapter. showPopWindow wires the list, starts the animations and shows a new PopupWindow over
 * the activity. A click on the root view or a call to close dismisses it.
 */
package com.zalvilix.doctor.view;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalvilix.doctor.adapter.CommonObjectAdapter;
import com.zalvilix.doctor.model.ListViewItem;
import com.zalvilix.doctor_yuanwai.R;

import java.util.List;

public class CommonPopWindowBottom {

    private Activity activity;
    /**
     * Null until the first showPopWindow and after close; a new window is built on each show.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;
    private ListView listView;
    private View headerView;
    /**
     * Rebuilt by initAdapter or replaced by setCommonObjectAdapter; if neither ran, showPopWindow
     * sets a null adapter.
     */
    private CommonObjectAdapter commonObjectAdapter;
    private ICommonPopWindowCallBack commonPopWindowCallBack;

    public boolean isShowHeader() {
        return isShowHeader;
    }

    public void setShowHeader(boolean showHeader) {
        isShowHeader = showHeader;
    }

    /**
     * Read only in showPopWindow, so a change takes effect on the next show.
     */
    private boolean isShowHeader;
    private List<Object> listData;

    public CommonPopWindowBottom(Activity activity) {
        this.activity = activity;
        initView();
    }

    public CommonPopWindowBottom(Activity activity, List<Object> list) {
        this.activity = activity;
        initView();
        this.listData = list;
        initAdapter();
    }

    /**
     * Builds a new adapter each time; a window already showing keeps the old one until the next
     * show.
     */
    public void setListData(List<Object> listData) {
        this.listData = listData;
        initAdapter();
    }

    private void initAdapter() {
        commonObjectAdapter = new CommonObjectAdapter(this.listData);
        commonObjectAdapter.setCommonAdapterCallBack(new CommonObjectAdapter.CommonAdapterCallBack() {
            @Override
            public View getItemView(List<Object> listData, int position, View convertView, ViewGroup parent) {
                // Every element must be a ListViewItem, or this cast throws ClassCastException.
                ListViewItem item = (ListViewItem) listData.get(position);
                ViewHolder holder;
                // A row layout is inflated only when none is recycled; the holder saved as the tag
                // saves repeating findViewById.
                if (convertView == null) {
                    convertView = activity.getLayoutInflater().inflate(R.layout.item_listview_popup_window_textview, null);
                    holder = new ViewHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.item_listview_popup_window_textview_name);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Titles are rendered as HTML, so "<b>Today</b>" appears bold.
                holder.textView.setText(Html.fromHtml(item.getTitle()));

                return convertView;
            }


            private class ViewHolder {
                TextView textView;
            }
        });
    }

    private void initView() {
        popupWindowView = LayoutInflater.from(activity).inflate(R.layout.popup_common_bottom, null);
        popupWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the first show, and after close, a click on the root view does nothing.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }


    /**
     * 显示popupwindow
     */
    public void showPopWindow() {
        // The click listener is attached again on each show. With a header shown, ListView counts
        // it in the position, so the first data item reports 1.
        listView = (ListView) popupWindowView.findViewById(R.id.popup_common_bottom_listivew);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (commonPopWindowCallBack != null) {
                    commonPopWindowCallBack.onCommonPopWindowItemClick(position);
                }
            }
        });
        if (headerView != null) {
            // The header is removed before it is optionally added again, so repeated shows don't
            // stack copies. This happens before setAdapter, which older Android versions require
            // for addHeaderView.
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(headerView);
            }
            if (isShowHeader) {
                listView.addHeaderView(headerView);
            }
        }
        listView.setAdapter(commonObjectAdapter);
        // The backdrop fades in while the list slides up from the bottom.
        popupWindowView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_in));
        listView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in));
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the popup takes key events and the back key dismisses it.
        popupWindow.setFocusable(true);
        // Runs for every dismissal path: close, a root-view click or the back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (commonPopWindowCallBack != null) {
                    commonPopWindowCallBack.onDismiss();
                }
            }
        });
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Clearing the field makes root-view clicks do nothing until the next showPopWindow.
     */
    public void close() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setCommonObjectAdapter(CommonObjectAdapter commonObjectAdapter) {
        this.commonObjectAdapter = commonObjectAdapter;
    }

    public void setCommonPopWindowCallBack(ICommonPopWindowCallBack commonPopWindowCallBack) {
        this.commonPopWindowCallBack = commonPopWindowCallBack;
    }

    /**
     * Item positions passed to onCommonPopWindowItemClick include any header row.
     */
    public interface ICommonPopWindowCallBack {
        void onCommonPopWindowItemClick(int position);

        void onDismiss();
    }

}
