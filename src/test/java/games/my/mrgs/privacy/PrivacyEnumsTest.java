/*
 * Pins the privacy enums' raw values and log names, and checks that a step prints as its
 * camel-case name while valueOf still takes the Java constant name.
 */
package games.my.mrgs.privacy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PrivacyEnumsTest {

    @Test
    public void rawValuesAndLogNamesStayApartFromConstantNames() {
        assertEquals(2, MRGSPrivacyCmpEngine.UMP.rawValue);
        assertEquals("didomi", MRGSPrivacyCmpEngine.DIDOMI.logName);
        assertEquals("the bundled config", MRGSPrivacyConfigSource.BUNDLED.logName);
        assertEquals("ageGate", String.valueOf(MRGSPrivacyStep.AGE_GATE));
        assertEquals(MRGSPrivacyStep.AGE_GATE, MRGSPrivacyStep.valueOf("AGE_GATE"));
        assertEquals("not applicable", MRGSPrivacyStepResult.NOT_APPLICABLE.logName);
    }
}
