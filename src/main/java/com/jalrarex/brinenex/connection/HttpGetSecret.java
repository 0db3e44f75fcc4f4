/*
 * A plain holder of seventeen string parts, each with a getter and a setter and no other logic.
 * Every part starts null, a setter may be called again and the last value wins, and nothing is
 * checked or synchronized. HttpSecret reads the parts back and skips any that are still null when
 * it joins them.
 */
package com.jalrarex.brinenex.connection;

/**
 * The parts of a request-signing secret, set one by one by the connection managers and joined by
 * HttpSecret. The first eleven parts make the plain secret; parts 12 to 17 extend it.
 */
public class HttpGetSecret {

    /**
     * Each field is only written through its own setter; nothing in this class derives one part
     * from another.
     */
    private String secret1;
    private String secret2;
    private String secret3;
    private String secret4;
    private String secret5;
    private String secret6;
    private String secret7;
    private String secret8;
    private String secret9;
    private String secret10;
    private String secret11;
    /**
     * Parts 12 to 17 are read only by HttpSecret.getSecret2 and getSecret3. getSecret uses parts 1
     * to 11 alone, so leaving these unset changes only those two forms.
     */
    private String secret12;
    private String secret13;
    private String secret14;
    private String secret15;
    private String secret16;
    private String secret17;

    /**
     * Getters return the stored reference unchanged, or null when the matching setter was never
     * called.
     */
    public String getSecret1() { return secret1; }
    public void setSecret1(String secret1) { this.secret1 = secret1; }
    public String getSecret2() { return secret2; }
    public void setSecret2(String secret2) { this.secret2 = secret2; }
    public String getSecret3() { return secret3; }
    public void setSecret3(String secret3) { this.secret3 = secret3; }
    public String getSecret4() { return secret4; }
    public void setSecret4(String secret4) { this.secret4 = secret4; }
    public String getSecret5() { return secret5; }
    public void setSecret5(String secret5) { this.secret5 = secret5; }
    public String getSecret6() { return secret6; }
    public void setSecret6(String secret6) { this.secret6 = secret6; }
    public String getSecret7() { return secret7; }
    public void setSecret7(String secret7) { this.secret7 = secret7; }
    public String getSecret8() { return secret8; }
    public void setSecret8(String secret8) { this.secret8 = secret8; }
    public String getSecret9() { return secret9; }
    public void setSecret9(String secret9) { this.secret9 = secret9; }
    public String getSecret10() { return secret10; }
    public void setSecret10(String secret10) { this.secret10 = secret10; }
    public String getSecret11() { return secret11; }
    public void setSecret11(String secret11) { this.secret11 = secret11; }
    public String getSecret12() { return secret12; }
    public void setSecret12(String secret12) { this.secret12 = secret12; }
    public String getSecret13() { return secret13; }
    public void setSecret13(String secret13) { this.secret13 = secret13; }
    public String getSecret14() { return secret14; }
    public void setSecret14(String secret14) { this.secret14 = secret14; }
    public String getSecret15() { return secret15; }
    public void setSecret15(String secret15) { this.secret15 = secret15; }
    public String getSecret16() { return secret16; }
    public void setSecret16(String secret16) { this.secret16 = secret16; }
    public String getSecret17() { return secret17; }
    public void setSecret17(String secret17) { this.secret17 = secret17; }
}
