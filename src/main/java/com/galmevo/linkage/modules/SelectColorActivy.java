/*
 * Lets the user pick a color and brightness and returns both packed into one int. The incoming
 * extras supply the title, the row's group and child positions, and a value list whose first entry
 * holds brightness in the top byte and RGB in the low 24 bits. Panel callbacks update colorValue
 * and light as the user drags. The OK title button packs both values back into the first entry,
 * puts the positions and the list into the same extras bundle, and finishes with
 * SELECTCOLOR_ACTIVITY_RESULT. Sound feedback is set up in onCreate, re-read from the setting in
 * onStart, and released in onDestroy.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * @ClassName SelectColorActivy
 * @Description 选取颜色的dialog
 */
public class SelectColorActivy extends BaseActivity {
    /**
     * Passed to setResult as the result code when the user confirms.
     */
    public static final int SELECTCOLOR_ACTIVITY_RESULT = 0X12;


    TextView txvLight;

    /**
     * Reused as the reply extras, so every incoming key is returned along with the updated ones.
     */
    Bundle Extras;//取出携带的数据

    private ColorSelectPanelView lightPanelView;
    int colorValue;
    int light;
    private String title;
    int groupPosition,childPosition;
    ArrayList<Integer> value;
    SoundUtls soundUtls;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the layout is set so that title is ready for setTitle below.
        getExtraData();
        setTabImmerseStyle(true);
        setContentView(R.layout.page_select_color_activity);
        soundUtls = new SoundUtls();
        soundUtls.initLedeSoundPool(this);
        boolean bPlaySound = ConfigUtils.getSoundEnable();
        soundUtls.setSoundAndViabrate(bPlaySound, false);
        setTitleVisibility(true);
        setTitle(title);
    }

    private void getExtraData() {
        Extras = getIntent().getExtras();
        if (Extras != null) {
            title = Extras.getString("title");
            if (title == null || title.isEmpty()) {
                title = this.getString(R.string.linage_color_title);
            }
            // A missing position keeps the field's current value, which is 0 on the first read.
            groupPosition =  Extras.getInt("groupPosition",groupPosition);
            childPosition =  Extras.getInt("childPosition",childPosition);
            value = Extras.getIntegerArrayList("value");
            // E.g. 0x32FF0000 gives light 0x32 (50) and colorValue 0xFFFF0000, the RGB with its
            // top byte forced to 0xFF; with no value both stay 0.
            if (value != null && value.size() > 0) {
                light = (value.get(0) & 0xFF000000) >> 24;
                colorValue = value.get(0) | 0xFF000000;
            }
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        lightPanelView = (ColorSelectPanelView) findViewById(R.id.color_select_view);
        txvLight = (TextView) findViewById(R.id.txv_light);
        initViewClickListener();
        initPanelViewType();
        addTitleButton(this.getString(R.string.common_ok),  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // With no incoming list a new one is made; the first entry is written with RGB in
                // the low 24 bits and light in the top byte, so the example above round-trips to
                // 0x32FF0000 while any further entries pass through unchanged.
                if (value == null){
                    value = new ArrayList<>();
                }
                if (value.isEmpty()) {
                    value.add(colorValue & 0xFFFFFF | light << 24);
                } else {
                    value.set(0, colorValue & 0xFFFFFF | light << 24);
                }
                Extras.putInt("groupPosition", groupPosition);
                Extras.putInt("childPosition", childPosition);
                Extras.putIntegerArrayList("value", value);
                intent.putExtras(Extras);
                setResult(SELECTCOLOR_ACTIVITY_RESULT, intent);
                finish();
            }
        });
    }

    /**
     * Seeds the panel and the brightness label with the values decoded from the extras, which
     * therefore have to be read before this runs.
     */
    private void initPanelViewType() {
        lightPanelView.setModeStatus(1);
        lightPanelView.supportExtraMode = 1;
        lightPanelView.setLightValue(light);
        lightPanelView.setRgbValue(colorValue);
        lightPanelView.postRefreshView();
        txvLight.setText(getString(R.string.light_set) + light + "%");
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (soundUtls != null){
            // Re-reads the sound setting each time the screen starts again, so a change made while
            // away takes effect.
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null){
            soundUtls.release();
        }
    }

    private void initViewClickListener() {
        // 灯面板所有监听
        lightPanelView.setPanelClickListener(new ColorSelectPanelView.LightPanelClickListener() {
            @Override
            public void onClickSwitchPanel(ColorSelectPanelView imv, int status) {
            }

            @Override
            public void onClickPower(ColorSelectPanelView imv, int status) {
            }

            // Only the color and brightness callbacks change state; the other callbacks are left
            // empty.
            @Override
            public void onCtrlRGBColor(ColorSelectPanelView imv, int rgbColorValue, boolean liftUp) {
                colorValue = rgbColorValue;
            }

            @Override
            public void onChangeCtrlColdValue(ColorSelectPanelView imv, int cQw, boolean liftUp) {
            }

            @Override
            public void onLightValueChange(ColorSelectPanelView imv, int lightValue, boolean liftUp) {
                // Each brightness change plays a sound and updates the label at once; light is the
                // value packed on confirm.
                soundUtls.playSound(2);
                light = lightValue;
                txvLight.setText(getString(R.string.light_set) + light + "%");
            }



            @Override
            public void onClickLightMode(ColorSelectPanelView imv, int mode) {
            }

            @Override
            public void onClickPowerLeft(ColorSelectPanelView imv) {

            }
        });
    }
}
