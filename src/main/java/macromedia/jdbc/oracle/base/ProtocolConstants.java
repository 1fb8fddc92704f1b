/*
 * Defines only int constants, with no behavior, arranged in numbered groups. A GROUPn_VALUEk
 * member is an enumeration value, and for every group that has a VALUE0 the value equals k. A
 * GROUPn_BITk member equals 1 << k, so flags in one group can be ORed into one int and tested with
 * a bitwise AND. Groups reuse the same numbers: GROUP1_BIT0, GROUP2_BIT0 and GROUP0_VALUE1 all
 * equal 1. A stored value only has meaning together with the group it was taken from.
 */
package macromedia.jdbc.oracle.base;

/**
 * Integer constants, grouped as enumerations and bit flags.
 */
public class ProtocolConstants {

    private static String footprint = "$Revision$";

    /**
     * Thirty-one consecutive values from 0 to 30. They are distinct codes, not flags, so they are
     * compared with == rather than combined.
     */
    public final static int GROUP0_VALUE0 = 0;
    public final static int GROUP0_VALUE1 = 1;
    public final static int GROUP0_VALUE2 = 2;
    public final static int GROUP0_VALUE3 = 3;
    public final static int GROUP0_VALUE4 = 4;
    public final static int GROUP0_VALUE5 = 5;
    public final static int GROUP0_VALUE6 = 6;
    public final static int GROUP0_VALUE7 = 7;
    public final static int GROUP0_VALUE8 = 8;
    public final static int GROUP0_VALUE9 = 9;
    public final static int GROUP0_VALUE10 = 10;
    public final static int GROUP0_VALUE11 = 11;
    public final static int GROUP0_VALUE12 = 12;
    public final static int GROUP0_VALUE13 = 13;
    public final static int GROUP0_VALUE14 = 14;
    public final static int GROUP0_VALUE15 = 15;
    public final static int GROUP0_VALUE16 = 16;
    public final static int GROUP0_VALUE17 = 17;
    public final static int GROUP0_VALUE18 = 18;
    public final static int GROUP0_VALUE19 = 19;
    public final static int GROUP0_VALUE20 = 20;
    public final static int GROUP0_VALUE21 = 21;
    public final static int GROUP0_VALUE22 = 22;
    public final static int GROUP0_VALUE23 = 23;
    public final static int GROUP0_VALUE24 = 24;
    public final static int GROUP0_VALUE25 = 25;
    public final static int GROUP0_VALUE26 = 26;
    public final static int GROUP0_VALUE27 = 27;
    public final static int GROUP0_VALUE28 = 28;
    public final static int GROUP0_VALUE29 = 29;
    public final static int GROUP0_VALUE30 = 30;

    /**
     * Three flags; setting all of them gives 1 | 2 | 4 = 7.
     */
    public final static int GROUP1_BIT0 = 0x0001;
    public final static int GROUP1_BIT1 = 0x0002;
    public final static int GROUP1_BIT2 = 0x0004;

    /**
     * Four flags; all set gives 0x000F.
     */
    public final static int GROUP2_BIT0 = 0x0001;
    public final static int GROUP2_BIT1 = 0x0002;
    public final static int GROUP2_BIT2 = 0x0004;
    public final static int GROUP2_BIT3 = 0x0008;

    /**
     * Same four values as the group above, but they belong to a separate group.
     */
    public final static int GROUP3_BIT0 = 0x0001;
    public final static int GROUP3_BIT1 = 0x0002;
    public final static int GROUP3_BIT2 = 0x0004;
    public final static int GROUP3_BIT3 = 0x0008;

    /**
     * Three flags whose combined value is 7.
     */
    public final static int GROUP4_BIT0 = 0x0001;
    public final static int GROUP4_BIT1 = 0x0002;
    public final static int GROUP4_BIT2 = 0x0004;

    public final static int GROUP5_BIT0 = 0x0001;
    public final static int GROUP5_BIT1 = 0x0002;
    public final static int GROUP5_BIT2 = 0x0004;

    public final static int GROUP6_BIT0 = 0x0001;
    public final static int GROUP6_BIT1 = 0x0002;
    public final static int GROUP6_BIT2 = 0x0004;

