/*
 * Runs a Luhn checksum on a digit string, but only for a 15-character string starting "37" or for
 * any 16-character string; every other length returns false.
 */
package com.norrevex.giving.util;

public class CreditCardValidator {
    public static boolean Check (String accountNum) {
        // Luhn checksum; s2 marks every second digit from the right
        int s1 = 0, s2 = 0;

        // && binds tighter than ||, so a 16-character string passes this test whatever its prefix.
        if(accountNum.length() > 2 && (accountNum.substring(0,2).equals("37") && accountNum.length() == 15 || accountNum.length() == 16)) {
            int lastIndex = accountNum.length() - 1;

            for (int j = lastIndex; j >= 0; j--) {
                int k;
                int digit;
                // parseInt throws NumberFormatException on any non-digit, such as a space the
                // formatter inserted.
                digit = Integer.parseInt(accountNum.substring(j, j + 1));
                if (s2 != 0) {
                    digit = digit * 2;
                    if (digit > 9) {
                        // A doubled digit above 9 is replaced by its digit sum, for example 7 × 2
                        // = 14 becomes 4 + 1 = 5.
                        k = digit % 10;
                        digit = k + 1;
                    }
                }
                s1 += digit;
                s2 ^= 1;
            }
            return ((s1 % 10) == 0);
        }
        else {
            return false;
        }
    }
}
