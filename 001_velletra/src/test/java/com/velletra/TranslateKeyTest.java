/*
 * Checks that DispManager.translateKey turns raw key codes into menu keys. Both the soft-key codes
 * and the pseudo soft-key codes must map to the left and right soft keys. The UP, DOWN and FIRE
 * codes and the digit '7' must map to their menu keys, and code 0 must map to MKEY_NONE.
 */
package com.velletra;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TranslateKeyTest {

    @Test
    public void softKeysGameActionsAndPointerKeysMapToMenuKeys() {
        Phone.start();
        assertEquals(DispManager.MKEY_LEFT_SOFT, DispManager.translateKey(Phone.LEFT_SOFT));
        assertEquals(DispManager.MKEY_RIGHT_SOFT, DispManager.translateKey(Phone.RIGHT_SOFT));
        assertEquals(DispManager.MKEY_LEFT_SOFT, DispManager.translateKey(DispManager.PSEUDO_LEFT_SOFTKEY));
        assertEquals(DispManager.MKEY_RIGHT_SOFT, DispManager.translateKey(DispManager.PSEUDO_RIGHT_SOFTKEY));
        assertEquals(DispManager.MKEY_UP, DispManager.translateKey(Phone.UP));
        assertEquals(DispManager.MKEY_DOWN, DispManager.translateKey(Phone.DOWN));
        assertEquals(DispManager.MKEY_FIRE, DispManager.translateKey(Phone.FIRE));
        assertEquals(DispManager.MKEY_NUM7, DispManager.translateKey('7'));
        assertEquals(DispManager.MKEY_NONE, DispManager.translateKey(0));
    }
}
