/*
 * Lists the driver's orders, with one in-progress order shown in a header above the list. onCreate
 * inflates the header, hides it and the outer layout, and requests page 0 before initView sets up
 * the list. A refresh clears the rows, shows the layout and sorts each order: statuses 2 to 5 fill
 * the header, and all other statuses become list rows. Load more appends the next page as plain
 * rows without that sorting. Both paths set page from the reply's "msg". Tapping the header or a
 * row opens OrderDetailsAct with the order id.
 */
package com.norvonor.mytaxi.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.adapter.MyOrderAdapter;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.Date_U;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.UserInfo;
import com.norvonor.mytaxi.view.XListV;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单界面
 *
 */
public class MyOrderAct extends BaseActivity{

    @ViewInject(id = R.id.back)
    private Button back;
    @ViewInject(id = R.id.myorder_list)
    private XListV listV;
    @ViewInject(id=R.id.myorder_visibi)
    private LinearLayout visibi;
    /**
     * Rows for the adapter keyed id, status, time, departure and destination; list positions are
     * offset by the header count.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private Map<String, Object> map;
    private View mHead;
    private MyOrderAdapter adapter;
    private LoadingDialog mDialog;
    /**
     * Page value taken from the last reply's "msg"; load more sends it unchanged.
     */
    private int page = 0;
    private LinearLayout click;
    /**
     * Views inside the header; des here is a field that the local variable des in doRequest hides,
     * which is why that code writes MyOrderAct.this.des.
     */
    private TextView date,status,address,des,lishi;
    /**
     * Id of the in-progress order shown in the header, sent when the header is tapped.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myorder);
        SDIoc.injectView(this);
        // Kept hidden until the first refresh succeeds with code true.
        visibi.setVisibility(View.GONE);
        mHead = LayoutInflater.from(this).inflate(R.layout.head_myorder, null);
        // The header is added here, before initView calls setAdapter.
        listV.addHeaderView(mHead);
        date = (TextView) mHead.findViewById(R.id.myorder_date);
        status = (TextView) mHead.findViewById(R.id.myorder_status);
        address = (TextView) mHead.findViewById(R.id.myorder_address);
        des = (TextView) mHead.findViewById(R.id.myorder_des);
        lishi=(TextView) mHead.findViewById(R.id.myorder_lishi);
        click = (LinearLayout) mHead.findViewById(R.id.myorder_click);
        // The clickable header stays hidden until a reply contains an order with status 2 to 5.
        click.setVisibility(View.GONE);
        doRequest(0);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        click.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               Bundle bundle=new Bundle();
               bundle.putString("id", id);
                startNewAct(OrderDetailsAct.class,bundle);
            }
        });
        // Not cancelable here, unlike the other screens, so it stays up until a reply dismisses
        // it.
        mDialog = new LoadingDialog(this, "数据加载中...");
        mDialog.setCancelable(false);
        mDialog.show();
        adapter = new MyOrderAdapter(this, list);
        listV.setAdapter(adapter);
        listV.setPullLoadEnable(true);
        listV.setXListViewListener(new XListV.IXListViewListener() {

            @Override
            public void onRefresh() {
                doRequest(0);
            }

            @Override
            public void onLoadMore() {
                // Passes the stored page as it is, with no increment.
                doRequestload(page);
            }
        });
        
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Bundle bundle=new Bundle();
                // position counts the header, so with one header a tap on position 1 reads list
                // index 0.
                bundle.putString("id", list.get(position - listV.getHeaderViewsCount()).get("id").toString());
                startNewAct(OrderDetailsAct.class,bundle);
            }
        });

        

    }
    
    //请求网络数据
    private void doRequest(int page) {
        RequestParams params = new RequestParams();
        params.put("driver_id", getString("userId"));
        params.put("page", page);
        AsyncUtils.post(this, UserInfo.MYORDER, params, 1, new AsyncUtils.AsyncCallback() {

            @Override
            public void success(int requestCode, JSONObject object) {
                list.clear();
                listV.stopRefresh();
                mDialog.dismiss();
                // Load more is turned back on with every refresh, even if an earlier reply turned
                // it off.
                listV.setPullLoadEnable(true);
                try {
                    if (object.getBoolean("code")) {
                        visibi.setVisibility(View.VISIBLE);
                        MyOrderAct.this.page = object.getInt("msg");
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            int statu=item.getInt("status");
                            String time=Date_U.timet(item.getString("departure_time"));
                            String dep=item.getString("departure");
                            String des=item.getString("destination");
                            
                            //进行中的订单显示在头部
                            if(statu==2|| statu==3 || statu==4 || statu==5){
                                click.setVisibility(View.VISIBLE);
                                // Each matching order overwrites the header, so when there are
                                // several, the last one in the array is shown.
                                id=item.getString("id");
                                date.setText(time);
                                address.setText(dep);
                                MyOrderAct.this.des.setText(des);
                                status.setText("正在进行");
                                status.setTextColor(getResources().getColor(R.color.title));
                            }else{
                                map = new HashMap<String, Object>();
                                map.put("id", item.get("id"));
                                // Status is stored as an int on this path.
                                map.put("status", statu);
                                map.put("time",time);
                                map.put("departure", dep);
                                map.put("destination", des);
                                list.add(map);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // When every order went to the header, or none were returned, both pull
                        // gestures are turned off and the history label is hidden.
                        if(list.size()<1){
                            listV.setPullLoadEnable(false);
                            listV.setPullRefreshEnable(false);
                            lishi.setVisibility(View.GONE);
                        }
                    } else {
                        ShowToast("您暂时没有订单!");
                        listV.setPullLoadEnable(false);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void fail(int requestCode, int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                listV.stopRefresh();
                mDialog.dismiss();
                ShowToast("网络出错啦!");
            }
        });
    }

    //加载更多使用
    private void doRequestload(int page) {
        RequestParams params = new RequestParams();
        params.put("driver_id", getString("userId"));
        params.put("page", page);
        // The callback is its own anonymous class, so reusing request code 1 does not mix this
        // reply with the refresh handling.
        AsyncUtils.post(this, UserInfo.MYORDER, params, 1, new AsyncUtils.AsyncCallback() {

            @Override
            public void success(int requestCode, JSONObject object) {
                listV.stopLoadMore();
                mDialog.dismiss();
                try {
                    if (object.getBoolean("code")) {
                        MyOrderAct.this.page = object.getInt("msg");
                        // "data" is turned into text and parsed again, which accepts either an
                        // array or a string holding one.
                        String json = object.get("data").toString();
                        JSONArray data = new JSONArray(json);
                        // No status check here: every order, including an in-progress one, is
                        // appended as a row.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            map = new HashMap<String, Object>();
                            map.put("id", item.get("id"));
                            // Status is stored as a String here, whereas the refresh path stores
                            // an int.
                            map.put("status", item.getString("status"));
                            map.put("time",Date_U.timet(item.getString("departure_time")));
                            map.put("departure", item.getString("departure"));
                            map.put("destination", item.getString("destination"));
                            list.add(map); 
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        ShowToast("没有更多啦!");
                        // A false "code" ends paging, so load more is turned off until the next
                        // refresh turns it on.
                        listV.setPullLoadEnable(false);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void fail(int requestCode, int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                listV.stopLoadMore();
                mDialog.dismiss();
                ShowToast("网络出错啦!");
            }
        });
    }

}
