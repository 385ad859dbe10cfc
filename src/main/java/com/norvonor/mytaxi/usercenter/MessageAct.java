/*
 * Shows the driver's messages in a pull-to-refresh list that can load more pages. Both requests
 * post the driver id and a page number to one endpoint and pass this activity as the callback. The
 * request code (1 for refresh, 2 for load more) decides how success() treats the reply: refresh
 * clears the shared list and load more appends to it. The field page keeps the number the server
 * sends back in "msg", and the next load more asks for one page past it. JPush is told when the
 * screen resumes and pauses.
 */
package com.norvonor.mytaxi.usercenter;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.adapter.MessageAdapter;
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
 * 消息中心界面
 *
 */
public class MessageAct extends BaseActivity implements AsyncUtils.AsyncCallback{

    @ViewInject(id = R.id.back)
    private Button back;
    @ViewInject(id = R.id.msg_list)
    private XListV mList;
    
    /**
     * Backing list shared with the adapter; each row is a map with a "content" and a "date" key.
     */
    private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
    /**
     * Holds only the row most recently built; a new map is created for every item, so rows already
     * in the list are never changed.
     */
    private Map<String,Object> map;
    private MessageAdapter adapter;
    private LoadingDialog mDialog;
    /**
     * Last page number the server reported in "msg"; a refresh resets the list but takes this
     * value from the reply, not from the 0 it sent.
     */
    private int page=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message);
        SDIoc.injectView(this);
        
        // Dismissed by either branch of success() or by fail(), whichever reply arrives.
        mDialog=new LoadingDialog(this, "数据加载中...");
        mDialog.setCancelable(true);
        mDialog.show();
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
        // The adapter reads the same list instance, so rows added to it appear only after
        // notifyDataSetChanged().
        adapter=new MessageAdapter(this, list);
        mList.setAdapter(adapter);
        mList.setXListViewListener(new XListV.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                doRequest(0);
            }
            @Override
            public void onLoadMore() {
                // For example, if the last reply set page to 2, this asks for page 3.
                doRequestLoad(page+1);
            }
        });
    }

    //请求网络数据
    private void doRequest(int page){
        RequestParams params=new RequestParams();
        params.put("driver_id", getString("userId"));
        params.put("page", page);
        // Request code 1 sends the reply to the refresh branch of success().
        AsyncUtils.post( this, UserInfo.MESSAGE, params, 1, this);
    }
    
    //加载更多使用
    private void doRequestLoad(int page){
        RequestParams params=new RequestParams();
        params.put("driver_id", getString("userId"));
        params.put("page", page);
        // Request code 2 sends the reply to the appending branch of success().
        AsyncUtils.post( this, UserInfo.MESSAGE, params, 2, this);
    }

    @Override
    public void success(int requestCode, JSONObject object) {
        System.out.println(object.toString());
        switch (requestCode) {
        case 1:
            // The list is cleared and the adapter notified before parsing, so old rows disappear
            // even when the reply reports no messages.
            list.clear();
            adapter.notifyDataSetChanged();
            mList.stopRefresh();
            mDialog.dismiss();
            try {
                // "code" is read as a boolean; false means there is nothing to show.
                if(object.getBoolean("code")){
                    mList.setPullLoadEnable(true);
                    page=object.getInt("msg");
                    String date=object.getString("data");
                    // "data" is read as a string and parsed again, so it can arrive either as a
                    // JSON array or as a string that holds one.
                    JSONArray info=new JSONArray(date);
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject item=info.getJSONObject(i);
                        map=new HashMap<String, Object>();
                        // fromHtml turns the markup into styled text, and String.valueOf keeps
                        // only its plain characters.
                        Spanned html=Html.fromHtml(item.getString("content"));
                        map.put("content", String.valueOf(html));
                        map.put("date", Date_U.time(item.getString("send_date")));
                        list.add(map);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    ShowToast("您暂时没有消息!");
                    // With no messages, the load more gesture is turned off until a later refresh
                    // succeeds and turns it back on.
                    mList.setPullLoadEnable(false);
                }
            } catch (Exception e) {
            }
            break;

        case 2:
            // Nothing is cleared here, so the new items go after the rows already shown.
            mList.stopLoadMore();
            mDialog.dismiss();
            try {
                if(object.getBoolean("code")){
                    
                    String date=object.getString("data");
                    page=object.getInt("msg");
                    JSONArray info=new JSONArray(date);
                    for (int i = 0; i < info.length(); i++) {
                        JSONObject item=info.getJSONObject(i);
                        map=new HashMap<String, Object>();
                        map.put("content", String.valueOf(Html.fromHtml(item.getString("content"))));
                        map.put("date", Date_U.time(item.getString("send_date")));
                        list.add(map);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    ShowToast("没有更多啦!");
                    // A false "code" means there are no further pages, so load more is turned off.
                    mList.setPullLoadEnable(false);
                }
            } catch (Exception e) {
            }
            break;
        }
    }

    @Override
    public void fail(int requestCode, int statusCode, Header[] headers,
            Throwable throwable, JSONObject errorResponse) {
        // Both indicators are stopped and requestCode is not checked, so this handler serves a
        // failed refresh and a failed load more alike.
        mList.stopRefresh();
        mList.stopLoadMore();
        mDialog.dismiss();
        ShowToast("网络出错啦!");
    }
    
    @Override
    protected void onResume() {
    super.onResume();
        // Passes resume and pause to JPush so it can follow this screen's lifecycle.
        JPushInterface.onResume(this);
    }
    @Override
    protected void onPause() {
       super.onPause();
        JPushInterface.onPause(this);
    }

}
