/*
 * Robolectric builds WXEntryActivity and runs only its create step, and the single test passes
 * only if the activity has already asked to finish by then.
 */
package com.norletia.ptbjz.wxapi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void wechatCallbackEntryStartsAndFinishes() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
    }
}
