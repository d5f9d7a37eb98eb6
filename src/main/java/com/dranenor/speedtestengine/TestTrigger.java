package com.dranenor.speedtestengine;

/**
 * An indication of the type of trigger that caused a SpeedTest to be requested.
 */

enum TestTrigger {
    /**
     * A constant added here gets slot 0 in TestTypeSwitchMap until it is mapped there.
     */
    Engine,
    UserAuto,
    UserExplicit
}
