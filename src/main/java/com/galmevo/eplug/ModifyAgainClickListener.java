/*
 * Button handler for the default-password dialog that keeps the default password. It sends the
 * nickname and password through doModify without checkInput, then closes the dialog.
 */
package com.galmevo.eplug;

import android.view.View;

import com.ixnezo.view.CustomSlidDialog;

class ModifyAgainClickListener implements View.OnClickListener{

        final EplugModInfoNewActivity activity;
        final CustomSlidDialog dialog;

        ModifyAgainClickListener( EplugModInfoNewActivity activity, CustomSlidDialog dialog ){
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            activity.doModify();
            dialog.dismiss();
        }

    }
