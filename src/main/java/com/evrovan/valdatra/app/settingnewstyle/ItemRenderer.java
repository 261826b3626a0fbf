/*
 * Produces the row view for one SettingItem in a settings list, recycling an existing view when it
 * can. createView switches on the item's type and hands off to one builder per view class. Each
 * builder reuses convertView only when it already has that class, and otherwise constructs a new
 * view with the context fetched once in the constructor. Either way the builder then copies the
 * item's fields onto the view, so a recycled view shows the new item's data for every field that
 * builder sets. A null item, or a type with no matching case, yields null.
 */
package com.evrovan.valdatra.app.settingnewstyle;

import android.content.Context;
import android.view.View;

import com.evrovan.valdatra.app.ui.setting.SettingEntrenceView;
import com.evrovan.valdatra.app.ui.setting.SettingGrayBarView;
import com.evrovan.valdatra.app.ui.setting.SettingSimpleTitleView;
import com.evrovan.valdatra.app.ui.setting.SettingSubEntrenceView;
import com.evrovan.valdatra.app.ui.setting.SettingTitleView;
import com.evrovan.valdatra.app.ui.setting.SettingTitleViewEx;
import com.evrovan.valdatra.app.ui.widget.SlgSwitchView2;
import com.evrovan.valdatra.core.locator.ServiceLocator;

/**
 * 创建设置项对应的itemview
 */
public class ItemRenderer {
    /**
     * Taken from ServiceLocator once at construction and used for every view this renderer
     * creates; recycled views keep the context they were built with.
     */
    private Context context;

    public ItemRenderer() {
        context = ServiceLocator.getInstance().getContext();
    }

    /**
     * 根据itemType创建对应的view
     */
    public View createView(SettingItem item, View convertView) {
        // Stays null unless a case below matches, so callers must handle a null return for a null
        // item or an unrecognised type.
        View view = null;

        if (item != null) {
            int itemtype = item.getType();
            switch (itemtype) {
            case SettingItem.TYPE_GROUP_TITLE:
                view = createTitleView(item, convertView);
                break;
            case SettingItem.TYPE_DIVIDER:
                view = createBlankView(item, convertView);
                break;
            case SettingItem.TYPE_ENTRY:
                view = createEntranceView(item, convertView);
                break;
            case SettingItem.TYPE_SUB_ENTRY:
                view = createSettingItemView(item, convertView);
                break;
            case SettingItem.TYPE_SWITCH:
                view = createSimpleSwitchView(item, convertView);
                break;
            // The bare type value 4 also builds an SlgSwitchView2, as TYPE_SWITCH does, but goes
            // through createSwitchView, which also sets the item's icon.
            case 4:
                view = createSwitchView(item, convertView);
                break;
            case SettingItem.TYPE_TIP:
                view = createTitleSubView(item, convertView);
                break;
            case SettingItem.TYPE_HEADER:
                view = createTitleExView(item, convertView);
                break;
            }
        }

        return view;
    }

    /**
     * Recycles convertView only if it is already a SettingSubEntrenceView; the instanceof test on
     * its own also rules out null. Both branches set title, icon, subtitle and bottom line, so no
     * earlier item's values remain in those fields.
     */
    private View createSettingItemView(SettingItem item, View convertView) {
        SettingSubEntrenceView itemView = null;
        if (convertView != null && convertView instanceof SettingSubEntrenceView) {
            itemView = (SettingSubEntrenceView) convertView;
            itemView.setTitle(item.getTitle());
            // An icon id of -1 means no icon, so the icon is hidden instead of set.
            if (item.getIconId() == -1) {
                itemView.hideIcon();
            } else {
                itemView.setIcon(item.getIconId());
            }
            itemView.setSubTitle(item.getSubTitle());
            itemView.setBottomLine(item.hasBottomLine());

        } else {
            itemView = new SettingSubEntrenceView(context);
            if (item.getIconId() == -1) {
                itemView.hideIcon();
            } else {
                itemView.setIcon(item.getIconId());
            }
            itemView.setTitle(item.getTitle());
            itemView.setSubTitle(item.getSubTitle());
            itemView.setBottomLine(item.hasBottomLine());
        }

        return itemView;
    }

    private View createTitleView(SettingItem item, View convertView) {
        SettingTitleView titleView = null;
        if (convertView != null && convertView instanceof SettingTitleView) {
            titleView = (SettingTitleView) convertView;
            titleView.setTitle(item.getTitle());
        } else {
            titleView = new SettingTitleView(context);
            titleView.setTitle(item.getTitle());
        }
        return titleView;
    }

    private View createTitleExView(SettingItem item, View convertView) {
        SettingTitleViewEx titleView = null;
        if (convertView != null && convertView instanceof SettingTitleViewEx) {
            titleView = (SettingTitleViewEx) convertView;
            titleView.setTitle(item.getTitle());
        } else {
            titleView = new SettingTitleViewEx(context);
            titleView.setTitle(item.getTitle());
        }
        return titleView;
    }

