/*
 * Builds the watch face's settings menu as a tree of SettingNode objects: a root with four
 * sections for highlight color, complications, other design elements and screen options. Each
 * branch reads its current value from mSettingsStore to set its subtitle, and each leaf item
 * carries a value together with the settings key it is stored under. Each complication slot pairs
 * a chooser of built-in dial types with a third-party complication picker. The "Change Name" item
 * starts NameConfigActivity for a result, and onActivityResult re-reads the logo name into that
 * item's subtitle. getDrawableWithText renders short text onto a circle bitmap to make icons for
 * items that have no drawable.
 */
package de.telvaro.smartwatch.app.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import co.smartwatchface.library.model.StepsSource;
import co.smartwatchface.library.ui.activities.ChooseAppActivity;

import de.telvaro.smartwatch.app.EAPWatchFaceService;

import java.util.Map;

import pl.tellezo.commons.DrawableUtils;
import pl.tellezo.commons.SettingsEntries;
import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.InteractivityOptions;

import watch.face.free.aviator.R;

import tordebex.WatchFaceUtils;

public class ConfigActivity extends BaseWatchFaceConfigActivity {


    private static final String TAG = "ComplicationDigitalConfig";


    @Override
    public SettingNode getConfigurationItems() {

        // The root has no parent and position 0. Its four sections are given positions 0 to 3 in
        // the same order they are added.
        SettingNode mainNode = new SettingNode("Settings", null, 0);
        mainNode.addNode(getColorOptionsNode(mainNode, 0));
        mainNode.addNode(getComplicationsSelectionNode(mainNode, 1));
        mainNode.addNode(getOtherDesignElementsNode(mainNode, 2));
        mainNode.addNode(getScreenOptionsNode(mainNode, 3));
        return mainNode;

    }


    SettingNode getColorOptionsNode(SettingNode prevNode, int pos) {
        SettingNode node = new SettingNode(getDrawable(R.drawable.color), "Highlight color", prevNode, pos);
        // The store holds the color key, and COLOR_MAP turns it into the display name shown as the
        // subtitle.
        node.setSubTitle(SettingsEntries.COLOR_MAP.get(mSettingsStore.getColor()));

        for (Map.Entry<String, String> entry : SettingsEntries.COLOR_MAP.entrySet()) {
            // Drawables loaded from the same resource share constant state. Calling mutate() lets
            // this swatch be tinted without recoloring every other swatch.
            Drawable swatch = getDrawable(R.drawable.circler_solid);
            swatch.mutate();
            DrawableUtils.applyColor(swatch, Color.parseColor(entry.getKey()));
            // Each map key is a color string that Color.parseColor must accept. That key is the
            // value stored under "color", and the map value is the visible label.
            node.addNode(new StringItem(swatch, entry.getValue(), mSettingsStore, entry.getKey(), "color", node).setGoBackAfterClick(true));
        }
        return node;
    }

    SettingNode getComplicationsSelectionNode(SettingNode prevNode, int pos) {
        SettingNode node = new SettingNode(getDrawable(R.drawable.complications), "Complications", prevNode, pos);
        // The names array, the icons array and COMPLICATION_SUPPORTED_TYPES are all indexed by the
        // same i as COMPLICATION_IDS. Each must have at least as many entries as there are IDs.
        final String [] complicationNames = getResources().getStringArray(R.array.complication_analog_names);
        ComponentName watchFace = new ComponentName(getApplicationContext(),
                AviatorWatchService.class);

        int[] complicationIds = AviatorWatchService.COMPLICATION_IDS;


        // A TypedArray has to be recycled once read, which happens only after the loop has taken
        // every icon.
        TypedArray icons = getResources().obtainTypedArray(R.array.complication_analog_icons);
        for (int i = 0; i < complicationIds.length; i++) {


            node.addNode(getProvidersForComplication(node,  i, watchFace,
                    complicationIds[i], AviatorWatchService.COMPLICATION_SUPPORTED_TYPES[i], icons.getDrawable(i), complicationNames[i]));
        }

        icons.recycle();
        return node;
    }

    SettingNode getProvidersForComplication(SettingNode prevNode, int pos, ComponentName watchFace, int complicationId, int[] supportedTypes, Drawable icon, String title) {
        // Each complication slot gets two children: the built-in dial chooser at position 0, and a
        // ComplicationItem that offers third-party providers for the slot's supported types.
        SettingNode node = new SettingNode(icon, title, prevNode, pos);
        node.addNode(getRangerDialOptions(node, 0, complicationId));
        node.addNode(new ComplicationItem(watchFace, complicationId, supportedTypes, getDrawable(R.drawable.complications_3rd_party), "3rd Party Complications").setSubtitle(names.get(complicationId)));
        return node;
    }



