/*
 * Binds a linkage config item whose value is a list of RF light-group ids to a row with a
 * horizontal list of group chips, a select-all toggle and a selected count. setSelectDev must be
 * called before setViewHolder so refreshGroupInfos can load the device's groups and find any
 * selection cached per device serial in the RfGwdLightGroup map. When that map is used, groupIds
 * is the same list object as the cached entry and item.setValue, so chip taps in GroupListAdapter
 * and select-all taps change all three together. Each tap refreshes the count, the select-all
 * state and the list.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderLightGroup extends CommViewHolder
{
	public TextView txvDevNum;
	public RelativeLayout llContainer;
	public TextView txvAllSelect;
	public ImageView imvAllSelect;
	public HorizontalListView mHorizontalListView;
	private RfGwdLightGroup gwdLightGroup;
	private DevInfo dev;
	/**
	 * Selected group ids for the current device. The field outlives a single binding, so without a
	 * gwdLightGroup an earlier list stays in place.
	 */
	ArrayList<Integer> groupIds;
	public TextView txvTips ;
	public RelativeLayout rlAllSelect ;
	public ViewHolderLightGroup(LayoutInflater inflater)
	{
		itemRoot = inflater.inflate(R.layout.list_item_light_group, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_all_select);
		imvAllSelect =(ImageView) itemRoot.findViewById(R.id.imv_all_select);
		txvAllSelect = (TextView) itemRoot.findViewById(R.id.txv_all_select);
		txvDevNum = (TextView) itemRoot.findViewById(R.id.txv_dev_num);
		llContainer = (RelativeLayout) itemRoot.findViewById(R.id.ll_edit_list_container);
		mHorizontalListView = (HorizontalListView) itemRoot.findViewById(R.id.horizontal_listView);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		txvTips = (TextView) itemRoot.findViewById(R.id.txv_tips);
	}

	/**
	 * Call before setViewHolder; a null dev makes the row show a prompt to pick a device instead
	 * of the group list.
	 */
	public void setSelectDev(DevInfo dev, RfGwdLightGroup gwdLightGroup)
	{
		this.dev = dev;
		this.gwdLightGroup = gwdLightGroup;
	}

	/**
	 * Returns null when no device is set, otherwise one LightGroupInfo per group of the device,
	 * marked selected when its id is in groupIds.
	 */
	private ArrayList<LightGroupInfo> refreshGroupInfos(LnkgConfigItemExport range)
	{
		ArrayList<LightGroupInfo> lightGroupInfos = null;
		if (dev == null)
		{
			lightGroupInfos = null;
		}
		else
		{
			lightGroupInfos = new ArrayList<LightGroupInfo>();
			List<RFDevGroupInfo> groupInfos = RFDevGwInfo.getRFGroupInfos(dev, 1);
			if (gwdLightGroup != null)
			{
				// A selection already cached for this serial takes precedence over the item's
				// stored values.
				if (gwdLightGroup.rfGroupinfo.containsKey(dev.sn))
				{
					groupIds = gwdLightGroup.rfGroupinfo.get(dev.sn);
				}
				else
				{
					groupIds = new ArrayList<Integer>();
					// The stored ids are pruned to groups the device still has; i-- keeps the
					// index on the element that shifted into the removed slot, e.g. [3,7,9] with
					// groups {3,9} removes 7, then checks 9 at index 1, leaving [3,9].
					if(range.setValue != null){
						for(int i =0;i<range.setValue.size();i++){
							int j = 0;
							for(j= 0;j<groupInfos.size();j++){
								if(range.setValue.get(i) == groupInfos.get(j).group_id)
									break;
							}
							if(j >= groupInfos.size()){
								range.setValue.remove(i);
								i--;
							}
						}
						// The pruned ids are cached under the serial, so later bindings of this
						// device reuse the same list.
						groupIds.addAll(range.setValue);
					}	
					gwdLightGroup.rfGroupinfo.put(dev.sn, groupIds);
				}
			}
			for (RFDevGroupInfo info : groupInfos)
			{
				LightGroupInfo groupInfo = new LightGroupInfo();
				groupInfo.devGroupInfo = info;
				groupInfo.isSelect = false;
				// Cast to int so the boxed value matches the Integer entries of groupIds.
				if (groupIds != null && groupIds.contains((int) info.group_id))
				{
					groupInfo.isSelect = true;
				}
				lightGroupInfos.add(groupInfo);
			}
		}
		return lightGroupInfos;
	}

	@Override
	public void setViewHolder(Object object, final Context context, final int postion, int imvStatus, int position)
	{
		LnkgConfigItemExport item = (LnkgConfigItemExport) object;
		final ArrayList<LightGroupInfo> lightGroupInfos = refreshGroupInfos(item);
		setCommHolderTitle(item.title);
		setImvIsShow(imvStatus);
		// From here item.setValue and groupIds are one list, so selection taps change the item's
		// value directly; it can be null when no device is set.
		item.setValue = groupIds;
		// Width is reset on every bind because a reused holder may still carry the narrowed
		// single-group width.
		final ViewGroup.LayoutParams params = mHorizontalListView.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		if(dev == null){
			rlAllSelect.setVisibility(View.GONE);
			llContainer.setVisibility(View.GONE);
			txvTips.setVisibility(View.VISIBLE);
			txvTips.setText(context.getString(R.string.linkage_rf_select));
		}else{
			if (lightGroupInfos != null && lightGroupInfos.size() > 0)
			{
				// 分组只有一个的时候隐藏全选按钮
				if (lightGroupInfos.size() == 1)
				{
					rlAllSelect.setVisibility(View.GONE);
					llContainer.setVisibility(View.VISIBLE);
					txvTips.setVisibility(View.GONE);
					// The list shrinks to group count × the dimension when that fits within the
					// screen width; context must be an Activity here or the cast throws.
					DisplayMetrics displayMetrics = new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
					int width = displayMetrics.widthPixels;
					int divid = context.getResources().getDimensionPixelSize(R.dimen.v3_welcome_toedage);
					if (lightGroupInfos.size() * divid < width)
					{
						params.width = lightGroupInfos.size() * divid;
					}
					mHorizontalListView.setLayoutParams(params);
				}
				else
				{
					rlAllSelect.setVisibility(View.VISIBLE);
					llContainer.setVisibility(View.VISIBLE);
					txvTips.setVisibility(View.GONE);
					mHorizontalListView.setLayoutParams(params);
					// Select-all reads as "unselect" only when the selected count equals the group
					// count.
					if (groupIds != null && groupIds.size() == lightGroupInfos.size())
					{
						imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
						txvAllSelect.setText(context.getString(R.string.dev_all_unselect));
					}
					else
					{
						imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
						txvAllSelect.setText(context.getString(R.string.dev_all_select));
					}

					txvDevNum.setText((groupIds != null ? groupIds.size() : 0) + "");
				}
			}
			else
			{
				rlAllSelect.setVisibility(View.GONE);
				llContainer.setVisibility(View.GONE);
				txvTips.setVisibility(View.VISIBLE);
				txvTips.setText(context.getString(R.string.rf_no_group_info));
			}	
		}
		
		// Built even when lightGroupInfos is null; getCount then returns 0 and no rows are drawn.
		final GroupListAdapter adapter = new GroupListAdapter(item, lightGroupInfos);
		mHorizontalListView.setAdapter(adapter);

		imvAllSelect.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 初始化groupIds
				if (groupIds == null)
					groupIds = new ArrayList<Integer>();

				// If everything is selected, this clears the selection; otherwise it selects every
				// group in list order. Clearing first avoids duplicate ids.
				if (groupIds.size() == lightGroupInfos.size())
				{
					groupIds.clear();
					for (LightGroupInfo light : lightGroupInfos)
					{
						light.isSelect = false;
					}
				}
				else
				{
					groupIds.clear();
					for (LightGroupInfo light : lightGroupInfos)
					{
						light.isSelect = true;
						groupIds.add((int) light.devGroupInfo.group_id);
					}
				}

				if (groupIds != null && groupIds.size() == lightGroupInfos.size())
				{
					imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
					txvAllSelect.setText(context.getString(R.string.dev_all_unselect));
				}
				else
				{
					imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
					txvAllSelect.setText(context.getString(R.string.dev_all_select));
				}

				txvDevNum.setText((groupIds == null ? 0 : groupIds.size()) + "");
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Adapter over the group list. Its click handlers write into the outer groupIds and update the
	 * outer count and select-all views.
	 */
	class GroupListAdapter extends BaseAdapter
	{
		ArrayList<LightGroupInfo> lightGroupInfos;
		GroupListAdapter groupListAdapter ;
		private LnkgConfigItemExport item ;
		public GroupListAdapter(LnkgConfigItemExport range,ArrayList<LightGroupInfo> lights)
		{
			lightGroupInfos = lights;
			item = range ;
			// Self reference so the chip click listener can refresh this adapter.
			groupListAdapter = this ;
		}

		@Override
		public int getCount()
		{
			return (lightGroupInfos != null ? lightGroupInfos.size() : 0);
		}

		@Override
		public Object getItem(int position)
		{
			return (lightGroupInfos != null ? lightGroupInfos.get(position) : null);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// The list is not null-checked here; getView is only reached when getCount is above
			// zero.
			final LightGroupInfo info = lightGroupInfos.get(position);

			ViewHodler hodler = null;
			// Recycled rows carry their holder in the tag, so views are looked up only once per
			// inflated row.
			if (convertView == null)
			{
				hodler = new ViewHodler(inflater);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			}
			else
			{
				hodler = (ViewHodler) convertView.getTag();
			}

			if (info.isSelect)
			{
				hodler.relDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
			}
			else
			{
				hodler.relDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
			}
			
			hodler.imvGroup.setBackgroundResource(R.drawable.img_rf_light_group_rgb);
			hodler.txvName.setText(info.devGroupInfo.name);

			hodler.txvDesc.setVisibility(View.GONE);

			hodler.relDev.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The flag is flipped first and then mirrored into groupIds: the id is
					// appended on select and its first occurrence removed on deselect.
					info.isSelect = !info.isSelect;

					if (groupIds == null)
						groupIds = new ArrayList<Integer>();

					if (info.isSelect)
					{
						groupIds.add((int) info.devGroupInfo.group_id);
					}
					else
					{
						groupIds.remove(groupIds.indexOf((int) info.devGroupInfo.group_id));
					}
					
					txvDevNum.setText("" + (groupIds != null ? groupIds.size() : 0));
					// The select-all state is recomputed by count after each single tap, so
					// selecting the last chip switches it to "unselect".
					if (groupIds.size() == lightGroupInfos.size())
					{
						imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
						txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_unselect));
					}
					else
					{
						imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
						txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_select));
					}
					groupListAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHodler
		{
			private View itemRoot;
			private RelativeLayout relDev;
			private ImageView imvGroup;
			private TextView txvName, txvDesc;

			public ViewHodler(LayoutInflater inflater)
			{
				itemRoot = inflater.inflate(R.layout.layout_linkage_dev_select_item, null);
				relDev = (RelativeLayout) itemRoot.findViewById(R.id.rel_dev);
				imvGroup = (ImageView) itemRoot.findViewById(R.id.imv_if);
				txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
				txvDesc = (TextView) itemRoot.findViewById(R.id.txv_desc);
				txvDesc.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Pairs one RF group with its selection flag; the flag is rebuilt from groupIds on every bind.
	 */
	class LightGroupInfo
	{
		public RFDevGroupInfo devGroupInfo;
		public boolean isSelect = false;
	}
}
