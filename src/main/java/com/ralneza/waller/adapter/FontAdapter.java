/*
 * Supplies rows for a list of font names. Each row is a SingleChooseListView built with the
 * adapter's handler and text size, titled with the name, told its position and drawn in the
 * matching typeface. applyTypeface maps a name by exact, case-sensitive match either to a built-in
 * family or to a TTF file under assets/fonts. Default and any name it does not know render as sans
 * serif.
 */
package com.ralneza.waller.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralneza.waller.view.SingleChooseListView;

/**
 * 字体的ListView的适配器
 */
public class FontAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must be non-null, because getCount reads its length directly.
     */
    private String[] fontNames;
    private Handler handler;
    private int textSize;

    public FontAdapter(Context context, String[] fontNames,
                       Handler handler,int textSize) {
        this.context = context;
        this.fontNames = fontNames;
        this.handler = handler;
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        return fontNames.length;
    }

    @Override
    public Object getItem(int position) {
        return fontNames[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, that is, the indexes into fontNames.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String displayText = (String) getItem(position);
		// convertView is ignored, so every call builds a new row view, and an asset typeface is
		// loaded again each time its row is bound.
		SingleChooseListView singleList = new SingleChooseListView(this.context, this.handler,this.textSize);
		singleList.setTitle(displayText);
		// The row is told its index into fontNames alongside its handler.
		singleList.setFontPostion(position);
		applyTypeface(singleList, displayText);
		return singleList;
    }

    private void applyTypeface(SingleChooseListView view, String fontName) {
        // Sans serif is preset, so a name with no match, such as lower-case "serif", falls back to
        // it.
        Typeface typeface = Typeface.SANS_SERIF;
        if (fontName.equals("Default")) {
            typeface = Typeface.SANS_SERIF;
        } else if (fontName.equals("Serif")) {
            typeface = Typeface.SERIF;
        } else if (fontName.equals("Monospace")) {
            typeface = Typeface.MONOSPACE;
        } else if (fontName.equals("AbrilFatface")) {
            // createFromAsset throws if the asset is missing or cannot be read, so every name
            // mapped here needs its file under assets/fonts.
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/AbrilFatfaceRegular.ttf");
        } else if (fontName.equals("Aclonica")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/AclonicaRegular.ttf");
        } else if (fontName.equals("Akronim")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/AkronimRegular.ttf");
        } else if (fontName.equals("Aldrich")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/AldrichRegular.ttf");
        } else if (fontName.equals("AlexBrush")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/AlexBrushRegular.ttf");
        } else if (fontName.equals("AlfaSlabOne")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/AlfaSlabOneRegular.ttf");
        } else if (fontName.equals("Allura")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/AlluraRegular.ttf");
        } else if (fontName.equals("AlmendraDisplay")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/AlmendraDisplayRegular.ttf");
        } else if (fontName.equals("Amiri")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Amiri700.ttf");
        } else if (fontName.equals("Arizonia")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/ArizoniaRegular.ttf");
        } else if (fontName.equals("Raleway")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/Raleway700.ttf");
        }else if (fontName.equals("Ramabhadra")) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                "fonts/RamabhadraRegular.ttf");
        }
        // The one place the chosen typeface reaches the row.
        view.setTypeface(typeface);
    }

}