    /**
     * Fourteen flags, bits 0 through 13; all set gives 0x3FFF.
     */
    public final static int GROUP7_BIT0 = 0x0001;
    public final static int GROUP7_BIT1 = 0x0002;
    public final static int GROUP7_BIT2 = 0x0004;
    public final static int GROUP7_BIT3 = 0x0008;
    public final static int GROUP7_BIT4 = 0x0010;
    public final static int GROUP7_BIT5 = 0x0020;
    public final static int GROUP7_BIT6 = 0x0040;
    public final static int GROUP7_BIT7 = 0x0080;
    public final static int GROUP7_BIT8 = 0x0100;
    public final static int GROUP7_BIT9 = 0x0200;
    public final static int GROUP7_BIT10 = 0x0400;
    public final static int GROUP7_BIT11 = 0x0800;
    public final static int GROUP7_BIT12 = 0x1000;
    public final static int GROUP7_BIT13 = 0x2000;

    /**
     * These are written as two-digit hex but equal 1, 2 and 4, like the other three-flag groups.
     */
    public final static int GROUP8_BIT0 = 0x01;
    public final static int GROUP8_BIT1 = 0x02;
    public final static int GROUP8_BIT2 = 0x04;

    /**
     * Plain values 0, 1 and 2. VALUE0 is zero, so it cannot be detected with a bitwise test and
     * must be compared directly.
     */
    public final static int GROUP9_VALUE0 = 0x00;
    public final static int GROUP9_VALUE1 = 0x01;
    public final static int GROUP9_VALUE2 = 0x02;

    /**
     * Thirteen flags, bits 0 through 12; together they give 0x1FFF.
     */
    public final static int GROUP10_BIT0 = 0x0001;
    public final static int GROUP10_BIT1 = 0x0002;
    public final static int GROUP10_BIT2 = 0x0004;
    public final static int GROUP10_BIT3 = 0x0008;
    public final static int GROUP10_BIT4 = 0x0010;
    public final static int GROUP10_BIT5 = 0x0020;
    public final static int GROUP10_BIT6 = 0x0040;
    public final static int GROUP10_BIT7 = 0x0080;
    public final static int GROUP10_BIT8 = 0x0100;
    public final static int GROUP10_BIT9 = 0x0200;
    public final static int GROUP10_BIT10 = 0x0400;
    public final static int GROUP10_BIT11 = 0x0800;
    public final static int GROUP10_BIT12 = 0x1000;

    /**
     * Fifteen flags, bits 0 through 14, with BIT14 declared before BIT13. Declaration order does
     * not change the values; all set gives 0x7FFF.
     */
    public static final int GROUP11_BIT0  = 0x0001;
    public static final int GROUP11_BIT1  = 0x0002;
    public static final int GROUP11_BIT2  = 0x0004;
    public static final int GROUP11_BIT3  = 0x0008;
    public static final int GROUP11_BIT4  = 0x0010;
    public static final int GROUP11_BIT5  = 0x0020;
    public static final int GROUP11_BIT6  = 0x0040;
    public static final int GROUP11_BIT7  = 0x0080;
    public static final int GROUP11_BIT8  = 0x0100;
    public static final int GROUP11_BIT9  = 0x0200;
    public static final int GROUP11_BIT10 = 0x0400;
    public static final int GROUP11_BIT11 = 0x0800;
    public static final int GROUP11_BIT12 = 0x1000;
    public static final int GROUP11_BIT14 = 0x4000;
    public static final int GROUP11_BIT13 = 0x2000;

    /**
     * Fourteen flags, bits 0 through 13, combining to 0x3FFF.
     */
    public final static int GROUP12_BIT0 = 0x0001;
    public final static int GROUP12_BIT1 = 0x0002;
    public final static int GROUP12_BIT2 = 0x0004;
    public final static int GROUP12_BIT3 = 0x0008;
    public final static int GROUP12_BIT4 = 0x0010;
    public final static int GROUP12_BIT5 = 0x0020;
    public final static int GROUP12_BIT6 = 0x0040;
    public final static int GROUP12_BIT7 = 0x0080;
    public final static int GROUP12_BIT8 = 0x0100;
    public final static int GROUP12_BIT9 = 0x0200;
    public final static int GROUP12_BIT10 = 0x0400;
    public final static int GROUP12_BIT11 = 0x0800;
    public final static int GROUP12_BIT12 = 0x1000;
    public final static int GROUP12_BIT13 = 0x2000;

