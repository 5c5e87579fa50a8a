/*
 * Holds named int codes as public static fields that are not final, so any code can reassign them.
 * Static initializers run in textual order, so each alias takes the value its source has at class
 * initialization, and the shown code reads three of these values as Shot's defaults.
 */
package com.ralvavan.comics.model;

public final class Constants2 {

    public static int CODE_0 = 0;
    public static int CODE_1 = 1;
    /**
     * Copies the value of CODE_0 when the class initializes; a later assignment to CODE_0 does not
     * change this alias.
     */
    public static int CODE_0_ALIAS = CODE_0;
    public static int CODE_1_ALIAS = CODE_1;
    public static int CODE_301 = 301;
    public static int CODE_302 = 302;
    public static int CODE_303 = 303;
    /**
     * Has the same value as CODE_1 but is a separate field; Shot reads this one for its alignment
     * defaults.
     */
    public static int CODE_1_SECOND = 1;
    public static int CODE_2 = 2;
    public static int CODE_48 = 48;
    public static int CODE_50 = 50;
    public static int CODE_51 = 51;
    public static int CODE_3 = 3;
    public static int CODE_4 = 4;
    public static int CODE_5 = 5;
    public static int CODE_35 = 35;
    public static int CODE_6 = 6;
    public static int CODE_40 = 40;
    public static int CODE_42 = 42;
    public static int CODE_43 = 43;
    public static int CODE_7 = 7;
    public static int CODE_8 = 8;
    public static int CODE_9 = 9;
    public static int CODE_20 = 20;
    public static int CODE_10 = 10;
    public static int CODE_11 = 11;
    public static int CODE_12 = 12;
    public static int CODE_16 = 16;
    public static int CODE_21 = 21;
    public static int CODE_22 = 22;
    public static int CODE_63 = 63;
    public static int CODE_23 = 23;
    public static int CODE_24 = 24;
    public static int CODE_25 = 25;
    public static int CODE_26 = 26;
    public static int CODE_27 = 27;
    public static int CODE_28 = 28;
    public static int CODE_29 = 29;
    public static int CODE_30 = 30;
    public static int CODE_31 = 31;
    public static int CODE_36 = 36;
    public static int CODE_37 = 37;
    public static int CODE_38 = 38;
    public static int CODE_39 = 39;
    public static int CODE_44 = 44;
    public static int CODE_45 = 45;
    public static int CODE_46 = 46;
    public static int CODE_47 = 47;
    public static int CODE_230 = 230;
    public static int CODE_231 = 231;
    /**
     * Shot reads CODE_233 as its default transition when each Shot is constructed.
     */
    public static int CODE_232 = 232;
    public static int CODE_233 = 233;
    /**
     * Shot reads CODE_100 as shotKind's default before the handler replaces it with the parsed
     * type.
     */
    public static int CODE_100 = 100;
    public static int CODE_101 = 101;
    public static int CODE_102 = 102;
    public static int CODE_103 = 103;
    public static int CODE_104 = 104;
    public static int CODE_105 = 105;
}
