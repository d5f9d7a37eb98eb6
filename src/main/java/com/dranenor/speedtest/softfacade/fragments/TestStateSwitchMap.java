/*
 * Builds a lookup table once, when the class loads, from each TestState ordinal to a case number
 * from 1 to 12, so a switch over TestState can branch on fixed ints instead of on ordinals. The
 * numbers follow the order of the assignments below, not declaration order. So None is 1 and Error
 * is 2, although Error is declared last. The array is sized by TestState.values(), so every
 * ordinal is a valid index.
 */
package com.dranenor.speedtest.softfacade.fragments;

class TestStateSwitchMap {
    // Maps TestState ordinals to the case indices used by switch statements
    static final int[] $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState = new int[TestState.values().length];

    static {
        // Each assignment has its own try, so a constant absent at run time, which throws
        // NoSuchFieldError, skips only its own entry. A skipped slot keeps the default 0, which
        // matches no case.
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.None.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Error has ordinal 11, so slot 11 holds 2; in the same way Download, ordinal 5, gets
            // 7 below.
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.Error.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.LocatingClosestServer.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.BeginTestButton.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.Latency.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.BeforeDownload.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.Download.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.BeforeUpload.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.Upload.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.BeforeResult.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.Result.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$dranenor$speedtest$softfacade$fragments$TestState[TestState.Restart.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
    }
}
