package tct.ssv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemProperties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SsvManagerTest {

    @Before
    public void register() {
        StandIns.registerAll();
        SystemProperties.set(SsvManager.GSM_SIM_RIL_MCC_MNC, "20801");
    }

    @Test
    public void variantStateAppsAndSimLockThroughService() {
        SsvManager manager = SsvManager.getInstance();
        manager.setPrevMccMnc("20810");
        manager.setLangMccMnc("21407");
        assertEquals("20801", manager.getSimMccMnc());
        assertEquals("20810", manager.getPrevMccMnc());
        assertEquals("21407", manager.getLangMccMnc());
        // The SIM's 20801 is compared with the previous 20810: the operator differs, but both
        // start with MCC 208, so only the first check holds.
        assertTrue(manager.isOperatorSimCardChanged());
        assertFalse(manager.isMccChanged());

        manager.setCurrentState(SsvManager.STATE_OP);
        assertEquals(SsvManager.STATE_OP, manager.getCurrentState());
        assertEquals(SsvManager.TRANSITION_ORIG_TO_OP, manager.getTransition());
        assertTrue(manager.isAppNeedChange("com.example.dialer"));
        manager.appChangeComplete("com.example.dialer");
        assertFalse(manager.isAppNeedChange("com.example.dialer"));
        manager.setSwitchEnable(false);
        // With the switch off, mms reports no change even though the state is still OP.
        assertFalse(manager.isAppNeedChange("com.example.mms"));

        StandIns.ssv.simLock("20810");
        assertTrue(manager.isSimLock());
        // Unlocking with the current SIM's 20801 clears a lock that was set for 20810.
        manager.unlock("20801");
        assertFalse(manager.isSimLock());

        manager.setConfigFileLocked(true);
        manager.setCurrentState(SsvManager.STATE_DEF);
        // A locked config file makes the move to DEF a no-op, so the state stays OP.
        assertEquals(SsvManager.STATE_OP, manager.getCurrentState());

        StandIns.ssv.addMapping("20801", "OpX", null, "20899");
        // The mapping matches on the MCC/MNC and the name OpX; with OpY it falls back to the
        // MCC/MNC given.
        assertEquals("20899", manager.getMappedMccMnc("20801", "OpX", "8933", "208011", "ff"));
        assertEquals("20801", manager.getMappedMccMnc("20801", "OpY", "8933", "208011", "ff"));
    }

    @Test
    public void onlyDefaultAndOperatorStatesAreSet() {
        SsvManager manager = SsvManager.getInstance();
        manager.setCurrentState(SsvManager.STATE_DEF);
        manager.setCurrentState(SsvManager.STATE_ORIG);
        manager.setCurrentState(7);
        // STATE_ORIG and 7 are ignored, which leaves DEF and its transition in place.
        assertEquals(SsvManager.STATE_DEF, manager.getCurrentState());
        assertEquals(SsvManager.TRANSITION_ORIG_TO_DEF, manager.getTransition());
    }

    @Test
    public void disabledSwitchSkipsService() {
        SsvManager manager = SsvManager.getInstance();
        manager.setCurrentState(SsvManager.STATE_OP);
        // A static field outlives this test, so the finally block restores it before the other
        // tests run in the same JVM.
        SsvManager.mSwitchEnable = false;
        try {
            assertFalse(manager.isAppNeedChange("com.example.dialer"));
        } finally {
            SsvManager.mSwitchEnable = true;
        }
        // Once the flag is restored, the same call reports the pending change again.
        assertTrue(manager.isAppNeedChange("com.example.dialer"));
    }
}
