// Stand-in for Google Play's age-signals result (see AgeSignalsManagerFactory): the user status only.
package com.google.android.play.agesignals;

public final class AgeSignalsResult {
    private final Integer userStatus;

    private AgeSignalsResult(Integer userStatus) { this.userStatus = userStatus; }

    public Integer userStatus() { return userStatus; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Integer userStatus;
        public Builder setUserStatus(Integer status) { this.userStatus = status; return this; }
        public AgeSignalsResult build() { return new AgeSignalsResult(userStatus); }
    }
}
