package com.galtaren.util;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class MathUtilCTest {

    @Test
    public void identicalValuesAreEqualWithTheExactTolerance() {
        assertTrue(MathUtilC.equal(1.25, 1.25, MathUtilC.epsEXACT));
        assertTrue(MathUtilC.equalZero(0., MathUtilC.epsEXACT));
    }
}
