/*
 * Maps measurement units to integer codes that come in separated blocks: 0–9, 30–32, 64–67,
 * 100–107 and 128–156 without 139. The last five constants reuse the codes of earlier constants,
 * so each of those codes belongs to two constants.
 */
package com.zalberio.midev.raster.mrr.jna;

/**
 * Possible values for Unit
 */
public enum MIR_UnitCode {
    Undefined(-1),
    Miles(0),
    Kilometers(1),
    Inches(2),
    Feet(3),
    Yards(4),
    Millimeters(5),
    Centimeters(6),
    Meters(7),
    USSurveyFeet(8),
    NauticalMiles(9),
    Links(30),
    Chains(31),
    Rods(32),
    Degree(64),
    ArcMinute(65),
    ArcSecond(66),
    MilliArcSecond(67),
    Microseconds(100),
    Milliseconds(101),
    Seconds(102),
    Minutes(103),
    Hours(104),
    Days(105),
    Weeks(106),
    Years(107),
    dB(128),
    dBm(129),
    dBW(130),
    dBuV_m(131),
    Radians(132),
    Percent(133),
    DegreeDBP(134),
    Calls_HR_KM2(135),
    Msgs_HR_KM2(136),
    Erlangs_HR_KM2(137),
    SimCalls_KM2(138),
    Erlang(140),
    Bits_Cell(141),
    KBits_KM2(142),
    MBits_KM2(143),
    Events_Sec(144),
    Kbps(145),
    Kbps_KM2_Floor(146),
    Subscribers(147),
    Subscribers_KM2(148),
    Subscribers_KM2_Floor(149),
    Erlangs_KM2(150),
    Erlangs_KM2_Floor(151),
    Mbps(152),
    Bits_S_Hz(153),
    Kbps_KM2(154),
    Kbps_MHz(155),
    Calls(156),
    /**
     * These constants take their codes from constants declared earlier, which are already built
     * when these arguments are evaluated.
     */
    Kilometres(Kilometers.value()), // Alias
    Millimetres(Millimeters.value()), // Alias
    Centimetres(Centimeters.value()), // Alias
    Metres(Meters.value()), // Alias
    Degrees(Degree.value()) // Alias
    ;

    /**
     * Assigned only in the constructor, so each constant's code stays fixed.
     */
    private int value;

    MIR_UnitCode(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }

    /**
     * A linear scan that returns the first match in declaration order, so a shared code resolves
     * to the earlier spelling: type(7) returns Meters, never Metres. type(-1) gives Undefined, and
     * an unlisted code such as 10 or 139 throws IllegalArgumentException.
     */
    public static MIR_UnitCode type(int value){
        for(MIR_UnitCode type : MIR_UnitCode.values()){
            if(type.value() == value){
                return type;
            }
        }

        throw new IllegalArgumentException("The given value doesn't match any type.");
    }
}
