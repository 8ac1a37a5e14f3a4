/*
 * Value type naming an event category by five string parts. equals and hashCode both use all five
 * parts and treat null safely, so they agree and instances can serve as HashMap or HashSet keys.
 * Setters change the hashed parts, which is why a stored key must not be changed.
 */
package com.fensalor.esb.base.eda.model;

import java.io.Serializable;

/**
 * 事件分类: main / second / third category of an event, plus phase and result. A subscriber
 * receives an event when one of its categories equals the event's category, so equality covers
 * all five parts (null parts included). Do not change a category after it is put in a set.
 */
public class EDACategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主分类 */
    private String main;
    /** 二级分类 */
    private String second;
    /** 三级分类 */
    private String third;
    /** 阶段 */
    private String phase;
    /** 结果 */
    private String result;

    /**
     * Leaves every part null, and such a category equals only another whose parts are all null.
     */
    public EDACategory() {
    }

    /**
     * Sets phase and result to null, so the result does not equal a category with the same three
     * parts plus a phase or result.
     */
    public EDACategory(String main, String second, String third) {
        this(main, second, third, null, null);
    }

    public EDACategory(String main, String second, String third, String phase, String result) {
        this.main = main;
        this.second = second;
        this.third = third;
        this.phase = phase;
        this.result = result;
    }

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public int hashCode() {
        // The usual 17/31 accumulation, where a null part adds 0. With all parts null the result
        // is 17 × 31^5 = 486695567, which fits in an int.
        int hash = 17;
        hash = 31 * hash + (main == null ? 0 : main.hashCode());
        hash = 31 * hash + (second == null ? 0 : second.hashCode());
        hash = 31 * hash + (third == null ? 0 : third.hashCode());
        hash = 31 * hash + (phase == null ? 0 : phase.hashCode());
        hash = 31 * hash + (result == null ? 0 : result.hashCode());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rejects null and accepts subclasses, so a subclass instance with equal parts
        // compares equal.
        if (!(obj instanceof EDACategory)) {
            return false;
        }
        EDACategory other = (EDACategory) obj;
        return same(main, other.main) && same(second, other.second) && same(third, other.third)
                && same(phase, other.phase) && same(result, other.result);
    }

    /**
     * Two nulls match, null never matches a non-null string, and otherwise String.equals applies,
     * so case matters.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "EDACategory [main=" + main + ", second=" + second + ", third=" + third + ", phase="
                + phase + ", result=" + result + "]";
    }
}
