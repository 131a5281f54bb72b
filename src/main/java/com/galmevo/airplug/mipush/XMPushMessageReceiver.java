/*
 * Receives callbacks from the Xiaomi push SDK. A notification click parses the JSON content into a
 * message type and extra string and hands them to CLibService.notifyClickEvent. Command results
 * copy the RegId into the XMPushManager singleton, which filterApnsEvent relies on, and keep the
 * latest alias, account, topic and time arguments in fields. The registration result stores the
 * RegId in Config. Pass-through messages are only logged, and arrived notifications only record
 * their topic or alias.
 */
package com.galmevo.airplug.mipush;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibService;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>项目名：AirPlug
 * <br>描述：小米推送消息广播类
 *
 */

public class XMPushMessageReceiver extends PushMessageReceiver
{
	// 变量用来存储应用的RegId，Alias等值
	private String mRegId;
	/**
	 * These fields belong to this receiver instance and are only logged. mRegId is the only one
	 * handed on, to XMPushManager.
	 */
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;
	private String mTopic;

	/*消息的Payload属性是 {"msg_type":1,"extra":"123456"}
	* msg_type 1 表示一般消息
	* msg_type 2 商铺广告
	*  */
	public final static int  SF_MSG_TYPE_DEVINFO = 1;

	/**
	 * These are the known msg_type values. SF_MSG_TYPE_AD is also the default when the payload
	 * gives none.
	 */
	public final static int  SF_MSG_TYPE_AD 	 = 2;


	@Override
	public void onReceivePassThroughMessage(
			Context context, MiPushMessage message)
	{
		Log.Activity.d("onReceivePassThroughMessage is called. " +
						message.toString());
	}

	@Override
	public void onNotificationMessageClicked(
			Context context, MiPushMessage message)
	{
		Log.Activity.d("onNotificationMessageClicked is called. " +
						message.toString());

		String msg = message.getContent();
		String msg_data_strs = "";
		// The defaults are sent when the content is null or is not JSON. For example,
		// {"msg_type":1,"extra":"123456"} gives type 1 and "123456", while {"extra":"x"} gives
		// type 2 and "x".
		int msg_type = SF_MSG_TYPE_AD;
		if(msg != null) {
			try {
				JSONObject msgJs = new JSONObject(msg);
				msg_type = (msgJs.has("msg_type")) ?  msgJs.getInt("msg_type") : msg_type;
				msg_data_strs = (msgJs.has("extra")) ? msgJs.getString("extra") : "";
			}catch(JSONException e){
				Log.CLibService.e("xiaomi push receive msg error format! msg="+msg);
			}
		}

		CLibService.notifyClickEvent(context, msg_type, msg_data_strs);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message)
	{
		Log.Activity.d("onNotificationMessageArrived is called. " +
						message.toString());

		// A topic takes precedence over an alias. Neither value is read elsewhere in this class.
		if (!TextUtils.isEmpty(message.getTopic())) {
			mTopic = message.getTopic();
		} else if (!TextUtils.isEmpty(message.getAlias())) {
			mAlias = message.getAlias();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message)
	{
		Log.Activity.d("onCommandResult is called. " +
						message.toString());

		// The RegId is fetched from the SDK only while the field is null. It is handed to the
		// manager before this command is parsed, so a RegId set by a successful "register" reaches
		// the manager only on the next command result.
		if(mRegId == null){
			String regid = MiPushClient.getRegId(context);
			mRegId = regid;
		}

		XMPushManager.getInstance().setRegId(mRegId);

		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// The first and second arguments, or null when the SDK sends fewer.
		String cmdArg = ((arguments != null && arguments.size() > 0)
				? arguments.get(0) : null);

		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

		if ("register".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				mRegId = cmdArg;
				Log.Activity.d("register_success mRegId = " + mRegId);
			} else
			{
				Log.Activity.d("register_fail");
			}
		} else if ("set-alias".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				mAlias = cmdArg;
				Log.Activity.d("set_alias_success mAlias = " + mAlias);
				// On success the alias is stored through the same Config setter that
				// onReceiveRegisterResult uses for the RegId.
				Config.getInstance(context).setXMPushRegID(cmdArg);
			} else
			{
				Log.Activity.d("set_alias_fail");
			}
		} else if ("unset-alias".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				mAlias = cmdArg;
				Log.Activity.d("unset_alias_success mAlias = " + mAlias);
			} else
			{
				Log.Activity.d("unset_alias_fail");
			}
		} else if ("set-account".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				mAccount = cmdArg;
				Log.Activity.d("set_account_success mAccount = " + mAccount);
			} else
			{
				Log.Activity.d("set_account_fail");
			}
		} else if ("unset-account".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				mAccount = cmdArg;
				Log.Activity.d("unset_account_success mAccount = " + mAccount);
			} else
			{
				Log.Activity.d("unset_account_fail");
			}
		} else if ("subscribe-topic".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				mTopic = cmdArg;
				Log.Activity.d("subscribe_topic_success mTopic = " + mTopic);
			} else
			{
				Log.Activity.d("subscribe_topic_fail");
			}
		} else if ("unsubscibe-topic".equals(command))
		{
			// No argument is read here; mTopic keeps its previous value.
			if (message.getResultCode() == 0L)
			{
				Log.Activity.d("unsubscribe_topic_success mTopic = " + mTopic);
			} else
			{
				Log.Activity.d("unsubscribe_topic_fail");
			}
		} else if ("accept-time".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				// The first argument is the start time and the second the end time, as set by
				// setAcceptTime.
				mStartTime = cmdArg;
				mEndTime = cmdArg2;
				Log.Activity.d("set_accept_time_success mStartTime = " + mStartTime +
								", mEndTime" + mEndTime);
			} else
			{
				Log.Activity.d("set_accept_time_fail");
			}
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
	{
		Log.Activity.d("onReceiveRegisterResult is called. " +
						message.toString());

		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String cmdArg = ((arguments != null && arguments.size() > 0)
				? arguments.get(0) : null);

		// Only "register" is handled. On success the RegId is saved to Config, but XMPushManager
		// is not updated here.
		if ("register".equals(command))
		{
			if (message.getResultCode() == 0L)
			{
				Log.Activity.d("register_success mRegId = " + cmdArg);

				Config.getInstance(context).setXMPushRegID(cmdArg);
			} else
			{
				Log.Activity.d("register_fail");
			}
	    }
	}
}
