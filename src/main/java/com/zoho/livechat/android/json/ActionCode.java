/*
 * Holds a fixed set of two-letter code constants, each wrapping one string that getCode and
 * toString both return. Instances carry no behaviour beyond that string. The class defines no
 * equals or hashCode, so two instances compare equal only when they are the same object, even when
 * their codes match. Callers that want to compare by value must compare getCode() results instead.
 */
package com.zoho.livechat.android.json;

public class ActionCode {
    /**
     * Each constant is created once at class load; code that compares against these with == relies
     * on receiving these exact instances rather than new ActionCode objects built from the same
     * string.
     */
    public static final ActionCode typeCr = new ActionCode("CR");
    public static final ActionCode typeVo = new ActionCode("VO");
    public static final ActionCode typeZo = new ActionCode("ZO");
    public static final ActionCode typePr = new ActionCode("PR");
    public static final ActionCode typeSt = new ActionCode("ST");
    public static final ActionCode typeCt = new ActionCode("CT");
    public static final ActionCode typeWr = new ActionCode("WR");
    public static final ActionCode typeSw = new ActionCode("SW");
    public static final ActionCode typeMt = new ActionCode("MT");
    public static final ActionCode typePl = new ActionCode("PL");
    public static final ActionCode typeNb = new ActionCode("NB");
    public static final ActionCode typeFm = new ActionCode("FM");
    public static final ActionCode typeAc = new ActionCode("AC");
    public static final ActionCode typeEx = new ActionCode("EX");
    public static final ActionCode typeSo = new ActionCode("SO");
    public static final ActionCode typeCl = new ActionCode("CL");
    public static final ActionCode typeCo = new ActionCode("CO");
    public static final ActionCode typeCe = new ActionCode("CE");
    public static final ActionCode typeHr = new ActionCode("HR");
    public static final ActionCode typeZc = new ActionCode("ZC");
    public static final ActionCode typeSr = new ActionCode("SR");
    public static final ActionCode typeSe = new ActionCode("SE");
    public static final ActionCode typeZf = new ActionCode("ZF");
    public static final ActionCode typeVi = new ActionCode("VI");
    public static final ActionCode typeWk = new ActionCode("WK");
    public static final ActionCode typeZs = new ActionCode("ZS");
    public static final ActionCode typeCa = new ActionCode("CA");
    public static final ActionCode typeZd = new ActionCode("ZD");
    public static final ActionCode typeBl = new ActionCode("BL");
    public static final ActionCode typeMb = new ActionCode("MB");
    public static final ActionCode typeRm = new ActionCode("RM");
    public static final ActionCode typeZt = new ActionCode("ZT");
    public static final ActionCode typeIs = new ActionCode("IS");
    public static final ActionCode typeSd = new ActionCode("SD");
    public static final ActionCode typeOp = new ActionCode("OP");
    public static final ActionCode typeCm = new ActionCode("CM");
    public static final ActionCode typePu = new ActionCode("PU");
    public static final ActionCode typeIn = new ActionCode("IN");
    public static final ActionCode typeSi = new ActionCode("SI");
    public static final ActionCode typeZr = new ActionCode("ZR");
    public static final ActionCode typeAs = new ActionCode("AS");
    public static final ActionCode typeLd = new ActionCode("LD");
    public static final ActionCode typeJs = new ActionCode("JS");
    public static final ActionCode typeZp = new ActionCode("ZP");
    public static final ActionCode typeZi = new ActionCode("ZI");
    public static final ActionCode typeZh = new ActionCode("ZH");
    /**
     * Because identity decides equality here, typeZiAlt == typeZi is false and a check against one
     * of them misses the other, while getCode() returns the same string for both.
     */
    public static final ActionCode typeZiAlt = new ActionCode("ZI"); // same code as typeZi
    public static final ActionCode typeZa = new ActionCode("ZA");
    public static final ActionCode typeSa = new ActionCode("SA");
    public static final ActionCode typeZm = new ActionCode("ZM");
    public static final ActionCode typePd = new ActionCode("PD");
    public static final ActionCode typeFo = new ActionCode("FO");
    public static final ActionCode typeSb = new ActionCode("SB");
    public static final ActionCode typeSz = new ActionCode("SZ");
    public static final ActionCode typeZe = new ActionCode("ZE");

    public static final ActionCode typeZb = new ActionCode("ZB");

    public static final ActionCode typeAl = new ActionCode("AL");
    public static final ActionCode typeWh = new ActionCode("WH");

    /**
     * Set only by the constructor and never reassigned in this class, so an instance's code does
     * not change after creation.
     */
    private String code;

    /**
     * Public, so any string, including null, can form a new code; a null code makes getCode and
     * toString return null.
     */
    public ActionCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the bare code, so string concatenation or logging of an ActionCode yields just the
     * code text, not the class name and hash.
     */
    public String toString() {
        return code;
    }
}
