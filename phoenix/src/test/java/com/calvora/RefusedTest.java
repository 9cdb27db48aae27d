/*
 * Checks that creating UltraPhoenix on the narrow device file throws IllegalAccessException, which
 * Phone.create passes on from the constructor unchanged.
 */
package com.calvora;

import com.calvora.host.Phone;

import org.junit.Test;

public class RefusedTest {
    @Test(expected = IllegalAccessException.class)
    public void refusedOnAPhoneOfAnotherWidth() throws Exception {
        Phone.create("phoenix/narrow.xml", "../stubs/phoenix/phoenix.jad").create(UltraPhoenix.class);
    }
}
