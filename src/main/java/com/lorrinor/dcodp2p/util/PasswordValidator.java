package com.lorrinor.dcodp2p.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PasswordValidator {
    public static boolean  validate(String k)
    {
        // Letters of either case and digits only, at least eight; any other character fails.
        String pattern = "[a-z0-9]{8,}";
        // Checked without CASE_INSENSITIVE, so one uppercase letter is required: "Abcdefg1"
        // passes, "abcdefg1" fails.
        String pattern1 = ".*[A-Z]+.*";
        String pattern2 = ".*[0-9]+.*";
        Pattern pattern01 = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        Pattern pattern02 = Pattern.compile(pattern1);
        Pattern pattern03 = Pattern.compile(pattern2);
        Matcher match01 = pattern01.matcher(k);
        boolean result = match01.matches();
        if(result) {
            Matcher match03 = pattern03.matcher(k);
            result = match03.matches();
            if (result) {
                Matcher match02 = pattern02.matcher(k);
                result = match02.matches();
                return result;
              }
            else return false;
        }
        else return false;
    }

}
