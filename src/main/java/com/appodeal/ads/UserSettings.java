/*
 * User profile fields, read through RestrictedData. Gender gives its lowercase name, so MALE gives
 * "male".
 */
package com.appodeal.ads;

import java.util.Locale;

public class UserSettings {

    public enum Gender {
        OTHER, FEMALE, MALE;

        public String getStringValue() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    String userId;
    Gender gender;
    Integer age;
}