    /**
     * Ten flags, bits 0 through 9, combining to 0x03FF.
     */
    public final static int GROUP13_BIT0 = 0x0001;
    public final static int GROUP13_BIT1 = 0x0002;
    public final static int GROUP13_BIT2 = 0x0004;
    public final static int GROUP13_BIT3 = 0x0008;
    public final static int GROUP13_BIT4 = 0x0010;
    public final static int GROUP13_BIT5 = 0x0020;
    public final static int GROUP13_BIT6 = 0x0040;
    public final static int GROUP13_BIT7 = 0x0080;
    public final static int GROUP13_BIT8 = 0x0100;
    public final static int GROUP13_BIT9 = 0x0200;

    public final static int GROUP14_BIT0 = 0x0001;
    public final static int GROUP14_BIT1 = 0x0002;
    public final static int GROUP14_BIT2 = 0x0004;
    public final static int GROUP14_BIT3 = 0x0008;

    public final static int GROUP15_BIT0 = 0x0001;
    public final static int GROUP15_BIT1 = 0x0002;
    public final static int GROUP15_BIT2 = 0x0004;
    public final static int GROUP15_BIT3 = 0x0008;

    /**
     * Bits 4 and 5 (0x10 and 0x20) have no constant in this group. The upper members reach
     * 0x80000, which is bit 19 and still well within int range.
     */
    public final static int GROUP16_BIT0 = 0x0001;
    public final static int GROUP16_BIT1 = 0x0002;
    public final static int GROUP16_BIT2 = 0x0004;
    public final static int GROUP16_BIT3 = 0x0008;
    public final static int GROUP16_BIT6 = 0x0040;
    public final static int GROUP16_BIT7 = 0x0080;
    public final static int GROUP16_BIT8 = 0x0100;
    public final static int GROUP16_BIT9 = 0x0200;
    public final static int GROUP16_BIT10 = 0x0400;
    public final static int GROUP16_BIT11 = 0x0800;
    public final static int GROUP16_BIT12 = 0x1000;
    public final static int GROUP16_BIT13 = 0x2000;
    public final static int GROUP16_BIT14 = 0x4000;
    public final static int GROUP16_BIT15 = 0x8000;
    public final static int GROUP16_BIT16 = 0x10000;
    public final static int GROUP16_BIT17 = 0x20000;
    public final static int GROUP16_BIT18 = 0x40000;
    public final static int GROUP16_BIT19 = 0x80000;

    /**
     * Seventeen flags, bits 0 through 16. BIT16 is 0x10000, the first value past 16 bits.
     */
    public final static int GROUP17_BIT0 = 0x0001;
    public final static int GROUP17_BIT1 = 0x0002;
    public final static int GROUP17_BIT2 = 0x0004;
    public final static int GROUP17_BIT3 = 0x0008;
    public final static int GROUP17_BIT4 = 0x0010;
    public final static int GROUP17_BIT5 = 0x0020;
    public final static int GROUP17_BIT6 = 0x0040;
    public final static int GROUP17_BIT7 = 0x0080;
    public final static int GROUP17_BIT8 = 0x0100;
    public final static int GROUP17_BIT9 = 0x0200;
    public final static int GROUP17_BIT10 = 0x0400;
    /**
     * The mask declared next equals 0x080 + 0x100 + 0x200 + 0x400 + 0x800 = 0xF80. (value & mask)
     * != 0 is true if any of BIT7 through BIT11 is set.
     */
    public final static int GROUP17_BIT11 = 0x0800;
    // combination of bits 7 to 11
    public final static int GROUP17_MASK_BITS7_TO_11 = 0x0F80;
    public final static int GROUP17_BIT12 = 0x1000;
    public final static int GROUP17_BIT13 = 0x2000;
    public final static int GROUP17_BIT14 = 0x4000;
    public final static int GROUP17_BIT15 = 0x8000;
    public final static int GROUP17_BIT16 = 0x10000;

    /**
     * Six flags, bits 0 through 5; all set gives 0x3F.
     */
    public final static int GROUP18_BIT0 = 0x0001;
    public final static int GROUP18_BIT1 = 0x0002;
    public final static int GROUP18_BIT2 = 0x0004;
    public final static int GROUP18_BIT3 = 0x0008;
    public final static int GROUP18_BIT4 = 0x0010;
    public final static int GROUP18_BIT5 = 0x0020;

    /**
     * Values start at 1, so 0 is not a member of this group.
     */
    public final static int GROUP19_VALUE1 = 1;
    public final static int GROUP19_VALUE2 = 2;
    public final static int GROUP19_VALUE3 = 3;

    /**
     * Two values, 1 and 2, with no zero member.
     */
    public final static int GROUP20_VALUE1 = 1;
    public final static int GROUP20_VALUE2 = 2;
}
