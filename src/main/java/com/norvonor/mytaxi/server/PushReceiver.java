/*
 * Forwards custom push messages by rebroadcasting their text as a "JPush.msg" broadcast, carried
 * in the "msg" extra. Every other push action is ignored.
 */
package com.norvonor.mytaxi.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.jpush.android.api.JPushInterface;

/**
 * 接收极光推送的自定义消息，转发为 "JPush.msg" 广播（MainActivity 接收）
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent msgIntent = new Intent("JPush.msg");
			msgIntent.putExtra("msg", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			context.sendBroadcast(msgIntent);
		}
	}
}
