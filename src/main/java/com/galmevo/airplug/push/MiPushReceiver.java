/*
 * Relays callbacks from the Xiaomi push SDK to the app's Push handler, which CommPushManager
 * supplies per context. A successful registration result hands the SDK's registration id to
 * Push.setToken. Notification clicks are parsed from JSON content into a message type and an extra
 * string before they reach Push.onPushClicked. Command results only cache their first arguments in
 * this receiver's fields and log them. A successful alias result is also written to Config.
 */
package com.galmevo.airplug.push;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushReceiver extends PushMessageReceiver
{

    /**
     * Last values reported by the SDK callbacks; they are written and logged only inside this
     * receiver and live only as long as this instance.
     */
    private String mRegId;
    private String mAlias;
    private String mTopic;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;


    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.Activity.d("onReceivePassThroughMessage is called. " + message.toString());
        // The handler may not exist yet, so every relay is null-checked; the message body is only
        // logged, and the handler always gets an empty string.
        Push push = CommPushManager.getInstance(context).getPush();
        if (push != null) {
            push.onPushMessage("");
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Defaults apply when content is null or lacks a key: content {"msg_type":1} yields type 1
        // with extra "", while {} yields PUSH_MSG_TYPE_AD with extra "".
        int msgType = Push.PUSH_MSG_TYPE_AD;
        String extra = "";
        Log.Activity.d("message = " + message.toString());
        String msg = message.getContent();
        if (msg != null) {
            try {
                JSONObject msgObj = new JSONObject(msg);
                if (msgObj.has("msg_type")) {
                    msgType = msgObj.getInt("msg_type");
                }
                if (msgObj.has("extra")) {
                    extra = msgObj.getString("extra");
                }
            } catch (JSONException e) {
                // Malformed JSON ends the click here, so the handler is not called at all.
                Log.Activity.e("receiveed msg error format! msg="+msg);
                return;
            }
        }

        Push push = CommPushManager.getInstance(context).getPush();
        if (push != null) {
            // The application context is passed on, not the callback's own context.
            push.onPushClicked(CLibApplication.getAppContext(), msgType, extra);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.Activity.d("message = " + message.toString());
        // Topic wins: when a message carries both a topic and an alias, only mTopic is updated;
        // with neither, nothing changes.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())){
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.Activity.d("onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or short argument list leaves the argument null, so a successful command without
        // arguments stores null in the matching field.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = cmdArg1;
                Log.Activity.d("register_success mRegId = " + mRegId);
            } else {
                Log.Activity.d("register_fail");
            }
        } else if (MiPushClient.COMMAND_SET_ALIAS.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAlias = cmdArg1;
                Log.Activity.d("set_alias_success mAlias = " + mAlias);
                // This is the only command result saved outside this instance: the alias goes to
                // Config's XM push registration id setter.
                Config.getInstance(context).setXMPushRegID(cmdArg1);
            } else {
                Log.Activity.d("set_alias_fail");
            }
        } else if (MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAlias = cmdArg1;
                Log.Activity.d("unset_alias_success mAlias = " + mAlias);
            } else {
                Log.Activity.d("unset_alias_fail");
            }
        } else if (MiPushClient.COMMAND_SET_ACCOUNT.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAccount = cmdArg1;
                Log.Activity.d("set_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("set_account_fail");
            }
        } else if (MiPushClient.COMMAND_UNSET_ACCOUNT.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mAccount = cmdArg1;
                Log.Activity.d("unset_account_success mAccount = " + mAccount);
            } else {
                Log.Activity.d("unset_account_fail");
            }
        } else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mTopic = cmdArg1;
                Log.Activity.d("subscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("subscribe_topic_fail");
            }
        } else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                // On success mTopic is left as it was, so the log shows the last subscribed topic.
                Log.Activity.d("unsubscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Activity.d("unsubscribe_topic_fail");
            }
        } else if (MiPushClient.COMMAND_SET_ACCEPT_TIME.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                // Accept time arrives as two arguments, start first and end second.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                Log.Activity.d("set_accept_time_success mStartTime = " + mStartTime + ", mEndTime" + mEndTime);
            } else {
                Log.Activity.d("set_accept_time_fail");
            }
        } else {
            // Commands not matched above only log the SDK's reason.
            Log.Activity.d("reason: " + message.getReason());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.Activity.d("onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> argus = message.getCommandArguments();
        // Only this callback passes the id to Push.setToken. That makes Push.isServerRegisted true
        // when the id is non-empty, whereas the register branch of onCommandResult only caches it.
        String regId = ((argus != null && argus.size() > 0) ? argus.get(0) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            if (message.getResultCode() == ErrorCode.SUCCESS) {
                mRegId = regId;
                Push push = CommPushManager.getInstance(context).getPush();
                if (push != null) {
                    push.setToken(mRegId);
                }
                Log.Activity.d("register_success mRegId = " + regId);
            } else {
                Log.Activity.d("register_fail");
            }
        } else {
            Log.Activity.d("reason: " + message.getReason());
        }
    }
}