    // 带开关的设置区
    private View createEntranceView(SettingItem item, View convertView) {
        // Both branches bind the same eight properties, and in each the switch handler is attached
        // before setCheckedIgnoringEvent(item.isChecked(), true) applies the stored checked state.
        SettingEntrenceView entranceView = null;
        if (convertView != null && convertView instanceof SettingEntrenceView) {
            entranceView = (SettingEntrenceView) convertView;
            entranceView.setTitle(item.getTitle());
            entranceView.setIcon(item.getIconId());
            entranceView.setNewSignVisible(item.isNewSignVisible());
            entranceView.setBottomLine(item.hasBottomLine());
            entranceView.setArrowVisible(item.isArrowVisible());
            entranceView.setSwitchVisible(item.isSwitchVisible());
            entranceView.setSwitchHandler(item.getSwitchHandler());
            entranceView.setCheckedIgnoringEvent(item.isChecked(), true);

        } else {
            entranceView = new SettingEntrenceView(context);
            entranceView.setIcon(item.getIconId());
            entranceView.setTitle(item.getTitle());
            entranceView.setNewSignVisible(item.isNewSignVisible());
            entranceView.setBottomLine(item.hasBottomLine());
            entranceView.setArrowVisible(item.isArrowVisible());
            entranceView.setSwitchVisible(item.isSwitchVisible());
            entranceView.setSwitchHandler(item.getSwitchHandler());
            entranceView.setCheckedIgnoringEvent(item.isChecked(), true);
        }

        return entranceView;
    }

    /**
     * Used for the literal type 4: the same binding as createSimpleSwitchView, plus setIcon with a
     * null second argument.
     */
    private View createSwitchView(SettingItem item, View convertView) {
        SlgSwitchView2 switchView = null;
        if (convertView != null && convertView instanceof SlgSwitchView2) {
            switchView = (SlgSwitchView2) convertView;
            switchView.setSwitchTitle(item.getTitle());
            switchView.setSubTitle(item.getSubTitle());
            switchView.setSwitchHandler(item.getSwitchHandler());
            switchView.setCheckedSilently(item.isChecked(), true);
            switchView.setIcon(item.getIconId(), null);
        } else {
            switchView = new SlgSwitchView2(context);
            switchView.setSwitchTitle(item.getTitle());
            switchView.setSubTitle(item.getSubTitle());
            switchView.setSwitchHandler(item.getSwitchHandler());
            switchView.setCheckedSilently(item.isChecked(), true);
            switchView.setIcon(item.getIconId(), null);
        }

        return switchView;
    }

    /**
     * Serves TYPE_SWITCH. Both switch builders produce SlgSwitchView2, so a view built by either
     * one can be recycled by the other; this builder makes no setIcon call.
     */
    private View createSimpleSwitchView(SettingItem item, View convertView) {
        SlgSwitchView2 switchView = null;
        if (convertView != null && convertView instanceof SlgSwitchView2) {
            switchView = (SlgSwitchView2) convertView;
            switchView.setSwitchTitle(item.getTitle());
            switchView.setSubTitle(item.getSubTitle());
            switchView.setSwitchHandler(item.getSwitchHandler());
            switchView.setCheckedSilently(item.isChecked(), true);
        } else {
            switchView = new SlgSwitchView2(context);
            switchView.setSwitchTitle(item.getTitle());
            switchView.setSubTitle(item.getSubTitle());
            switchView.setSwitchHandler(item.getSwitchHandler());
            switchView.setCheckedSilently(item.isChecked(), true);
        }

        return switchView;
    }

    // 带副标题的title
    private View createTitleSubView(SettingItem item, View convertView) {
        // Binds getSimpleSubTitle(), not the getSubTitle() used by the other builders.
        SettingSimpleTitleView titleView = null;
        if (convertView != null && convertView instanceof SettingSimpleTitleView) {
            titleView = (SettingSimpleTitleView) convertView;
            titleView.setTitle(item.getTitle());
            titleView.setSubTitle(item.getSimpleSubTitle());
        } else {
            titleView = new SettingSimpleTitleView(context);
            titleView.setTitle(item.getTitle());
            titleView.setSubTitle(item.getSimpleSubTitle());
        }

        return titleView;
    }

    /**
     * Dividers carry no item data, so a recycled SettingGrayBarView is returned as it is and the
     * item argument is never read.
     */
    private View createBlankView(SettingItem item, View convertView) {
        SettingGrayBarView blankView = null;
        if (convertView != null && convertView instanceof SettingGrayBarView) {
            blankView = (SettingGrayBarView) convertView;
        } else {
            blankView = new SettingGrayBarView(context);
        }
        return blankView;
    }

}
