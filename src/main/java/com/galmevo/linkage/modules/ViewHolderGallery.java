/*
 * Binds one linkage config item to a row with a title, a value label and a horizontal wheel
 * picker. setViewHolder builds the wheel's display strings from the item's range, either one per
 * enum description or one per step from start to end, and selects the item's current range index.
 * Both wheel listeners pass the chosen index to setValue, which writes the matching raw value into
 * the item's first setValue slot and refreshes the label. Raw temperatures are treated as
 * Fahrenheit and shown in Celsius when the app config asks for it.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.HorizontalWheelView;
import com.ixnezo.view.HorizontalWheelView.OnValueChangeFinishListener;
import com.ixnezo.view.HorizontalWheelView.OnValueChangeListener;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

public class ViewHolderGallery extends CommViewHolder {
	public TextView txvValue;
	public HorizontalWheelView horizontalWheelView;
	
	
	public ViewHolderGallery(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_grally,null);
		
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		horizontalWheelView = (HorizontalWheelView) itemRoot.findViewById(R.id.hor_wheelview);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}
	
	@Override
	public void setViewHolder(Object object, 
			final Context context,int postion, int imvStatus,int position){
		final LnkgConfigItemExport item = (LnkgConfigItemExport)object;
		setCommHolderTitle(item.title);
		setImvIsShow(imvStatus);
		// Nothing is bound without a range and at least one current value; the wheel then keeps
		// whatever an earlier binding left on it.
		if(item.range != null && item.setValue != null && item.setValue.size() >0){
			String[] arrValue = null;
			// Captured once so both listeners format later updates the same way as this first
			// display.
			final boolean isTemp = item.isTemp();
			if(item.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENUM && item.range.desc != null){				
				arrValue = new String[item.range.desc.size()];
				if(isTemp){
					txvValue.setText(getDisplayTemp(context, item.range.desc.get(item.getRangIndex()).value)+ MyUtils.getTempUintString(context));
				}else{
					txvValue.setText(item.range.desc.get(item.getRangIndex()).label+item.getConfigUnit());
				}
				for(int i =0;i<arrValue.length;i++){
					if(isTemp){
						arrValue[i] = getDisplayTemp(context, item.range.desc.get(i).value)+ MyUtils.getTempUintString(context);
					}else{
						arrValue[i] = item.range.desc.get(i).label+item.getConfigUnit();
					}
				}
			}else if(item.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS){
				// Inclusive count of steps, e.g. start 16, end 30, step 2 gives 14/2+1 = 8 entries
				// (16, 18 … 30); integer division drops a trailing partial step.
				arrValue = new String[(item.range.end-item.range.start)/item.range.step+1];
				if(isTemp){
					// The label shows the stored value itself, not the wheel entry, so it can
					// differ from the wheel when the value lies off the step grid.
					txvValue.setText(getDisplayTemp(context, item.setValue.get(0))+ MyUtils.getTempUintString(context));
				}else{
					txvValue.setText(String.valueOf(item.setValue.get(0))+item.getConfigUnit());
				}
				for(int i =0;i<arrValue.length;i++){
					if(isTemp)
						arrValue[i] = getDisplayTemp(context, (item.range.start+i*item.range.step))+ MyUtils.getTempUintString(context);
					else
						arrValue[i] = (item.range.start+i*item.range.step)+item.getConfigUnit();
				}
			}
			// Wheel positions 0..length-1 map one-to-one onto arrValue, which is what lets
			// setValue turn an index back into a raw value.
			horizontalWheelView.setMaxValue(arrValue.length-1);
			horizontalWheelView.setWrapSelectorWheel(false);
			horizontalWheelView.setDisplayedValues(arrValue);
			horizontalWheelView.setValue(item.getRangIndex());
			horizontalWheelView.setNormalTextColor(AppStyleManager.getStyleRGBColor(context));
			horizontalWheelView.setDefaultSoundEnable(true);
			
			// Both the finish listener and the per-change listener call setValue, so the item
			// updates while scrolling and again when the wheel settles.
			horizontalWheelView.setOnValueChangeFinishListener(new OnValueChangeFinishListener()
			{
				
				@Override
				public void onValueChange(HorizontalWheelView view, int index)
				{
					setValue(context,item,isTemp,index);
				}
			});
			horizontalWheelView.setOnValueChangedListener(new OnValueChangeListener() {
				
				@Override
				public void onValueChange(HorizontalWheelView view, int oldValue, int newValue) {
					setValue(context,item,isTemp,newValue);
				}
			});
		}
	} 
	
	final void setValue(Context context,LnkgConfigItemExport item,boolean isTemp, int value){
		// Enum indices beyond the description list are ignored; a ranged index is mapped
		// arithmetically, e.g. index 3 with start 16 and step 2 stores 22.
		if(item.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENUM && item.range.desc.size() > value){
			item.setValue.set(0,item.range.desc.get(value).value);
			if(isTemp){
				txvValue.setText(getDisplayTemp(context, item.setValue.get(0))+ MyUtils.getTempUintString(context));
			}else{
				txvValue.setText(item.range.desc.get(value).label + item.getConfigUnit());
			}
			
		}else if(item.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS){
			item.setValue.set(0,(item.range.start+value*item.range.step)); 
			if(isTemp){
				txvValue.setText(getDisplayTemp(context, item.setValue.get(0))+ MyUtils.getTempUintString(context));
			}else{
				txvValue.setText(String.valueOf(item.setValue.get(0))+item.getConfigUnit());
			}
		}
	}
	
	/**
	 * Returns the value in the configured display unit; Celsius is rounded by adding 0.5 and
	 * truncating, e.g. 75°F → 23.89 → 24.
	 */
	public int getDisplayTemp(Context context,int temp_fah)
    {
        if(Config.getInstance(context).getTempUnit() == Config.TEMP_UINT_CENTI)
            return (int)(MyUtils.fah2centi((float)temp_fah) + 0.5);
        else
            return temp_fah;
    }

}