    SettingNode getRangerDialOptions(SettingNode prevNode, int pos, final int complId)
    {
        SettingNode node = null;
        // Only complication ids 0 to 3 have an entry in the dial mapping. Any other id makes this
        // method return null.
        if(complId < 0 || complId > 3)
            return null;
        node = new SettingNode(getDrawable(R.drawable.complications__watch_face), "Skymaster Complications", prevNode, pos);

        // The mapped key does two jobs: it picks which stored chrono is shown as the subtitle, and
        // it is the settings key each StringItem below writes to. A key matching none of the four
        // cases leaves the subtitle unset.
        String key = EAPWatchFaceService.COMPLICATION_DIAL_MAPPING[complId];

        switch ( key )
        {
            case "left_chrono":
                node.setSubTitle(mSettingsStore.getLeftChrono().getName());
                break;
            case "right_chrono":
                node.setSubTitle(mSettingsStore.getRightChrono().getName());
                break;
            case "bottom_chrono":
                node.setSubTitle(mSettingsStore.getBottomChrono().getName());
                break;
            case "top_chrono":
                node.setSubTitle(mSettingsStore.getTopChrono().getName());
                break;
        }


        // Availability is read once, when the node is built. A companion app installed or removed
        // later only shows up after the tree is rebuilt.
        final boolean isCompanionAppAvailable = mSettingsStore.isCompanionappInstalled();


        // One callback is shared by every item of this dial and captures complId, so a click on
        // any type reports that same complication id.
        OnConfigurationItemClickedCallback callback = new OnConfigurationItemClickedCallback() {
            @Override
            public void onClick() {
                WatchFaceUtils.sendComplicationConfiguratedIntent(getApplicationContext(), complId, false);
            }
        };

        // Every ChronoType becomes an item unless it needs the companion app and the app is
        // absent. configClass stays null except for SECOND_TIME and WEATHER. Types not matched
        // below keep a null icon.
        for (ChronoType type : ChronoType.values())
        {
            // Weather and dual battery need the companion app
            if (!isCompanionAppAvailable && (type == ChronoType.WEATHER || type == ChronoType.DUAL_BATTERY)) continue;
            Class configClass = null;
            Drawable icon = null;
            if(type== ChronoType.SECOND_TIME )
            {
                configClass = SecondTimeConfigActivity.class;
                icon = getDrawable(R.drawable.complications_second_time);
            }
            if(type== ChronoType.WEATHER )
            {
                configClass = WeatherConfigurationActivity.class;
                icon = getDrawable(R.drawable.complications_weather);
            }
            if(type== ChronoType.BATTERY )
            {
                icon = getDrawable(R.drawable.complications_battery);
            }

            if(type== ChronoType.DUAL_BATTERY )
            {
                icon = getDrawable(R.drawable.complications_dual_battery);
            }
            if(type== ChronoType.DATE )
            {
                icon = getDrawable(R.drawable.complications_date);
            }
            if(type== ChronoType.NONE)
            {
                // NONE gets a plain circle with empty text, sized with the larger
                // list_item_icon_text_size dimension.
                icon = getDrawableWithText("",  R.dimen.list_item_icon_text_size);
            }

            // Choosing an item stores type.getKey() under the dial's key. For example, with key
            // "left_chrono" it is read back through getLeftChrono for the subtitle.
            StringItem item = new StringItem(icon, type.getName(), mSettingsStore, type.getKey(), key, node).setGoBackAfterClick(true);
            item.setConfigClass(configClass);
            item.setCallback(callback);
            node.addNode(item);

        }
        return node;
    }

    public SettingNode getStepsSourceNode(SettingNode prevNode, int pos)
    {
        SettingNode node = new SettingNode("Steps Source", prevNode, pos);
        node.setSubTitle(mDefaultSettingsStore.getStepsSource().getLabel());
        node.addNode(new StepsSourceItem(null, "Device", mDefaultSettingsStore, StepsSource.DEVICE.getKey(), node));
        node.addNode(new StepsSourceItem(null, "Google Fit", mDefaultSettingsStore, StepsSource.GOOGLE_FIT.getKey(), node));
        return node;
    }


    public SettingNode getDateOptionNode(SettingNode prevNode, int pos)
    {
        SettingNode node = new SettingNode("Date Type", prevNode, pos);
        node.setSubTitle("Day of Week");
        node.setSubTitle("Month");
        return node;
    }


