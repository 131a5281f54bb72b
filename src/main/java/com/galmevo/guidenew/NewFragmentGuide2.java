/*
 * Second guide page: reuses the first page's layout and schedule with its own phone, LED and
 * wukong images, description, device name and keyword color.
 */
package com.galmevo.guidenew;

import com.galmevo.airplug.R;

public class NewFragmentGuide2 extends NewFragmentGuide1 {

    public boolean isFirstPager = false;

    {
        // Sets the inherited flag that onCreateView reads; the field above only hides it.
        super.isFirstPager = false;
    }


    @Override
    public void initResource() {
        super.initResource();
        imgPhoneId = R.drawable.ic_guide_phone_img_2;
        imgLedId = R.drawable.ic_guide_led_2;
        imgWukongId = R.drawable.ic_guide_wukong_2;
        guideDescId = R.string.str_guide_desc_2;
        devNameId = R.string.led_dev_desc;
        devNameColor = 0xffff6d00;
    }
}
