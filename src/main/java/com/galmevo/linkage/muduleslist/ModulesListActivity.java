/*
 * Shows the linkage modules from LinkageManager as a staggered grid, with an optional header, and
 * opens the trigger-setup page for a tapped module. initExtras runs before the layout is set, so
 * hasHeader and isCreate are known when the title bar and views are configured. Each onResume, and
 * certain callback events, reload the module list into the shared TotalModules list and refresh
 * the adapter. The adapter builds each cell from a module's colour, name and two groups of device
 * images. Engine events are relayed as app broadcasts.
 */
package com.galmevo.linkage.muduleslist;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.glaxywind.view.waterfall.StaggeredGridView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;

import java.util.ArrayList;

public class ModulesListActivity extends BaseActivity {

	private StaggeredGridView staggeredList;
	private ModulesAdpter staggeredAdpter;
	/**
	 * Read from the launch extras, defaulting to true. It decides whether the header is added,
	 * whether the title bar and back button show, what the back key does and whether the has-rule
	 * broadcast is sent.
	 */
	private boolean hasHeader = true;
	/**
	 * Launch extras, which may be null. The same bundle is handed on to the share page and the
	 * trigger page.
	 */
	Bundle Extras;
	/**
	 * Module list shared with the adapter. getCount and getItem test it for null even though the
	 * adapter reads its own modulesList.
	 */
	ArrayList<LnkgModuleExport> TotalModules = new ArrayList<LnkgModuleExport>();
	private View header;
	private BitmapUtils bitmapUtil;
	private LinearLayout lin_modules_header;
	private TextView txt_header_left_big, txt_header_left_desp,
			txt_header_right_big, txt_header_right_desp;
	private ImageView img_header_left, img_header_right1, img_header_right2;
	private TextView txt_add_desp, txt_add_desp_small;
	private ImageView img_tangle;
	/**
	 * Defaults to true and is only forwarded to the trigger page as the isCreate extra.
	 */
	boolean isCreate = true;

