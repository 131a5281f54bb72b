/*
 * Returns the row holder for a settings list row. It either builds a new holder, whose constructor
 * inflates the layout for the given view type, or recovers the one stored as the tag of a recycled
 * row view. Both switches map the same types to the same holder classes, and the four timer types
 * share one timer holder. A type in neither switch yields null. The method reads the tag but never
 * sets it, so a recycled view only yields a holder if one was stored as its tag before.
 */
package com.galmevo.linkage.modules;

import android.view.LayoutInflater;
import android.view.View;

public class ViewHolder {

	public static CommViewHolder getViewHolder(View classView,LayoutInflater inflater, ViewType type) {
		CommViewHolder holder=null;
		if (classView == null) {
			switch (type) {
			case VIEW_TYPE_GALLERY:
				holder=new ViewHolderGallery(inflater);
				break;
			case VIEW_TYPE_SEEKBAR:
				holder=new ViewHolderSeekBar(inflater);
				break;
			case VIEW_TYPE_CHECKBOX:
				holder=new ViewHolderCheckbox(inflater);
				break;
			case VIEW_TYPE_MODESELECT:
				holder=new ViewHolderSelect(inflater);
				break;
			case VIEW_TYPE_TIMER:
			case VIEW_TYPE_TIMER_PERIOD:
			case VIEW_TYPE_TIMER_LAST:
			case VIEW_TYPE_TIMER_PERIOD_NOREAPT:	
				holder=new ViewHolderTimer(inflater);
				break;
			case VIEW_TYPE_TEMPECURVE:
				holder=new ViewHolderTempecurve(inflater);
				break;
			case VIEW_TYPE_SCENCE:
				holder=new ViewHolderScence(inflater);
				break;
			case VIEW_TYPE_COLORPICK:
				holder=new ViewHolderColorPick(inflater);
				break;
			case VIEW_TYPE_LIGHT_GROUP:
				holder=new ViewHolderLightGroup(inflater);
				break;
			case VIEW_TYPE_DHX:
				holder=new ViewHolderDhx(inflater);
				break;
			default:
				break;
			}
		}else{
			// The cast throws ClassCastException if the recycled view's tag holds a holder class
			// other than the one this type maps to, so a view can only be reused for a type that
			// maps to the same holder.
			switch (type) {
			case VIEW_TYPE_GALLERY:
				holder=(ViewHolderGallery)classView.getTag();
				break;
			case VIEW_TYPE_SEEKBAR:
				holder=(ViewHolderSeekBar)classView.getTag();
				break;
			case VIEW_TYPE_CHECKBOX:
				holder=(ViewHolderCheckbox)classView.getTag();
				break;
			case VIEW_TYPE_MODESELECT:
				holder=(ViewHolderSelect)classView.getTag();
				break;
			case VIEW_TYPE_TIMER:
			case VIEW_TYPE_TIMER_PERIOD:
			case VIEW_TYPE_TIMER_LAST:
			case VIEW_TYPE_TIMER_PERIOD_NOREAPT:	
				holder=(ViewHolderTimer)classView.getTag();
				break;
			case VIEW_TYPE_TEMPECURVE:
				holder=(ViewHolderTempecurve)classView.getTag();
				break;
			case VIEW_TYPE_SCENCE:
				holder=(ViewHolderScence)classView.getTag();
				break;
			case VIEW_TYPE_COLORPICK:
				holder=(ViewHolderColorPick)classView.getTag();
				break;
			case VIEW_TYPE_LIGHT_GROUP:
				holder=(ViewHolderLightGroup)classView.getTag();
				break;
			case VIEW_TYPE_DHX:
				holder=(ViewHolderDhx)classView.getTag();
				break;
			default:
				break;
			}
		}
		 return holder;
	 }
}
