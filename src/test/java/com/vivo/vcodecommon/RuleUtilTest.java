package com.vivo.vcodecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RuleUtilTest {
    @Test
    public void moduleAndEventIdsOfTheAppAndTheSdkAreLegalOthersNot() {
        assertTrue(RuleUtil.isLegalModuleId("S811"));
        assertTrue(RuleUtil.isLegalModuleId("F-----1"));
        assertFalse(RuleUtil.isLegalModuleId("S811|1"));
        assertFalse(RuleUtil.isLegalModuleId(""));
        assertFalse(RuleUtil.isLegalModuleId(null));
        assertTrue(RuleUtil.isLegalEventId("S811|10002"));
        assertFalse(RuleUtil.isLegalEventId("S811 10002"));
        assertFalse(RuleUtil.isLegalEventId(new String(new char[65]).replace('\0', '1')));
    }

    @Test
    public void sizesAndStartTimesHaveBounds() {
        assertTrue(RuleUtil.isLegalFileSize(RuleUtil.MAX_FILE_SIZE));
        assertFalse(RuleUtil.isLegalFileSize(RuleUtil.MAX_FILE_SIZE + 1));
        assertFalse(RuleUtil.isLegalFileSize(0));
        assertTrue(RuleUtil.isLegalStartTime(System.currentTimeMillis()));
        assertFalse(RuleUtil.isLegalStartTime(0));
    }

    @Test
    public void toMapReadsFlatJsonAndRefusesOther() {
        assertEquals("1", RuleUtil.toMap("t", "{\"a\":1}").get("a"));
        assertNull(RuleUtil.toMap("t", "not json"));
    }
}