	/**
	 * The share button passes this page's extras on to the share page and then finishes this
	 * activity.
	 */
	protected void addTitleBtn() {
		addTitleButton(R.drawable.air_share, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				UIHelper.showPage(ModulesListActivity.this,
						LinkageShareGroupActivity.class, Extras);
				finish();

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bitmapUtil = BitmapUtils.getInstance(this);
		initExtras();
		setContentView(R.layout.page_linkage_modulelist);
		setTitleViewsVisibility();
		setTitle(getString(R.string.linage_newlink_title));
	}

	/**
	 * With a header the title bar and back button are hidden; without one they are shown.
	 */
	private void setTitleViewsVisibility() {
		if (hasHeader) {
			setTitleVisibility(false);
			setBackButtonVisibility(false);
		} else {
			setTitleVisibility(true);
			setBackButtonVisibility(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getTotalModles();
	}

	/**
	 * If the manager returns null, nothing is refreshed and the adapter keeps its previous list.
	 * Otherwise the footer is removed first so repeated resumes or events never add it twice. It
	 * is then re-added only while the manager reports out-of-date, and in that case getCount
	 * returns 0 so only the footer message shows.
	 */
	private void getTotalModles() {
		TotalModules = LinkageManager.getInstance().getModuels();
		if (TotalModules != null) {
			checkBroadcastRules();

			System.out.println("--Grid-TotalModules: " + TotalModules.size());
			staggeredList.removeFooterView(footView);
			if (LinkageManager.getInstance().isOutOfDate()) {
				staggeredList.addFooterView(footView);
			}
			staggeredAdpter.setData(TotalModules);
			staggeredAdpter.notifyDataSetChanged();
		}
	}

	private View footView;

	/**
	 * The grid is the inflate parent, so staggeredList must already be found. The "[@]"
	 * placeholder in the tip text is replaced by the app name.
	 */
	private View getFootView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.rule_none_dev_footer_view, staggeredList, false);
		TextView desp = (TextView) view.findViewById(R.id.tv_none_dev_desp);
		desp.setText(getString(R.string.linage_app_version_low_tip).replace(
				"[@]", getString(R.string.app_name)));
		return view;
	}

	/**
	 * Missing keys fall back to true, the same as the field defaults.
	 */
	private void initExtras() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			hasHeader = Extras.getBoolean("hasHeader", true);
			isCreate = Extras.getBoolean("isCreate",true);
		}
	}

	/**
	 * Finds the grid, inflates the header with no parent and builds the footer, then creates the
	 * adapter over the current TotalModules, which is still the initial empty list until onResume
	 * loads modules. SDK levels up to and including 11 use setAdapterSDK8.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void initSubView() {
		super.initSubView();
		staggeredList = (StaggeredGridView) findViewById(R.id.grid_view);

		header = getLayoutInflater()
				.inflate(R.layout.linkage_modules_title, null);
		footView = getFootView();
		if (hasHeader) {
			staggeredList.addHeaderView(header);
		} else {
			staggeredList.removeHeaderView(header);
		}
		staggeredAdpter = new ModulesAdpter(TotalModules);

		if(Build.VERSION.SDK_INT <= 11){
			staggeredList.setAdapterSDK8(staggeredAdpter);
			}else{
				staggeredList.setAdapter(staggeredAdpter);
			}

		// The header's child views are looked up here so setViewsByScreen can size them from the
		// screen-based values.
		lin_modules_header = (LinearLayout) header
				.findViewById(R.id.lin_modules_header);
		txt_header_left_big = (TextView) header
				.findViewById(R.id.txt_header_left_big);
		txt_header_left_desp = (TextView) header
				.findViewById(R.id.txt_header_left_desp);
		txt_header_right_big = (TextView) header
				.findViewById(R.id.txt_header_right_big);
		txt_header_right_desp = (TextView) header
				.findViewById(R.id.txt_header_right_desp);

		img_header_left = (ImageView) header.findViewById(R.id.img_header_left);
		img_header_right1 = (ImageView) header
				.findViewById(R.id.img_header_right1);
		img_header_right2 = (ImageView) header
				.findViewById(R.id.img_header_right2);
		txt_add_desp = (TextView) header.findViewById(R.id.txt_add_desp);
		txt_add_desp_small = (TextView) header
				.findViewById(R.id.txt_add_desp_small);
		img_tangle = (ImageView)header.findViewById(R.id.img_tangle);

		setViewsByScreen();

	}

	private void setViewsByScreen() {
		LinkageViewByScreenUtils.setLayoutParams(-1, LinkageViewByScreenUtils
				.getModulesStaggHeaderDevHeight(), lin_modules_header);

		LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils
				.getModulesStaggHeaderBigFont(), txt_header_left_big,
				txt_header_right_big);

		LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils
				.getModulesStaggHeaderDespFont(), txt_header_left_desp,
				txt_header_right_desp);

		LinkageViewByScreenUtils.setLayoutParams(LinkageViewByScreenUtils
				.getModulesStaggHeaderImgWidith(), LinkageViewByScreenUtils
				.getModulesStaggHeaderImgWidith(), img_header_left,
				img_header_right1, img_header_right2);

		LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils
				.getModulesStaggHeaderAddFont(), txt_add_desp);

		LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils
				.getModulesStaggHeaderAddSamllFont(), txt_add_desp_small);
		
		LinkageViewByScreenUtils.setLayoutParams(LinkageViewByScreenUtils.getModulesStaggHeaderTangleWidth(), LinkageViewByScreenUtils.getModulesStaggHeaderTangleWidth(), img_tangle);

	}

	/**
	 * Appends one square ImageView, largeWidth on each side with weight 1, to root and loads its
	 * image from path through bitmapUtil. A white colour filter is applied to the image. Each call
	 * also resets root's gravity and gives it list-style full-width, wrap-content layout params.
	 */
	private void addDevImgs(LinearLayout root, String path, int largeWidth) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		int width = largeWidth;
		lp.height = width;
		lp.width = width;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.weight = 1;
		ImageView img = new ImageView(ModulesListActivity.this);
		bitmapUtil.display(img, path);

		img.setLayoutParams(lp);
		img.setColorFilter(getResources().getColor(R.color.white));
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		root.addView(img);
	}

	/**
	 * Makes two stroked shapes with a 1 dp stroke and combines them into a state-list drawable.
	 * background2 fills the first two state slots and background1 the last.
	 */
	private Drawable buildViewBg(int standColor, int standColor_p,
			int bgColor_n, int bgColor_p, int type) {
		GradientDrawable background1 = ViewUtils
				.buildShapeStrokeDrawable(standColor, standColor_p, MyUtils
						.dip2px(this, 1), type);
		GradientDrawable background2 = ViewUtils
				.buildShapeStrokeDrawable(bgColor_n, bgColor_p, MyUtils
						.dip2px(this, 1), type);
		return ViewUtils.buildStateListDrawable(null, background2, background2,
				background1);
	}

	/**
	 * Builds grid cells. modulesList is replaced by reference in setData, so it is the same list
	 * object as TotalModules after a refresh.
	 */
	public class ModulesAdpter extends BaseAdapter {

		ArrayList<LnkgModuleExport> modulesList = new ArrayList<LnkgModuleExport>();
		Context context = CLibApplication.getAppContext();
		/**
		 * Device images per row: three for the "if" group and four for the "then" group.
		 */
		private static final int LINE_IFDEV_MAX = 3;
		private static final int LINE_THENDEV_MAX = 4;

		public ModulesAdpter(ArrayList<LnkgModuleExport> modulesList) {
			this.modulesList = modulesList;
		}

		public void setData(ArrayList<LnkgModuleExport> modulesList) {
			this.modulesList = modulesList;
		}

		/**
		 * Returns 0 when TotalModules is null or the data is out of date, so no cells are drawn in
		 * those cases.
		 */
		@Override
		public int getCount() {
			return (TotalModules != null && !LinkageManager.getInstance()
					.isOutOfDate()) ? modulesList.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			// Returns the Integer 0, not a module, when TotalModules is null.
			return TotalModules == null ? 0 : modulesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A fresh item is inflated on every call and convertView is not reused, so all per-item
		 * sizing and image rows are rebuilt each time a cell is shown.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View modulesItem = LayoutInflater.from(context).inflate(
					R.layout.linkage_list_devstitle, null);
			holder.lin_bar = (LinearLayout) modulesItem
					.findViewById(R.id.lin_bar);
			holder.lin_main = (LinearLayout) modulesItem
					.findViewById(R.id.lin_main);
			holder.linTop1 = (LinearLayout) modulesItem
					.findViewById(R.id.linTop1);
			holder.linTop2 = (LinearLayout) modulesItem
					.findViewById(R.id.linTop2);
			holder.txt_add = (TextView) modulesItem.findViewById(R.id.txt_add);

			holder.txtDesp = (TextView) modulesItem
					.findViewById(R.id.centertxt_module_des);

			int margin = LinkageViewByScreenUtils.getModulesStaggItemMargin();
			int padding = LinkageViewByScreenUtils.getModulesStaggItemPadding();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.lin_main
					.getLayoutParams();
			// The bottom margin is 0, so cells are separated only by their top margins.
			lp.setMargins(margin, margin, margin, 0);
			holder.lin_main.setPadding(0, padding, 0, 0);

			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils
					.getModulesStaggItemDespFont(), holder.txtDesp);
			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils
					.getModulesStaggItemAddFont(), holder.txt_add);
			LinkageViewByScreenUtils.setLayoutParams(-1,
					LinkageViewByScreenUtils.getModulesStaggItemAddH(),
					holder.txt_add);

			modulesItem.setTag(holder);

			if (modulesList != null) {
				LnkgModuleExport export = modulesList.get(position);
				
				if(export != null){
					setViewBg(holder.lin_main, export);
					holder.txtDesp.setText(String
							.valueOf(export.module_name));

					// Kind 1 fills the top row group with the module's "if" images and kind 2
					// fills the bottom group with its "then" images.
					setImgShow(holder.linTop1, 1, export);
					setImgShow(holder.linTop2, 2, export);

					setClickListener(holder, export);
				}
			}

			return modulesItem;
		}
		
		/**
		 * The second colour pair keeps the RGB but halves the alpha. Example: bgColor 0xFF336699
		 * gives alpha 255, halved to 127 (0x7F), so p_bgColor is 0x7F336699.
		 */
		public void setViewBg(View view, LnkgModuleExport export) {
			int p_bgColor = export.bgColor;

			// pressed color: same RGB with half the alpha
			int alpha = ((export.bgColor & 0xff000000) >> 24) & 255;
			alpha = alpha / 2;
			p_bgColor = (p_bgColor & 0x00ffffff) | (alpha << 24);

			view.setBackgroundDrawable(buildViewBg(export.bgColor, export.bgColor,
					p_bgColor, p_bgColor, 0));
		}

		/**
		 * When the manager says modules are not editable, a connection-failure toast is shown and
		 * nothing opens. Only modules with ALL ability open the trigger page; any other ability
		 * shows the low-version tip.
		 */
		private void setClickListener(final ViewHolder holder,
				final LnkgModuleExport export) {
			holder.lin_bar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!LinkageManager.getInstance().isModuleEditable()){
						AlertToast.showAlert(context, getString(R.string.err_connection_fail));
						return;
					}
					if (export.getAbility() == LnkgModuleExport.ABILITY.ALL) {
						// This writes into the activity's own launch extras, so moduleId and
						// isCreate stay in that bundle and are passed to later pages that reuse
						// Extras. If the activity was started with no extras, a new bundle is made here.
						if (Extras == null) {
							Extras = new Bundle();
						}
						Extras.putInt("moduleId", export.module_id);
						Extras.putBoolean("isCreate", isCreate);
						UIHelper.showPage(ModulesListActivity.this,
								SetModulesTrigerActivity.class, Extras);
					} else {
						AlertToast.showAlert(
								context,
								getString(R.string.linage_app_version_low_tip)
										.replace("[@]",
												getString(R.string.app_name)));
					}
				}
			});
		}

		/**
		 * Any kind other than 1 or 2 leaves the row group untouched.
		 */
		private void setImgShow(LinearLayout view, int kind,
				LnkgModuleExport export) {
			if (kind == 1) {// if
				int addWidth = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
				setDevImgs(view, 1, LINE_IFDEV_MAX, export.if_image, addWidth);

			} else if (kind == 2) {// then
				int addWidth = LinkageViewByScreenUtils.getModulesStaggItemThenImgWidith();
				setDevImgs(view, 2, LINE_THENDEV_MAX, export.then_image, addWidth);

			}
		}

		/**
		 * Splits paths into full rows of lines_Max images plus one shorter row for the remainder.
		 * Example: 7 paths with lines_Max 3 give fillLines 2 and mod 1, so the rows hold paths
		 * 0–2, 3–5 and 6. A null list returns before removeAllViews, so existing images stay. An
		 * empty list clears the group and adds no rows.
		 */
		private void setDevImgs(LinearLayout view, int kind, int lines_Max,
				ArrayList<String> paths, int addWidth) {
			if (paths == null) {
				return;
			}
			view.removeAllViews();
			int size = paths.size();
			int fillLines = size / lines_Max;
			int mod = size % lines_Max;

			for (int i = 0; i < fillLines; i++) {
				LinearLayout line = new LinearLayout(context);
				// The ModuleDevsImgs object only gathers the current row's paths; the image at
				// index j is read back from it right after being added.
				ModuleDevsImgs imgs = new ModuleDevsImgs();
				imgs.imgPaths = new ArrayList<String>();
				for (int j = 0; j < lines_Max; j++) {
					String pathString = paths.get(i * lines_Max + j);
					imgs.imgPaths.add(pathString);
					addDevImgs(line, imgs.imgPaths.get(j), addWidth);
				}
				// Every row gets 10 px of top padding.
				line.setPadding(0, 10, 0, 0);
				view.addView(line);
			}
			if (mod > 0) {
				LinearLayout line = new LinearLayout(context);
				ModuleDevsImgs imgs = new ModuleDevsImgs();
				imgs.imgPaths = new ArrayList<String>();
				for (int j = 0; j < mod; j++) {
					String pathString = paths.get(fillLines * lines_Max + j);
					imgs.imgPaths.add(pathString);
					addDevImgs(line, imgs.imgPaths.get(j), addWidth);
				}
				line.setPadding(0, 10, 0, 0);

				view.addView(line);
			}
		}

	}

	/**
	 * Child views of one grid cell. It is stored as the item's tag, but getView always fills a new
	 * instance.
	 */
	class ViewHolder {
		public LinearLayout lin_bar;
		public LinearLayout lin_main;
		public LinearLayout linTop1;
		public LinearLayout linTop2;
		public TextView txtDesp;
		public TextView txt_add;
	}

	/**
	 * Cases fall through on purpose. 2101, 2102 and 2105 check rules, reload modules and
	 * broadcast. 2107 reloads and broadcasts, and 2118 only broadcasts. For the first group,
	 * checkBroadcastRules runs a second time inside getTotalModles whenever modules are non-null.
	 * 2133 only shows a server toast.
	 */
	@Override
	protected void CallbackHandler(int event_id, int what, int arg) {
		super.CallbackHandler(event_id, what, arg);
		Log.Activity.d("xxxddd linkage mode event = " + event_id);
		switch (event_id) {
		case 2101:
		case 2102:
		case 2105:
			checkBroadcastRules();
			// falls through
		case 2107:
			getTotalModles();
			// falls through
		case 2118:
			sendUpdateFamilyBroadcast(event_id, arg);
			break;
		case 2133:
			AlertToast.showAlert(ModulesListActivity.this, getString(R.string.linage_scanqr_nolink_server));
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the has-rule broadcast only when a header is shown and at least one rule exists. No
	 * broadcast is sent otherwise, so receivers never get a false value from here.
	 */
	private void checkBroadcastRules() {

		ArrayList<LnkgRuleExport> rules = LinkageManager.getInstance()
				.getRules();
		if(rules != null && rules.size() > 0 && hasHeader){
			Intent mIntent = new Intent("broadcast_whether_has_rule");
			mIntent.putExtra("hasRule", true);
			sendBroadcast(mIntent);
		}
	}

	/**
	 * Relays the engine event id and its arg, under the key ErrNo, to broadcast receivers.
	 */
	private void sendUpdateFamilyBroadcast(int event_id, int arg) {
		Intent mIntent = new Intent(
				"broadcast_intent_action_update_family");
		mIntent.putExtra("EventId", event_id);
		mIntent.putExtra("ErrNo", arg);
		sendBroadcast(mIntent);
	}

	/**
	 * Only the first back-key press is handled, not auto-repeats. With a header the app is moved
	 * to the background; without one the page finishes. Either way the key is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (hasHeader) {
				gotoBackground();
			}
			else{
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
