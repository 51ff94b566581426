/*
 * Checks two FileUtils helpers: getProperty gives null for a key that is absent, and getExtrs
 * turns ":" into "_" and puts x in place of the third and sixth parts.
 */
package com.cy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void getPropertyGivesNullForAMissingKey() {
        assertNull(FileUtils.getProperty(RuntimeEnvironment.getApplication(), "nokey"));
    }

    @Test
    public void getExtrsMasksTheThirdAndSixthParts() {
        assertEquals("a_b_x_d_e_x_g", FileUtils.getExtrs("a:b:c:d:e:f:g"));
    }
}