    SettingNode getOtherDesignElementsNode(SettingNode prevNode, int pos) {
        SettingNode node = new SettingNode(getDrawable(R.drawable.other_design), "Other Design Elements", prevNode, pos);
        node.addNode(getHandThickness(node, 0));
        // The item is kept in the nameItem field so that onActivityResult can update its subtitle
        // after the name screen returns.
        nameItem = new StartActivityItem(getDrawable(R.drawable.other_name), "Change Name", NameConfigActivity.class).setSubtitle(mSettingsStore.getLogoName());
        node.addNode(nameItem);

        node.addNode(new BooleanItem(getDrawable(R.drawable.other_logo), "Disable Logo", mSettingsStore, false, "disable_logo"));
        node.addNode(new BooleanItem(getDrawable(R.drawable.other_discrete_seconds), "Discrete Seconds", mSettingsStore, true, "discrete_seconds"));
        return node;
    }

    public SettingNode getHandThickness(SettingNode prevNode, int pos)
    {
        SettingNode node = new SettingNode(getDrawable(R.drawable.other_thickness_hands), "Thickness of hands", prevNode, pos);
        node.setSubTitle(mSettingsStore.getHandType("Thin"));
        // The three hand items store the strings "Thin", "Medium" and "Bold" under "hand_type".
        // The subtitle shows the stored string as it is.
        node.addNode(new StringItem(getDrawable(R.drawable.other_hands_thin), "Thin", mSettingsStore, "Thin", "hand_type", node).setGoBackAfterClick(true));
        node.addNode(new StringItem(getDrawable(R.drawable.other_hands_medium), "Medium", mSettingsStore, "Medium", "hand_type", node).setGoBackAfterClick(true));
        node.addNode(new StringItem(getDrawable(R.drawable.other_hands_thick), "Bold", mSettingsStore, "Bold", "hand_type", node).setGoBackAfterClick(true));
        return node;
    }

    SettingNode getScreenOptionsNode(SettingNode prevNode, int pos) {
        SettingNode node = new SettingNode(getDrawable(R.drawable.screen_options), "Screen Options", prevNode, pos);
        // The boolean item takes no position argument. The four sub-lists that follow take
        // positions 1 to 4.
        node.addNode(new BooleanItem(getDrawable(R.drawable.screen_disable), "Disable Minimal Ambient Mode", mSettingsStore, true, "disable_ambient2"));
        node.addNode(getInteractivityOptionItems(node, 1));
        node.addNode(getInteractiveModeLengthItems(node, 2));
        node.addNode(getActiveBrightnessItems(node, 3));
        node.addNode(getDimmedBrightnessItems(node, 4));
        return node;
    }


    public SettingNode getActiveBrightnessItems(SettingNode prevNode, int pos)
    {
        SettingNode node = new SettingNode(getDrawable(R.drawable.screen_brightness), "Active Brightness", prevNode, pos);
        node.setSubTitle(mSettingsStore.getActiveBrightness());
        // Each brightness entry serves as the icon text, the title and the stored value. Active
        // and dimmed lists differ only in the key they write: "active_brightness_level" versus
        // "ambient_brightness_level".
        for (String level : SettingsEntries.mBrightnessEntries) {
            node.addNode(new StringItem(getDrawableWithText(level), level, mSettingsStore, level, "active_brightness_level", node).setGoBackAfterClick(true));
        }
        return node;
    }

    public SettingNode getDimmedBrightnessItems(SettingNode prevNode, int pos)
    {
        SettingNode node = new SettingNode(getDrawable(R.drawable.screen_brightness_ambient), "Dimmed Brightness", prevNode, pos);
        node.setSubTitle(mSettingsStore.getAmbientBrightness());
        for (String level : SettingsEntries.mBrightnessEntries) {
            node.addNode(new StringItem(getDrawableWithText(level), level, mSettingsStore, level, "ambient_brightness_level", node).setGoBackAfterClick(true));
        }
        return node;
    }


    public SettingNode getInteractiveModeLengthItems(SettingNode prevNode, int pos)
    {
        SettingNode node = new SettingNode(getDrawable(R.drawable.screen_time_interactive), "Length of Interactive Mode", prevNode, pos);
        // Durations are in milliseconds. Only 5000, 10000 and 15000 set a subtitle, so 10000 shows
        // "10 sec" while any other stored value leaves it blank.
        long duration = mSettingsStore.getInteractivityDuration();
        if(duration==5000) node.setSubTitle("5 sec");
        if(duration==10000) node.setSubTitle("10 sec");
        if(duration==15000) node.setSubTitle("15 sec");
        node.addNode(new LongItem(getDrawableWithText("5"), "5 sec", mSettingsStore, 5000L, "interactivity_duration", node).setGoBackAfterClick(true));
        node.addNode(new LongItem(getDrawableWithText("10"), "10 sec", mSettingsStore, 10000L, "interactivity_duration", node).setGoBackAfterClick(true));
        node.addNode(new LongItem(getDrawableWithText("15"), "15 sec", mSettingsStore, 15000L, "interactivity_duration", node).setGoBackAfterClick(true));
        return node;
    }

