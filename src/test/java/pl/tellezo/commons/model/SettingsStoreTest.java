package pl.tellezo.commons.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings store's own rules: how values are encoded, their defaults, and that they are kept
 * after a commit.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    /** The key the hidden ids are packed under (the watch and phone share it). */
    private static final String KEY_HIDDEN = "key_hidden_complids";

    private final Context mContext = RuntimeEnvironment.getApplication();

    // Hidden complication ids are one bit each for ids 0-3, kept across stores.
    @Test
    public void hiddenComplicationIdsArePackedAsBits() {
        SettingsStore store = new SettingsStore(mContext);
        assertEquals(Set.of(), store.getHiddenComplicationIds());

        store.setHiddenComplicationIds(Set.of(1, 3));
        assertEquals(10, store.getIntegerSetting(KEY_HIDDEN, -1));
        store.commit(null);
        assertEquals(Set.of(1, 3), new SettingsStore(mContext).getHiddenComplicationIds());

        store.setHiddenComplicationIds(Set.of(0, 2, 4, -1));
        assertEquals(5, store.getIntegerSetting(KEY_HIDDEN, -1));
        assertEquals(Set.of(0, 2), store.getHiddenComplicationIds());

        store.setIntegerSetting(KEY_HIDDEN, 16 | 32 | 8 | 1);
        assertEquals(Set.of(0, 3), store.getHiddenComplicationIds());
    }

    // Each chrono slot has its own default; a null choice is kept as NONE, not the default.
    @Test
    public void chronoSlotDefaultsAndNullAsNone() {
        SettingsStore store = new SettingsStore(mContext);
        assertEquals(ChronoType.DATE, store.getLeftChrono());
        assertEquals(ChronoType.SECOND_TIME, store.getRightChrono());
        assertEquals(ChronoType.NONE, store.getTopChrono());
        assertEquals(ChronoType.BATTERY, store.getBottomChrono());

        store.setStringSetting(SettingsStore.KEY_RIGHT_CHRONO, "unknown");
        assertEquals(ChronoType.SECOND_TIME, store.getRightChrono());

        store.setLeftChrono(null);
        store.setRightChrono(null);
        store.setBottomChrono(null);
        store.setTopChrono(ChronoType.WEATHER);
        store.commit(null);
        SettingsStore fresh = new SettingsStore(mContext);
        assertEquals(ChronoType.NONE, fresh.getLeftChrono());
        assertEquals(ChronoType.NONE, fresh.getRightChrono());
        assertEquals(ChronoType.NONE, fresh.getBottomChrono());
        assertEquals(ChronoType.WEATHER, fresh.getTopChrono());
    }

    // An absent or unknown interactivity option means NOT_ACTIVATED; the ambient flag tells
    // "never set" from an explicit value, and both are kept after a commit.
    @Test
    public void interactivityOptionAndAmbientFlagDefaults() {
        SettingsStore store = new SettingsStore(mContext);
        assertEquals(InteractivityOptions.NOT_ACTIVATED, store.getInteractivityOption());
        store.setStringSetting(SettingsStore.KEY_INTERACTIVITY_OPTION, "unknown");
        assertEquals(InteractivityOptions.NOT_ACTIVATED, store.getInteractivityOption());
        store.setInteractivityOption(null);
        assertEquals(InteractivityOptions.NOT_ACTIVATED, store.getInteractivityOption());

        assertFalse(store.containsAmbientModeDisabled());
        assertTrue(store.isAmbientModeDisabled());
        store.setAmbientModeDisabled(false);
        assertTrue(store.containsAmbientModeDisabled());

        store.setInteractivityOption(InteractivityOptions.CHANGE_COLOR);
        store.commit(null);
        SettingsStore fresh = new SettingsStore(mContext);
        assertEquals(InteractivityOptions.CHANGE_COLOR, fresh.getInteractivityOption());
        assertTrue(fresh.containsAmbientModeDisabled());
        assertFalse(fresh.isAmbientModeDisabled());
    }
}
