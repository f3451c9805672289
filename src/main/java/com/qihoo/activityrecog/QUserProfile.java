package com.qihoo.activityrecog;

/**
 * What the recognition service knows of its user: the gender.
 */
public class QUserProfile {
    public enum Gender {
        UNKNOWN(0), MALE(1), FEMALE(2);

        public final int type;

        Gender(int type) {
            this.type = type;
        }
    }

    private final Gender gender;

    public QUserProfile(Gender gender) {
        this.gender = gender;
    }

    public Gender getGender() {
        return gender;
    }
}
