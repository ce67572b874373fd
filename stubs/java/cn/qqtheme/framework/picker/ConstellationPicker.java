// Stand-in for AndroidPicker's ConstellationPicker: an OptionPicker over the twelve signs.
package cn.qqtheme.framework.picker;

import android.app.Activity;

public class ConstellationPicker extends OptionPicker {

    private static final String[] SIGNS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    public ConstellationPicker(Activity activity) {
        super(activity, SIGNS);
    }
}
