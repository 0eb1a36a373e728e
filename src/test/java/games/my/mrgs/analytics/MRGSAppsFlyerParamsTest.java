/*
 * Unit tests for MRGSAppsFlyerParams: init refuses an empty dev key, and copy yields an
 * independent object. Later changes to the copy leave the original untouched. toString serves as a
 * snapshot of every field, and that snapshot leaves out the dev key.
 */
package games.my.mrgs.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MRGSAppsFlyerParamsTest {

    @Test
    public void emptyDevKeyIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> MRGSAppsFlyerParams.init(""));
    }

    @Test
    public void copyKeepsEveryFieldApart() {
        MRGSAppsFlyerParams params = MRGSAppsFlyerParams.init("devkey-123456");
        params.setAppInviteOneLink("link");
        params.setDebuggable(true);
        params.setForwardMetricsEnabled(true);
        params.setForwardPaymentsEnabled(false);
        params.setUseDeviceIdAsUserId(true);
        params.setWaitForCustomerUserIdEnabled(true);
        params.setUnifiedDeepLinkingEnabled(false);
        params.setUninstallMeasurementEnabled(true);
        params.setWaitForTCF(30);
        // The toString text is taken as a snapshot of every field set above.
        String before = params.toString();

        MRGSAppsFlyerParams copy = params.copy();
        String copied = copy.toString();
        copy.setAppInviteOneLink("other");
        copy.setDebuggable(false);
        copy.setWaitForTCF(1);

        // The copy starts out equal to the original, and changing it leaves the original's
        // snapshot unchanged.
        assertTrue(copied.equals(before));
        assertTrue(params.toString().equals(before));
        assertFalse(copy.toString().equals(before));
        assertFalse(before.contains("devkey-123456"));
    }
}
