/*
 * Enumerates component versions, each carrying an integer sequence equal to its suffix, 0 through
 * 3.
 */
package com.fensalor.esb.base.product;

public enum ComponentVersion {

    CV_0(0), CV_1(1), CV_2(2), CV_3(3);

    private int sequence;

    ComponentVersion(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }
}
