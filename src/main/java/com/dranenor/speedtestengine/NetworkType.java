/*
 * Names connection and radio types and converts them to and from two integer numberings: the
 * current ids of getId and fromId, and the legacy numbering read by fromLegacyId. toString gives
 * display text and changes only OnexRTT.
 */
package com.dranenor.speedtestengine;

public enum NetworkType {
    Unknown,
    Cell,
    Wifi,
    Gprs,
    Edge,
    Umts,
    Cdma,
    Evdo0,
    EvdoA,
    OnexRTT,
    Hsdpa,
    Hspa,
    Hspap,
    Iden,
    Ehrpd,
    EvdoB,
    Lte,
    Hsupa,
    WiMax;

    /**
     * Ids do not follow declaration order: Hsupa is 16 and Hspap is 17, though Hspap is declared
     * earlier. Unknown and WiMax both reach the default and get -1.
     */
    public int getId() {
        switch (this) {
            default:
                return -1;
            case Cell:
                return 1;
            case Wifi:
                return 2;
            case Gprs:
                return 3;
            case Edge:
                return 4;
            case Umts:
                return 5;
            case Cdma:
                return 6;
            case Evdo0:
                return 7;
            case EvdoA:
                return 8;
            case OnexRTT:
                return 9;
            case Hsdpa:
                return 10;
            case Hspa:
                return 11;
            case Iden:
                return 12;
            case Ehrpd:
                return 13;
            case EvdoB:
                return 14;
            case Lte:
                return 15;
            case Hsupa:
                return 16;
            case Hspap:
                return 17;
        }
    }

    /**
     * Inverse of getId for 1 to 17. Any other id, including the -1 that getId gives Unknown or
     * WiMax, returns Unknown.
     */
    public static NetworkType fromId(int id) {
        switch (id) {
            default:
                return Unknown;
            case 1:
                return Cell;
            case 2:
                return Wifi;
            case 3:
                return Gprs;
            case 4:
                return Edge;
            case 5:
                return Umts;
            case 6:
                return Cdma;
            case 7:
                return Evdo0;
            case 8:
                return EvdoA;
            case 9:
                return OnexRTT;
            case 10:
                return Hsdpa;
            case 11:
                return Hspa;
            case 12:
                return Iden;
            case 13:
                return Ehrpd;
            case 14:
                return EvdoB;
            case 15:
                return Lte;
            case 16:
                return Hsupa;
            case 17:
                return Hspap;
        }
    }

    @Override
    public String toString() {
        // A Java identifier cannot start with a digit, so OnexRTT is spelled out in code and
        // mapped to its display name here. Every other constant prints its own name.
        switch (this) {
            case OnexRTT:
                return "1xRTT";
            default:
                return super.toString();
        }
    }

    /**
     * The legacy numbering differs from getId: legacy 9 is Hsupa and 13 is Lte, while fromId(9) is
     * OnexRTT. Cell and Wifi have no legacy code, and values outside 1 to 15 give Unknown.
     */
    public static NetworkType fromLegacyId(int typeId) {
        switch (typeId) {
            default:
                return Unknown;
            case 1:
                return Gprs;
            case 2:
                return Edge;
            case 3:
                return Umts;
            case 4:
                return Cdma;
            case 5:
                return Evdo0;
            case 6:
                return EvdoA;
            case 7:
                return OnexRTT;
            case 8:
                return Hsdpa;
            case 9:
                return Hsupa;
            case 10:
                return Hspa;
            case 11:
                return Iden;
            case 12:
                return EvdoB;
            case 13:
                return Lte;
            case 14:
                return Ehrpd;
            case 15:
                return Hspap;
        }
    }
}
