/*
 * Builds a watch-face settings screen as a tree of menu nodes, shown one level at a time in a
 * WearableListView. A subclass supplies the root SettingNode through getConfigurationItems.
 * showConfig swaps the adapter's list to a node's children, and back navigation follows each
 * SettingNode's previousNode link until a root finishes the activity. Leaf items write to the
 * shared SettingsStore, commit, and may copy their title into their parent row's subtitle.
 * Complication rows open the system provider chooser, and its result clears that slot's chrono.
 * Provider names per slot id live in names, filled asynchronously by a ProviderInfoRetriever whose
 * answers rebuild the root menu.
 */
package de.telvaro.smartwatch.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.wearable.complications.ComplicationHelperActivity;
import android.support.wearable.complications.ComplicationProviderInfo;
import android.support.wearable.complications.ProviderInfoRetriever;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import co.smartwatchface.library.model.StepsSource;
import co.smartwatchface.library.model.datastores.DefaultSettingsStore;
import co.smartwatchface.library.ui.activities.SettingsActivity;

import de.telvaro.smartwatch.app.EAPWatchFaceService;
import de.telvaro.smartwatch.app.WatchApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.tellezo.commons.model.ChronoType;
import pl.tellezo.commons.model.SettingsStore;

import watch.face.free.aviator.R;

import tordebex.ConfigurationListItemView;
import tordebex.ExtendedViewHolder;
import tordebex.WatchFaceUtils;

/**
 * Subclasses implement getConfigurationItems. Its result becomes the first menu in onCreate, and
 * is built again and shown at position 0 after every provider-info answer.
 */
public abstract class BaseWatchFaceConfigActivity extends Activity {

    private static final String TAG = "ComplicationConfig";
    /**
     * Lets onActivityResult tell provider chooser results apart from any other result.
     */
    private static final int PROVIDER_CHOOSER_REQUEST_CODE = 1;
    /**
     * Keeps the header moving with the list while it scrolls.
     */
    private final WearableListView.OnScrollListener mWearableOnScrollListener = new WearableListViewOnScrollListener();
    private ConfigurationAdapter mAdapter;
    private WearableListView mConfigListView;
    private TextView mHeader;
    /**
     * Node whose children are on screen. It stays null until the first showConfig call, so back
     * presses before then do nothing.
     */
    private SettingNode mCurrentNode = null;

    /** ID associated with the complication slot that we are currently configuring */
    int mLastConfiguredComplicationId = -1;

