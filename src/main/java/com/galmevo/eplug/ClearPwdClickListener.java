/*
 * Button handler for the default-password dialog. It empties both password fields on the activity,
 * makes the first one focusable by touch and focuses it so a new password can be typed, then
 * closes the dialog.
 */
package com.galmevo.eplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

class ClearPwdClickListener implements View.OnClickListener{

        final EplugModInfoNewActivity activity;
        final CustomSlidDialog dialog;

        ClearPwdClickListener( EplugModInfoNewActivity activity, CustomSlidDialog dialog ){
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            activity.mEtDevPwd.setText("");
            activity.mEtDevPwdConfirm.setText("");
            activity.mEtDevPwd.setFocusableInTouchMode( true );
            activity.mEtDevPwd.requestFocus();
            dialog.dismiss();
        }

    }
