/*
 * Accepts a password only if three regex checks pass in order: letters and digits only with length
 * at least eight, then at least one digit, then at least one uppercase letter.
 */
package com.lorrinor.dcodp2p.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordValidator {
    public static boolean  validate(String password)
    {
        String charsRegex = "[a-z0-9]{8,}";
        String upperRegex = ".*[A-Z]+.*";
        String digitRegex = ".*[0-9]+.*";
        // CASE_INSENSITIVE lets the first pattern admit uppercase letters, while the uppercase
        // pattern is compiled without it so it still demands a real capital: "Abcdefg1" passes but
        // "abcdefg1" fails.
        Pattern charsPattern = Pattern.compile(charsRegex, Pattern.CASE_INSENSITIVE);
        Pattern upperPattern = Pattern.compile(upperRegex);
        Pattern digitPattern = Pattern.compile(digitRegex);
        Matcher charsMatcher = charsPattern.matcher(password);
        boolean result = charsMatcher.matches();
        if(result) {
            Matcher digitMatcher = digitPattern.matcher(password);
            result = digitMatcher.matches();
            if (result) {
                Matcher upperMatcher = upperPattern.matcher(password);
                result = upperMatcher.matches();
                return result;
              }
            else return false;
        }
        else return false;
    }

}
