/*
 * Pins PasswordValidator.validate to at least eight characters, letters and digits only, with at
 * least one uppercase letter and one digit.
 */
package com.lorrinor.dcodp2p.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordValidatorTest {

    @Test
    public void needsEightLettersOrDigitsWithAnUppercaseAndADigit() {
        assertTrue(PasswordValidator.validate("Abcdefg1"));
        // Ten characters with no lowercase still pass, so lowercase is not required; a symbol such
        // as ! fails even when every other rule is met.
        assertTrue(PasswordValidator.validate("9ZZZZZZZZZ"));
        assertFalse(PasswordValidator.validate("abcdefg1"));
        assertFalse(PasswordValidator.validate("Abcdefgh"));
        assertFalse(PasswordValidator.validate("Abcdef1"));
        assertFalse(PasswordValidator.validate("Abcdefg1!"));
        assertFalse(PasswordValidator.validate(""));
    }
}
