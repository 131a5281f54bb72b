/*
 * Base for list-row holders: subclasses bind rows in setViewHolder and use these helpers, which
 * need txvTitle and imvDown assigned first.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class CommViewHolder {

	// ListView的子view
	public View itemRoot;

	public TextView txvTitle;
	public ImageView imvDown;
	public View viewBottom;
	protected abstract  void setViewHolder(final Object object, final Context conext, final int position, int type, int res);
	protected void setCommHolderTitle(String title){
		if(title == null){
			txvTitle.setText("");
		}else{
			txvTitle.setText(title);
		}
	}

	protected void setImvIsShow(int res){
		// Only res 0 shows the icon; any other value, such as 1, hides it.
		if(res ==0){
			imvDown.setVisibility(View.VISIBLE);
		}else{
			imvDown.setVisibility(View.GONE);
		}
	}

	public void setBottomIsShow(boolean isShow){
		// A null viewBottom is skipped, not an error.
		if(viewBottom != null){
			if(isShow){
				viewBottom.setVisibility(View.VISIBLE);
			}else{
				viewBottom.setVisibility(View.GONE);
			}
		}

	}
}
