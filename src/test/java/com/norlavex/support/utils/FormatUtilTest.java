/*
 * Checks FormatUtil's pure string helpers with plain JUnit and no Robolectric: validation of
 * emails, mobile numbers, names, ID numbers and order IDs, masking of emails and numbers, and
 * splitting on spaces.
 */
package com.norlavex.support.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FormatUtilTest {

    @Test
    public void emailAndPhoneNumberNeverMatchTheSameInput() {
        assertTrue(FormatUtil.isEmail("anna.lee+game@mail.example.com"));
        // An 11-digit number isn't an email, a domain without a dot is refused, and null gives
        // false instead of an exception.
        assertFalse(FormatUtil.isEmail("13812345678"));
        assertFalse(FormatUtil.isEmail("anna@localhost"));
        assertFalse(FormatUtil.isEmail(null));
        assertTrue(FormatUtil.isPhoneNumber("13812345678"));
        // A mobile number needs 11 digits, and a second digit of 2 is refused; 10 digits fail too.
        assertFalse(FormatUtil.isPhoneNumber("12812345678"));
        assertFalse(FormatUtil.isPhoneNumber("1381234567"));
        assertFalse(FormatUtil.isPhoneNumber("anna@mail.com"));
        // Only null and "" count as empty; a single space does not.
        assertTrue(FormatUtil.isEmpty("") && FormatUtil.isEmpty(null) && !FormatUtil.isEmpty(" "));
    }

    @Test
    public void maskedEmailAndPhoneNumberKeepTheirEnds() {
        // The local part keeps its first two characters, or one if that is all it has, followed by
        // three stars; the domain stays. An 11-digit number keeps its first 3 and last 4 digits
        // around 4 stars, while a 5-digit one comes back unchanged.
        assertEquals("an***@mail.com", FormatUtil.hideEmail("anna@mail.com"));
        assertEquals("a***@mail.com", FormatUtil.hideEmail("a@mail.com"));
        assertEquals("138****5678", FormatUtil.hidePhoneNumber("13812345678"));
        assertEquals("12345", FormatUtil.hidePhoneNumber("12345"));
    }

    @Test
    public void realNameRegistrationAcceptsChineseNamesAndValidIdNumbers() {
        assertTrue(FormatUtil.isChineseName("王小明"));
        assertTrue(FormatUtil.isChineseName("阿依·买买提"));
        // A name needs at least two characters, and a middle dot between parts is allowed; Latin
        // letters are not.
        assertFalse(FormatUtil.isChineseName("王"));
        assertFalse(FormatUtil.isChineseName("Anna"));
        // Despite its name, true means a well-formed number: the registration screen reads it so.
        assertTrue(FormatUtil.isInvalidIDCardNumber("11010519491231002X"));
        // A lower-case x check character passes like X, and a 15-digit number passes as well.
        assertTrue(FormatUtil.isInvalidIDCardNumber("11010519491231002x"));
        assertTrue(FormatUtil.isInvalidIDCardNumber("110105491231002"));
        // This number differs from the first only in its last character, so the check character is
        // verified, not just the form; 17 characters fail.
        assertFalse(FormatUtil.isInvalidIDCardNumber("110105194912310021"));
        assertFalse(FormatUtil.isInvalidIDCardNumber("11010519491231002"));
    }

    @Test
    public void orderIdsAndSpaceSplitting() {
        // Letters, digits, '_' and '-' pass; an empty string or one with a space does not.
        assertTrue(FormatUtil.isEGLSOrderId("EG2024_0001-a"));
        assertFalse(FormatUtil.isEGLSOrderId(""));
        assertFalse(FormatUtil.isEGLSOrderId("order 1"));
        // A run of two spaces gives one split, with no empty string between the parts.
        assertArrayEquals(new String[]{"anna", "lee"}, FormatUtil.spliteWithSpace("anna  lee"));
    }
}
