/*
 * Maps each gender to an integer code and parses strings back into the enum, falling back to
 * SECRET for anything it does not recognise.
 */
package com.ralneza.waller.bean;

public enum UserGender {
    MALE(0), FEMALE(1), SECRET(2);

    private int value = 0;

    private UserGender(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Accepts English words, digit codes and Chinese characters, so "female", "1" and "女" all give
     * FEMALE, while "2" gives SECRET. A null argument throws NullPointerException from the string
     * switch.
     */
    public static UserGender findByValue(String value) {
        switch (value) {
            case "male":
            case "0":
            case "男":
                return MALE;

            case "1":
            case "female":
            case "女":
                return FEMALE;

            default:
                return SECRET;
        }
    }

    /**
     * Matches only the digit codes, so "male" returns SECRET here.
     */
    public static UserGender findByValueReverse(String value) {
        switch (value) {
            case "0":
                return MALE;

            case "1":
                return FEMALE;

            default:
                return SECRET;
        }
    }
}
