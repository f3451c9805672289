package com.qihoo.activityrecog;

/**
 * What the recognition service knows of its user: the gender, as Gender.type.
 */
public class QUserProfile {
    public enum Gender {
        UNKNOWN(0);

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