    /** Provides information about complication providers */
    ProviderInfoRetriever mProviderInfoRetriever;
    /** Runs the retriever's lookups; shut down in onDestroy. */
    private ExecutorService mProviderInfoExecutor;
    /**
     * Provider display names keyed by complication slot id: "" when no provider is set, "Empty"
     * when a chrono occupies the slot, otherwise the provider name.
     */
    protected SparseArray<String> names = new SparseArray<String>(4);
    SettingsStore mSettingsStore;
    DefaultSettingsStore mDefaultSettingsStore;
    /**
     * Row whose subtitle gets the chosen provider name when the chooser returns.
     */
    ComplicationItem lastConfiguredComplItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complications);
        mSettingsStore = WatchApplication.getInstance().getSettingsStore();
        mDefaultSettingsStore = WatchApplication.getInstance().getDefaultSettingsStore();
        mHeader = findViewById(R.id.header);
        mAdapter = new ConfigurationAdapter();

        // Items are set before the adapter is attached, because getItemCount dereferences the list
        // and would fail while it is still null.
        mAdapter.setItems(getConfigurationItems());

        mConfigListView = findViewById(R.id.list);
        mConfigListView.setAdapter(mAdapter);
        mConfigListView.addOnScrollListener(mWearableOnScrollListener);
        mConfigListView.setClickListener(new WearableListViewClickListener());
        // Starts the asynchronous provider lookup; its callbacks replace this first menu.
        getProvidersInfo();
    }

    /**
     * Makes node the current menu: the header shows title and the list shows node's children,
     * scrolled to pos. mCurrentNode must be updated here, because onBackPressed and the leaf items
     * navigate relative to it.
     */
    private void showConfig(String title, SettingNode node, int pos) {
        mCurrentNode = node;
        mHeader.setText(title);
        mAdapter.setItems(node);
        mAdapter.notifyDataSetChanged();
        mConfigListView.scrollToPosition(pos);
        mConfigListView.setAdapter(mAdapter);
    }

    void getProvidersInfo() {
        // Provider info is requested for this watch-face component, paired with the slot ids in
        // EAPWatchFaceService.COMPLICATION_IDS.
        ComponentName watchFace = new ComponentName(getApplicationContext(), AviatorWatchService.class);

        // Kept in a field so onDestroy can shut the thread down after releasing the retriever.
        mProviderInfoExecutor = Executors.newSingleThreadExecutor();

        mProviderInfoRetriever = new ProviderInfoRetriever(this, mProviderInfoExecutor);
        // The retriever must be initialised before retrieveProviderInfo is called.
        mProviderInfoRetriever.init();

        mProviderInfoRetriever.retrieveProviderInfo(new ProviderInfoRetriever.OnProviderInfoReceivedCallback() {
            @Override
            public void onProviderInfoReceived(int complicationId,
                                               @Nullable ComplicationProviderInfo complicationProviderInfo) {
                Log.d("provider", "info retreived id " + complicationId);
                String name;
                if (complicationProviderInfo == null) {
                    // No complication provider currently selected for this slot.
                    name = "";
                    Log.d("provider", "is null");
                } else {

                    Log.d("provider", "name " + complicationProviderInfo.providerName);

                    // Slots 0..3 are left, right, bottom and top; a slot showing a chrono counts as empty
                    if ((complicationId == 0 && mSettingsStore.getLeftChrono() != ChronoType.NONE)
                            || (complicationId == 1 && mSettingsStore.getRightChrono() != ChronoType.NONE)
                            || (complicationId == 2 && mSettingsStore.getBottomChrono() != ChronoType.NONE)
                            || (complicationId == 3 && mSettingsStore.getTopChrono() != ChronoType.NONE)) {
                        // For example, id 1 with the right chrono set to anything but NONE is
                        // recorded as "Empty", even though a provider is assigned.
                        name = "Empty";
                    } else {
                        name = complicationProviderInfo.providerName;
                    }
                }
                // Stored before the menu is rebuilt, so a rebuild that reads names sees this
                // slot's value.
                names.put(complicationId, name);
                String title = BaseWatchFaceConfigActivity.this.getResources().getString(R.string.config_activity_title);
                // Each answer rebuilds the root from scratch and jumps to its top. Any submenu the
                // user has open is replaced by the root.
                BaseWatchFaceConfigActivity.this.showConfig(title, BaseWatchFaceConfigActivity.this.getConfigurationItems(), 0);
            }
        }, watchFace, EAPWatchFaceService.COMPLICATION_IDS);
    }

    public abstract SettingNode getConfigurationItems();

    @Override
    public void onBackPressed() {
        if (mCurrentNode != null) {
            mCurrentNode.goBackInMenu();
        }
        Log.i("SettingItem", "On back pressed");
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        Log.i(getClass().getSimpleName(), "longpress: " + event.toString());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // Returning true marks every long press as handled, not only back.
        return true;
    }

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data) {

        // Only OK results for request code 1 are acted on; cancelled choices change nothing.
        if (requestCode == PROVIDER_CHOOSER_REQUEST_CODE
                && resultCode == RESULT_OK) {
            // Without this extra, the name and subtitle stay as they were, but the slot is still
            // reported and its chrono still cleared below.
            if (data.hasExtra("android.support.wearable.complications.EXTRA_PROVIDER_INFO")) {
                ComplicationProviderInfo complicationProviderInfo =
                        data.getParcelableExtra(
                                "android.support.wearable.complications.EXTRA_PROVIDER_INFO");

                // -1 means no complication row has been clicked since the activity was created.
                if (
                        mLastConfiguredComplicationId != -1
                                && complicationProviderInfo != null
                                && complicationProviderInfo.providerName != null) {
                    names.put(mLastConfiguredComplicationId,
                            complicationProviderInfo.providerName);
                    if (lastConfiguredComplItem != null) {
                        lastConfiguredComplItem.setSubTitle(complicationProviderInfo.providerName);
                    }
                }

            }
            WatchFaceUtils.sendComplicationConfiguratedIntent(getApplicationContext(), mLastConfiguredComplicationId, true);
            // Choosing a provider takes the slot off chrono, so a later provider lookup no longer
            // reports it as "Empty". Slot 3 also drops the full logo. Ids outside 0..3 change no
            // chrono.
            switch (mLastConfiguredComplicationId) {
                case 0:
                    mSettingsStore.setLeftChrono(ChronoType.NONE);
                    break;
                case 1:
                    mSettingsStore.setRightChrono(ChronoType.NONE);
                    break;
                case 2:
                    mSettingsStore.setBottomChrono(ChronoType.NONE);
                    break;
                case 3:
                    mSettingsStore.setTopChrono(ChronoType.NONE);
                    mSettingsStore.setShowFullLogo(false);
                    break;
            }

            // One commit saves the chrono change and the logo change together.
            mSettingsStore.commit(null);
            // Redraws the rows so the new subtitle shows.
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setLastConfiguredComplicationId(int id) {
        mLastConfiguredComplicationId = id;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onCreate always calls getProvidersInfo, so both the retriever and its executor exist
        // here.
        mProviderInfoRetriever.release();
        mProviderInfoExecutor.shutdown();
    }

    /**
     * Redraws rows from the current items without changing which node is shown.
     */
    protected void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Extra action run at the end of a StringItem click.
     */
    public interface OnConfigurationItemClickedCallback {
        void onClick();
    }

    /**
     * One menu row: icon, title and a changeable subtitle, with onClick deciding what choosing the
     * row does. As an inner class, every node can call this activity's methods and fields.
     */
    public abstract class BasicNode {
        final Drawable icon;
        final String title;
        String subTitle;
        OnConfigurationItemClickedCallback callback;

        BasicNode(Drawable icon, String title) {
            // The subtitle starts empty.
            this(icon, title, "");
        }

        public BasicNode(Drawable icon, String title, String subTitle) {
            this.icon = icon;
            this.title = title;
            this.subTitle = subTitle;
        }

        public String getTitle() {
            return title;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        /**
         * Chaining form of setSubTitle, for building menus inline.
         */
        public BasicNode setSubtitle(String text) {
            this.subTitle = text;
            return this;
        }

        public BasicNode setCallback(OnConfigurationItemClickedCallback callback) {
            this.callback = callback;
            return this;
        }

        public abstract void onClick();
    }

    /**
     * A submenu. Its children are the rows shown while it is current, previousNode is the menu to
     * return to, and goBackPosition is the row to scroll to there.
     */
    public class SettingNode extends BasicNode {

        private List<BasicNode> currentNodes = new ArrayList<>();
        private SettingNode previousNode;
        private int goBackPosition;

        public SettingNode(String title, SettingNode previousNode, int goBackPosition) {
            this(null, title, previousNode, goBackPosition);
        }

        public SettingNode(Drawable icon, String title, SettingNode previousNode, int goBackPosition) {
            super(icon, title);
            this.previousNode = previousNode;
            // Negative positions clamp to 0; for example, -3 becomes 0.
            this.goBackPosition = goBackPosition < 0 ? 0 : goBackPosition;
        }

        /**
         * Builds a root with no previous node, so going back from it finishes the activity. The
         * given children are copied into this node's own list.
         */
        public SettingNode(String title, List<BasicNode> currentNodes) {
            this(title, null, 0);
            this.currentNodes.addAll(currentNodes);
        }

        public void addNode(BasicNode node) {
            // Null nodes are dropped, so callers may pass items they did not build.
            if (node != null) {
                currentNodes.add(node);
            }
        }

        public List<BasicNode> getCurrentNodes() {
            // Returns the live list. The adapter shows this same list, so later changes appear
            // after notifyDataSetChanged.
            return currentNodes;
        }

        public SettingNode getPreviousNode() {
            return previousNode;
        }

        public int getGoBackPosition() {
            return goBackPosition;
        }

        public void goBackInMenu() {
            if (previousNode == null) {
                finish();
            } else {
                // Returns to the parent menu, scrolled to the row this node was opened from.
                showConfig(previousNode.getTitle(), previousNode, goBackPosition);
            }
        }

        @Override
        public void onClick() {
            // Opening a submenu always starts at its first row.
            showConfig(title, this, 0);
        }
    }

    public final class OpenOnPhoneItem extends BasicNode {
        OpenOnPhoneItem(Drawable icon, String title) {
            super(icon, title);
        }

        @Override
        public void onClick() {
            // Opens the library SettingsActivity and closes this menu.
            startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
            finish();
        }
    }

    /**
     * Row for one complication slot, carrying what the provider chooser needs: watch face, slot id
     * and accepted data types.
     */
    public final class ComplicationItem extends BasicNode {
        ComponentName watchFace;
        int complicationId;
        int[] supportedTypes;
        Drawable icon;
        String title;

        public ComplicationItem(ComponentName watchFace, int complicationId, int[] supportedTypes, Drawable icon,
                                String title) {
            super(icon, title);
            this.watchFace = watchFace;
            this.complicationId = complicationId;
            this.supportedTypes = supportedTypes;
            this.icon = icon;
            this.title = title;
        }

        @Override
        public void onClick() {
            // Slot and row are recorded before the chooser launches, so onActivityResult knows
            // which ones to update.
            setLastConfiguredComplicationId(complicationId);
            lastConfiguredComplItem = this;
            // Launches data selector activity for a specific complication id
            startActivityForResult(
                    ComplicationHelperActivity.createProviderChooserHelperIntent(BaseWatchFaceConfigActivity.this, watchFace, complicationId, supportedTypes),
                    PROVIDER_CHOOSER_REQUEST_CODE);
        }
    }

    /**
     * Toggle row: it reads its stored value once at construction, then flips and saves the value
     * on each click.
     */
    public final class BooleanItem extends SettingStoreItem {

        SettingsStore mSettingsStore;
        boolean value;
        String key;

        public BooleanItem(Drawable icon, String title, SettingsStore settingsStore, boolean defVal, String key) {
            super(icon, title);
            mSettingsStore = settingsStore;
            // Reads with the key parameter, since this.key is not assigned until below.
            value = mSettingsStore.getBooleanSetting(key, defVal);
            setSubTitle(value ? "On" : "Off");
            this.key = key;
        }

        @Override
        public void onClick() {
            value = !value;
            setSubTitle(value ? "On" : "Off");
            // The row is redrawn before the value is saved.
            mAdapter.notifyDataSetChanged();
            mSettingsStore.setBooleanSetting(key, value);
            mSettingsStore.commit(null);
        }
    }

    /**
     * Choice row that saves a fixed long under key, shows its own title as the parent row's
     * subtitle, and can return to the previous menu.
     */
    public final class LongItem extends SettingStoreItem {

        SettingsStore mSettingsStore;
        long value;
        String key;
        private boolean goBackAfterClick = false;

        public LongItem(Drawable icon, String title, SettingsStore settingsStore, long val, String key, BasicNode parent) {
            super(icon, title, parent);
            mSettingsStore = settingsStore;
            value = val;
            this.key = key;
        }

        @Override
        public void onClick() {
            mSettingsStore.setLongSetting(key, value);
            mSettingsStore.commit(null);
            setSubtitleForParentIfExist(getTitle());
            if (goBackAfterClick) {
                // mCurrentNode is the menu holding this row, so this leaves the submenu for the
                // parent, scrolled to goBackPosition.
                mCurrentNode.goBackInMenu();
            }
        }

        public LongItem setGoBackAfterClick(boolean goBackAfterClick) {
            this.goBackAfterClick = goBackAfterClick;
            return this;
        }
    }

    /**
     * Same as LongItem, but for int values.
     */
    public final class IntegerItem extends SettingStoreItem {

        SettingsStore mSettingsStore;
        int value;
        String key;
        private boolean goBackAfterClick = false;

        public IntegerItem(Drawable icon, String title, SettingsStore settingsStore, int val, String key, BasicNode parent) {
            super(icon, title, parent);
            mSettingsStore = settingsStore;
            value = val;
            this.key = key;
        }

        @Override
        public void onClick() {
            mSettingsStore.setIntegerSetting(key, value);
            mSettingsStore.commit(null);
            setSubtitleForParentIfExist(getTitle());
            if (goBackAfterClick) {
                mCurrentNode.goBackInMenu();
            }
        }

        public IntegerItem setGoBackAfterClick(boolean goBackAfterClick) {
            this.goBackAfterClick = goBackAfterClick;
            return this;
        }
    }

    /**
     * Choice row for a string value, with an optional second key/value pair saved in the same
     * commit.
     */
    public final class StringItem extends SettingStoreItem {

        SettingsStore mSettingsStore;
        String value;
        String key;
        String secondKey = null;
        String secondValue = null;
        private boolean goBackAfterClick = false;

        public StringItem(Drawable icon, String title, SettingsStore settingsStore, String val, String key, BasicNode parent) {
            super(icon, title, parent);
            mSettingsStore = settingsStore;
            value = val;
            this.key = key;
        }

        public StringItem(Drawable icon, String title, SettingsStore settingsStore, String val, String key, BasicNode parent, String secondKey, String secondValue) {
            this(icon, title, settingsStore, val, key, parent);
            this.secondKey = secondKey;
            this.secondValue = secondValue;
        }

        @Override
        public void onClick() {
            mSettingsStore.setStringSetting(key, value);
            // Runs only when both the second key and value are set. The key then names a chrono
            // slot and marks that slot's provider "Empty"; for example, "right_chrono" sets names
            // entry 1. Other keys change no name.
            if (secondValue != null && secondKey != null) {
                mSettingsStore.setStringSetting(secondKey, secondValue);

                switch (key) {
                    case "left_chrono":
                        names.put(0, "Empty");
                        break;
                    case "right_chrono":
                        names.put(1, "Empty");
                        break;
                    case "bottom_chrono":
                        names.put(2, "Empty");
                        break;
                    case "top_chrono":
                        names.put(3, "Empty");
                        break;
                }
                mAdapter.notifyDataSetChanged();
            }
            // A single commit covers both writes.
            mSettingsStore.commit(null);
            setSubtitleForParentIfExist(getTitle());
            if (goBackAfterClick) {
                mCurrentNode.goBackInMenu();
            }
            // After saving and navigating, the callback runs first and then configClass is opened.
            if (callback != null) {
                callback.onClick();
            }
            if (configClass != null) {
                startActivity(new Intent(getApplicationContext(), configClass));
            }
        }

        public StringItem setGoBackAfterClick(boolean goBackAfterClick) {
            this.goBackAfterClick = goBackAfterClick;
            return this;
        }

    }

    /**
     * Sets the steps source by key in the default settings store, then always returns to the
     * previous menu.
     */
    public final class StepsSourceItem extends SettingStoreItem {

        DefaultSettingsStore mSettingsStore;
        String mStepsSourceKey;

        public StepsSourceItem(Drawable icon, String title, DefaultSettingsStore settingsStore, String stepsSourceKey, BasicNode parent) {
            super(icon, title, parent);
            mSettingsStore = settingsStore;
            mStepsSourceKey = stepsSourceKey;
        }

        @Override
        public void onClick() {
            mSettingsStore.setStepsSource(StepsSource.getByKey(mStepsSourceKey));
            mSettingsStore.commit(null);
            setSubtitleForParentIfExist(getTitle());
            mCurrentNode.goBackInMenu();
        }

    }

    /**
     * Base for rows that save a setting. It can push a title up as the parent row's subtitle, and
     * holds an activity class that StringItem opens after a click.
     */
    public abstract class SettingStoreItem extends BasicNode {

        private BasicNode mParentNode;
        protected Class configClass = null;

        public SettingStoreItem(Drawable icon, String title) {
            super(icon, title);
        }

        public SettingStoreItem(Drawable icon, String title, BasicNode parentNode) {
            super(icon, title);
            this.mParentNode = parentNode;
        }

        public SettingStoreItem(Drawable icon, String title, String subTitle, BasicNode parentNode) {
            super(icon, title, subTitle);
            this.mParentNode = parentNode;
        }

        protected void setSubtitleForParentIfExist(String descriptionForParent) {
            // Items built without a parent, such as BooleanItem, update nothing.
            if (mParentNode != null) {
                mParentNode.setSubTitle(descriptionForParent);
            }
        }

        public SettingStoreItem setConfigClass(Class configClass) {
            this.configClass = configClass;
            return this;
        }

    }

    private class WearableListViewOnScrollListener implements WearableListView.OnScrollListener {
        @Override
        public void onAbsoluteScrollChange(int scroll) {
            //ignore
        }

        @Override
        public void onScroll(int scroll) {
            adjustHeaderTranslation();
        }

        @Override
        public void onScrollStateChanged(int scrollState) {
            //ignore
        }

        @Override
        public void onCentralPositionChanged(int centralPosition) {
            //ignore
        }

        /**
         * Moves the header up by as much as the first visible row has scrolled above the centre
         * position, and never moves it down.
         */
        private void adjustHeaderTranslation() {
            int translation = 0;
            if (mConfigListView.getChildCount() > 0) {
                // Example: if the first row's top is 40 px above getCentralViewTop, translation is
                // 40 and the header sits at -40. If the row is below the centre, translation is
                // negative and Math.min keeps the header at 0.
                translation = mConfigListView.getCentralViewTop()
                        - mConfigListView.getChildAt(0).getTop();
            }
            mHeader.setTranslationY(Math.min(-translation, 0));
        }
    }

    private class WearableListViewClickListener implements WearableListView.ClickListener {
        @Override
        public void onClick(WearableListView.ViewHolder viewHolder) {
            // The position indexes the current node's children, so the click goes to that child's
            // onClick.
            mAdapter.getItem(viewHolder.getAdapterPosition()).onClick();
        }

        @Override
        public void onTopEmptyRegionClick() {
        }
    }

    /**
     * Shows the children of one SettingNode. setItems must run before the list asks for a count.
     */
    private class ConfigurationAdapter extends WearableListView.Adapter {

        private List<BasicNode> mItems;

        public void setItems(SettingNode node) {
            // Keeps the node's own list, not a copy.
            this.mItems = node.getCurrentNodes();
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new ExtendedViewHolder(new ConfigurationListItemView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
            BasicNode item = getItem(position);
            ConfigurationListItemView itemView = (ConfigurationListItemView) holder.itemView;
            if (item != null) {
                itemView.setItemInfo(item.icon, item.title, item.subTitle);
            }
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public BasicNode getItem(int position) {
            return mItems.get(position);
        }

        public List<BasicNode> getItems() {
            return mItems;
        }
    }
}