    public SettingNode getInteractivityOptionItems(SettingNode prevNode, int pos)
    {
        SettingNode node = new SettingNode(getDrawable(R.drawable.screen_interactivety), "Interactivity option", prevNode, pos);
        node.setSubTitle(mSettingsStore.getInteractivityOption().getLabel());
        // All three options write to the same "key_interactiviy_option" key. Only OPEN_APP adds a
        // callback, which starts ChooseAppActivity.
        node.addNode(new StringItem(getDrawableWithText("---"), InteractivityOptions.NOT_ACTIVATED.getLabel(), mSettingsStore, InteractivityOptions.NOT_ACTIVATED.getKey(), "key_interactiviy_option", node).setGoBackAfterClick(true));
        node.addNode(new StringItem(getDrawable(R.drawable.screen_interactivety_tap_to_change_color), InteractivityOptions.CHANGE_COLOR.getLabel(), mSettingsStore, InteractivityOptions.CHANGE_COLOR.getKey(), "key_interactiviy_option", node).setGoBackAfterClick(true));
        node.addNode(new StringItem(getDrawable(R.drawable.screen_interactivety_open_app), InteractivityOptions.OPEN_APP.getLabel(), mSettingsStore, InteractivityOptions.OPEN_APP.getKey(), "key_interactiviy_option", node).setGoBackAfterClick(true).setCallback(new OnConfigurationItemClickedCallback() {
            @Override
            public void onClick() {
                startActivity(new Intent(ConfigActivity.this, ChooseAppActivity.class));
            }
        }));

        return node;
    }

    /**
     * This field stays null until getOtherDesignElementsNode runs, which is why onActivityResult
     * checks it for null.
     */
    private BasicNode nameItem;


    // Opens the given activity; its result refreshes the name subtitle
    private class StartActivityItem extends BasicNode
    {
        Class<?> mActivityClass;
        StartActivityItem(Drawable icon, String title, Class<?> activityClass) {
            super(icon, title);
            mActivityClass = activityClass;
        }

        @Override
        public void onClick() {
            // Request code 999 is the value onActivityResult looks for to refresh the name
            // subtitle.
            startActivityForResult(new Intent(ConfigActivity.this, mActivityClass), 999);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; resultCode and data are ignored. The subtitle is
        // re-read from the store whichever way the name screen closed.
        if(requestCode == 999 && nameItem != null)
        {
            nameItem.setSubTitle(mSettingsStore.getLogoName());
            // Without this refresh, the list would keep showing the old subtitle.
            refreshAdapter();
        }
    }


    /**
     * Draws text centered on a copy of the solid circle bitmap. textSizeRes is a dimension
     * resource id.
     */
    public Drawable getDrawableWithText(String text, int textSizeRes)
    {
        Resources res = getResources();
        TextPaint txtPaint = new TextPaint();
        txtPaint.setColor(0xff404040);
        txtPaint.setAntiAlias(true);
        txtPaint.setFakeBoldText(true);
        // getDimensionPixelSize converts the dimension resource to whole pixels. That value is
        // used both as the text size and in the baseline offset below.
        float textHeight = res.getDimensionPixelSize(textSizeRes);
        txtPaint.setTextSize(textHeight);
        Bitmap bmp =  BitmapFactory.decodeResource(res, R.drawable.circler_solid);
        // Bitmaps from decodeResource are normally immutable, and a Canvas needs a mutable bitmap,
        // so the code draws on an ARGB_8888 copy.
        bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bmp);
        // The x position is half the width minus half the measured text width, which centers the
        // text horizontally. The baseline sits textHeight/3 below the center. For a 96 px circle,
        // 24 px text and 30 px text width: x = 48 − 15 = 33, y = 8 + 48 = 56.
        canvas.drawText(text, 0, text.length(), canvas.getWidth()/2-txtPaint.measureText(text, 0, text.length())/2, textHeight/3+canvas.getHeight()/2 , txtPaint);
        return new BitmapDrawable(res, bmp);
    }


    public Drawable getDrawableWithText(String text)
    {
        // This overload uses the smaller list_item_icon_short_text_size. It draws the brightness
        // levels, the "5", "10" and "15" durations and the "---" option.
        return getDrawableWithText(text, R.dimen.list_item_icon_short_text_size);
    }

}
