package com.dranenor.speedtestengine;

/**
 * Binds the ordinals of TestType and TestTrigger to switch case indices.
 */
class TestTypeSwitchMap {
    /**
     * Slots left unset stay 0, which matches no case, so an unmapped ordinal falls to the default
     * branch; TestType.None is never mapped.
     */
    static final int[] $SwitchMap$com$dranenor$speedtestengine$TestType = new int[TestType.values().length];
    static final int[] $SwitchMap$com$dranenor$speedtestengine$TestTrigger;

    static {
        // Each assignment has its own guard: if a constant is missing from the enum at run time,
        // NoSuchFieldError is swallowed and only that slot stays 0.
        try {
            $SwitchMap$com$dranenor$speedtestengine$TestType[TestType.Latency.ordinal()] = 1;
        } catch(NoSuchFieldError error) {
            // left blank to handle NoSuchFieldError
        }

        try {
            $SwitchMap$com$dranenor$speedtestengine$TestType[TestType.Download.ordinal()] = 2;
        } catch(NoSuchFieldError error) {
            // left blank to handle NoSuchFieldError
        }

        try {
            $SwitchMap$com$dranenor$speedtestengine$TestType[TestType.Upload.ordinal()] = 3;
        } catch(NoSuchFieldError error) {
            // left blank to handle NoSuchFieldError
        }

        // Sized from values() when the class loads, so every ordinal present at run time has a
        // slot.
        $SwitchMap$com$dranenor$speedtestengine$TestTrigger = new int[TestTrigger.values().length];

        try {
            $SwitchMap$com$dranenor$speedtestengine$TestTrigger[TestTrigger.Engine.ordinal()] = 1;
        } catch(NoSuchFieldError error) {
            // left blank to handle NoSuchFieldError
        }

        try {
            $SwitchMap$com$dranenor$speedtestengine$TestTrigger[TestTrigger.UserAuto.ordinal()] = 2;
        } catch(NoSuchFieldError error) {
            // left blank to handle NoSuchFieldError
        }

        try {
            $SwitchMap$com$dranenor$speedtestengine$TestTrigger[TestTrigger.UserExplicit.ordinal()] = 3;
        } catch(NoSuchFieldError error) {
            // left blank to handle NoSuchFieldError
        }
    }
}
