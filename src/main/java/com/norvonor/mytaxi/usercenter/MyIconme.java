/*
 * Shows the driver's account totals and a list of finance records, and checks for a withdrawal
 * account before opening the withdrawal screen. doRequst posts the driver id, fills four text
 * views from "data.amount" and rebuilds the list from "data.finance". It runs from initView when
 * the activity is created and again in every onResume, so starting the screen sends it twice. The
 * cash button calls isTrue, which asks the server whether an account is set: a true reply opens
 * ExtractCashAct, and any other reply shows the server's message in a dialog. When that message is
 * the exact no-account text, the dialog's confirm button opens PrivacyAct. The loading dialog
 * field is shared: isTrue replaces it with a new one.
 */
package com.norvonor.mytaxi.usercenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.norvonor.mytaxi.R;
import com.norvonor.mytaxi.adapter.MyIconmeAdapter;
import com.norvonor.mytaxi.base.BaseActivity;
import com.norvonor.mytaxi.util.AsyncUtils;
import com.norvonor.mytaxi.util.Date_U;
import com.norvonor.mytaxi.util.LoadingDialog;
import com.norvonor.mytaxi.util.MyAlertDialog;
import com.norvonor.mytaxi.util.UserInfo;
import com.sunday.ioc.SDIoc;
import com.sunday.ioc.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户界面
 *
 */
public class MyIconme extends BaseActivity {
    
    @ViewInject(id=R.id.myiconme_back)
    private Button back;
    @ViewInject(id=R.id.myiconme_cash)
    private Button cash;
    
    @ViewInject(id=R.id.myiconme_all)
    private TextView all;
    @ViewInject(id=R.id.myiconme_ketixian)
    private TextView ketixian;
    @ViewInject(id=R.id.myiconme_yishoucash)
    private TextView yishoucash;
    @ViewInject(id=R.id.myiconme_fuwufei)
    private TextView fuwufei;
  
    @ViewInject(id=R.id.myiconme_list)
    private ListView mList;
    
    private LoadingDialog mDialog;
    /**
     * Rows for the adapter, each keyed amount, record_type, pay_type and date, plus cash_confirm
     * for some records.
     */
    private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>() ;
    private Map<String,Object> map;
    private MyIconmeAdapter adapter;
    /**
     * Kept as a field so that the button listeners created inside the callback can dismiss the
     * same dialog they belong to.
     */
    private MyAlertDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_myiconme);
        SDIoc.injectView( this);
        initView();
    }

    
    /**
     * 初始化控件
     */
    private void initView() {
        // This dialog is shown once, but doRequst dismisses it on every reply, including the later
        // ones started from onResume.
        mDialog=new LoadingDialog(this, "数据加载中...");
        mDialog.setCancelable(true);
        mDialog.show();
        doRequst();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 isTrue();
            }
        });
        adapter=new MyIconmeAdapter(this, list);
        mList.setAdapter(adapter);
    }
    
    //判断是否设置了提现账户
    private void isTrue(){
        // Replaces the shared field, so any doRequst reply arriving after this point dismisses
        // this dialog instead of the first one.
        mDialog=new LoadingDialog(this, "检查提现账户信息...");
        mDialog.setCancelable(true);
        mDialog.show();
        RequestParams params=new RequestParams();
        params.put("driver_id", getString("userId"));
        // Uses its own anonymous callback, so request code 2 has no effect on how the reply is
        // handled.
        AsyncUtils.post( this, UserInfo.is_bank_info, params, 2, new AsyncUtils.AsyncCallback() {
            
            @Override
            public void success(int requestCode, JSONObject object) {
                mDialog.dismiss();
                try {
                    if(object.getBoolean("code")){ //true代表设置了提现账户
                        startNewAct(ExtractCashAct.class);
                    }else{
                        String msg=object.getString("msg");  
                        // Exact string comparison: any other server text, even a slightly
                        // different wording, takes the plain single-button dialog below.
                        if(msg.equals("您还没有设置提现账户，请设置!")){ //表示没有设置提现账户
                            dialog=new MyAlertDialog(MyIconme.this);
                            dialog.setMessage(msg);
                            dialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Bundle bundle=new Bundle();
                                    // Tells PrivacyAct it was opened from this screen by putting
                                    // "myiconme" under the key "act".
                                    bundle.putString("act", "myiconme");
                                    startNewAct(PrivacyAct.class,bundle);
                                }
                            });
                            dialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }else{
                            // Shows the server's reason with only a confirm button that closes the
                            // dialog.
                            dialog=new MyAlertDialog(MyIconme.this);
                            dialog.setMessage(msg);
                            dialog.setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void fail(int requestCode, int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                mDialog.dismiss();
                ShowToast("网络出错啦!");
            }
        });
    }
    
    //请求网络数据并且加载
    private void doRequst(){
        RequestParams params=new RequestParams();
        params.put("driver_id", getString("userId"));
        AsyncUtils.post( this, UserInfo.MYICONME, params, 1, new AsyncUtils.AsyncCallback() {
            @Override
            public void success(int requestCode, JSONObject object) {
               // Clearing first means that repeat calls from onResume replace the rows and do not
               // duplicate them.
               list.clear();
               mDialog.dismiss();
                try {
                    // The cast requires "data" to be a JSON object; anything else throws
                    // ClassCastException, which the JSONException handler does not catch.
                    JSONObject info=(JSONObject) object.get("data");
                    JSONObject amount=info.getJSONObject("amount");
                    all.setText(amount.getString("amount"));
                    ketixian.setText(amount.getString("online_amount"));
                    yishoucash.setText(amount.getString("offline_amount"));
                    // The service-fee view is filled from the "level_id" field of amount.
                    fuwufei.setText(amount.getString("level_id"));
                    
                    
                    JSONArray finance=info.getJSONArray("finance");
                    for (int i = 0; i <finance.length(); i++) {
                        JSONObject item=finance.getJSONObject(i);
                        map=new HashMap<String, Object>();
                        map.put("amount", item.getString("amount"));
                        String type=item.getString("record_type");
                        map.put("record_type",type ); 
                        map.put("pay_type", item.getString("pay_type"));
                        // Only records of type "2" carry cash_confirm; other rows have no such
                        // key, so the adapter gets null for it.
                        if(type.equals("2")){
                            map.put("cash_confirm", item.getString("cash_confirm"));
                        }
                        // Date_U.time formats the raw "date" value before it is stored for
                        // display.
                        map.put("date", Date_U.time(item.getString("date")));
                        list.add(map);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            
            @Override
            public void fail(int requestCode, int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                mDialog.dismiss();
                ShowToast("网络出错啦!");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so the figures are current after returning, for example from the
        // withdrawal screen.
        doRequst();
    }
    
}
