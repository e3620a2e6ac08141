/*
 * Builds one selectable tab in code, with a thin coloured bar on top, an icon centred under it and
 * a label under the icon. init fixes which sharing platform the tab stands for and sets its label.
 * select and unSelect then change the background, bar colour and icon to match that platform. init
 * must come first, since both branch on the stored platform.
 */
package com.callavex.common.addfriend;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.callavex.R;
import com.callavex.common.util.Utils;

public class TableItemView extends RelativeLayout {


    private ImageView line;
    private ImageView icon;
    private TextView title;

    /**
     * Reused as a variable only; each child gets a fresh LayoutParams object, so earlier children
     * keep their own rules.
     */
    private RelativeLayout.LayoutParams rl;
    private int color;
    private int icon_res;
    private SHARE_MEDIA share_media;

    public TableItemView(Context context) {
        super(context);
        initView(context);
    }

    public TableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TableItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    private void initView(Context context) {

        // Gray until select or unSelect sets the background.
        setBackgroundResource(R.color.gray);


        line = new ImageView(context);
        // Framework ids are given to the bar and the icon so the BELOW rules of the views under
        // them can refer to them.
        line.setId(android.R.id.background);

        int px = Utils.getPxForDip(context, 1.5f);
        rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
        addView(line, rl);


        icon = new ImageView(context);
        icon.setId(android.R.id.icon);

        // The icon is square, with its side read from an integer resource and used directly as
        // pixels.
        int iconSize = getResources().getInteger(R.integer.add_friend_icon_size);

        rl = new RelativeLayout.LayoutParams(iconSize, iconSize);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, line.getId());
        px = Utils.getPxForDip(context, 2f);
        rl.setMargins(0, px, 0, 0);

        addView(icon, rl);


        title = new TextView(context);
        title.setTextColor(Color.parseColor("#C8D2DC"));
        title.setTextSize(13f);

        rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        px = Utils.getPxForDip(context, 3f);
        rl.setMargins(0, px, 0, 0);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.BELOW, icon.getId());

        addView(title, rl);

    }


    /**
     * Anything other than TENCENT or SINA, null included, is shown as the address book tab.
     */
    public void init(SHARE_MEDIA sns){
        this.share_media = sns;

        if (sns == SHARE_MEDIA.TENCENT) {
            title.setText(R.string.tencent);
        } else if (sns == SHARE_MEDIA.SINA) {
            title.setText(R.string.sina);
        } else {
            title.setText(R.string.addressbook);
        }



    }


    /**
     * Each platform gets its own accent colour on the bar and a selected icon; a tab never passed
     * to init falls to the address book branch.
     */
    public void select() {

        setBackgroundResource(R.color.vifrification);


        if (share_media == SHARE_MEDIA.TENCENT) {
            color = Color.parseColor("#47B0E9");
            icon_res = R.drawable.tencent_add_friend_select;

        } else if (share_media == SHARE_MEDIA.SINA) {
            color = Color.parseColor("#D50507");
            icon_res = R.drawable.sina_add_friend_select;

        } else {
            color = Color.parseColor("#008C46");
            icon_res = R.drawable.addressbook_add_friend_select;

        }

        update(color, icon_res);

    }


    /**
     * The bar takes the same colour as the background, so it no longer stands out from it.
     */
    public void unSelect() {

        setBackgroundResource(R.color.comment_bg1);

       color = getResources().getColor(R.color.comment_bg1);

        if (share_media == SHARE_MEDIA.TENCENT) {
            icon_res = R.drawable.tencent_add_friend;

        } else if (share_media == SHARE_MEDIA.SINA) {
            icon_res = R.drawable.sina_add_friend;

        } else {
            icon_res = R.drawable.addressbook_add_friend;

        }

        update(color, icon_res);
    }


    /**
     * Only the bar and the icon change; the label's colour stays as set in initView.
     */
    private void update(int color, int icon_res) {
        line.setBackgroundColor(color);
        icon.setImageResource(icon_res);
    }

}
