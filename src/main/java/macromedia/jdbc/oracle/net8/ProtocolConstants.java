/*
 * Collects the protocol layer's numeric codes as public constants: message types, packet flags,
 * codes, options, levels and a few byte sequences. The int and byte fields are compile-time
 * constants, so their values are copied into every class that uses them, and a change takes effect
 * only after those classes are recompiled. The arrays are single shared objects read at run time.
 */
package macromedia.jdbc.oracle.net8;

/**
 * This class defines SQL*Net constants.
 */
public class ProtocolConstants {
	static private String footprint = "$Revision$";

	/**
	 * SQL*Net message types.
	 */
	public final static int MSG_TYPE_1 = 1;
	public final static int MSG_TYPE_2 = 2;
	public final static int MSG_TYPE_3 = 3;
	public final static int MSG_TYPE_4 = 4;
	public final static int MSG_TYPE_5 = 5;
	public final static int MSG_TYPE_6 = 6;
	public final static int MSG_TYPE_7 = 7;
	public final static int MSG_TYPE_9 = 9;
	public final static int MSG_TYPE_11 = 11;
	/**
	 * The names carry their values; MSG_TYPE_12 is 12, the packet type that
	 * ExtendedReader.nextPacket turns into an error.
	 */
	public final static int MSG_TYPE_12 = 12;
	public final static int MSG_TYPE_13 = 13;
	public final static int MSG_TYPE_14 = 14;

	public final static int MSG_TYPE_19 = 19;

	// For flags used in work with tns packets
	public final static int NO_VALUE = -1;
	/**
	 * Every FLAG value is positive, so NO_VALUE (-1) never equals one of them.
	 */
	public final static int FLAG_1 = 1;
	public final static int FLAG_2 = 2;
	public final static int FLAG_3 = 3;
	public final static int FLAG_4 = 4;
	public final static int FLAG_6 = 6;
	public final static int FLAG_7 = 7;
	public final static int FLAG_8 = 8;
	public final static int FLAG_9 = 9;
	public final static int FLAG_11 = 11;
	public final static int FLAG_12 = 12;
	public final static int FLAG_13 = 13;
	public final static int FLAG_14 = 14;
	public final static int FLAG_16 = 16;
	public final static int FLAG_17 = 17;
	public final static int FLAG_19 = 19;
	public final static int FLAG_21 = 21;
	public final static int FLAG_23 = 23;
	public final static int FLAG_27 = 27;
    
	public final static int FLAG_15 = 15;

	public final static int CODE_222 = 222;
	public final static int CODE_82 = 82;
	public final static int CODE_81 = 81;
	public final static int CODE_58 = 58;

	/**
	 * OPT_2A and OPT_2B are both 2; several OPT and CODE constants repeat a value under a letter
	 * suffix, so compare them by value, not by name.
	 */
	public final static int OPT_2A = 2;
	public final static int OPT_5 = 5;
	public final static int OPT_8 = 8;
	public final static int OPT_9 = 9;
	public final static int OPT_12 = 12;
	public final static int OPT_13 = 13;
	public final static int OPT_14 = 14;
	public final static int OPT_15 = 15;

	public final static int CODE_20 = 20;
	public final static int CODE_59 = 59;
	public final static int CODE_71 = 71;
	public final static int CODE_94 = 94;
	public final static int CODE_98 = 98;
	public final static int CODE_96 = 96;
	public final static int CODE_118 = 118;
	public final static int CODE_115 = 115;
	public final static int CODE_103 = 103;
	public final static int CODE_105 = 105;
	public final static int CODE_104 = 104;
	public final static int CODE_67 = 67;
	public final static int CODE_107 = 107;
	public final static int CODE_120 = 120;
	public final static int CODE_128 = 128;
	public final static int CODE_129 = 129;

	public final static int CODE_130 = 130;

	public final static int CODE_147 = 147;

	/**
	 * Byte constants with and without the B suffix hold equal values: BYTE_FLAG_1 and BYTE_FLAG_1B
	 * are both 0x01, and BYTE_FLAG_2 and BYTE_FLAG_2B are both 0x02.
	 */
	public final static byte BYTE_FLAG_1 = 0x01;
	public final static byte BYTE_FLAG_1B = 0x01;
	public final static byte BYTE_FLAG_2 = 0x02;
	public final static byte BYTE_FLAG_2B = 0x02;
	public final static byte BYTE_FLAG_3 = 0x03;
	public final static byte BYTE_FLAG_5 = 0x05;

	public final static int CODE_999 = 999;

	/**
	 * CODE_96B equals CODE_96, and CODE_104B below equals CODE_104.
	 */
	public final static int CODE_96B = 96;
	public final static int OPT_1 = 1;
	public final static int OPT_8B = 8;
	public final static int OPT_2B = 2;
	public final static int OPT_6 = 6;
	/**
	 * The hex literals are plain ints: 0x0b is 11, the same as OPT_11B, OPT_11C and OPT_11D; 0x17
	 * is 23, 0x18 is 24, and 0xd0 is 208.
	 */
	public final static int OPT_11 = 0x0b;
	public final static int OPT_23 = 0x17;
	public final static int OPT_24 = 0x18;
	public final static int CODE_104B = 104;
	public final static int CODE_208 = 0xd0;
	public final static int CODE_102 = 102;
	public final static int OPT_12B = 12;
	public final static int CODE_113 = 113;
	public final static int CODE_112 = 112;
	public final static int CODE_114 = 114;
	public final static int CODE_109 = 109;
	public final static int CODE_111 = 111;
	public final static int CODE_180 = 180;
	public final static int CODE_181 = 181;
	public final static int CODE_182 = 182;
	public final static int CODE_183 = 183;
	public final static int CODE_231 = 231;
	public final static int CODE_100 = 100; 
	public final static int CODE_101 = 101;
	public final static int CODE_2007 = 2007;
	public final static int CODE_998 = 998;
	public final static int OPT_22 = 22;

	public final static int OPT_4 = 4;
	public final static int OPT_8C = 8;

	public final static int OPT_11B = 11;
	public final static int OPT_5B = 5;

	public final static int OPT_18 = 18;
	public final static int OPT_7 = 7;
	public final static int OPT_11C = 11;
	public final static int OPT_13B = 13;
	public final static int OPT_11D = 11;
	public final static int OPT_8D = 8;
	public final static int OPT_0 = 0;
	public final static int OPT_1B = 1;
	public final static int OPT_3 = 3;
	public final static int OPT_4B = 4;
	public final static int OPT_5C = 5;
	public final static int OPT_6B = 6;

	public final static byte[] SEQ_A = { 3, 5, 6, 4, 1 };
	public final static byte[] SEQ_B = { 5, 6, 4 };

	/**
	 * The LEVEL values run from 0 to 17 with gaps, and every entry of SEQ_C and SEQ_D is one of
	 * them.
	 */
	public final static int LEVEL_0 = 0;
	public final static int LEVEL_1 = 1;
	public final static int LEVEL_2 = 2;
	public final static int LEVEL_3 = 3;
	public final static int LEVEL_6 = 6;
	public final static int LEVEL_7 = 7;
	public final static int LEVEL_8 = 8; 
	public final static int LEVEL_9 = 9;
	public final static int LEVEL_10 = 10;
	public final static int LEVEL_11 = 11; 
	public final static int LEVEL_12 = 12; 
	public final static int LEVEL_15 = 15; 
	public final static int LEVEL_16 = 16;
	public final static int LEVEL_17 = 17; 

	public final static byte[] SEQ_C = { 17, 6, 16, 12, 15, 10, 11, 8, 2, 1 };
	/**
	 * SEQ_D holds 12, 15, 11 and 2, which appear in SEQ_C in the same relative order, just as
	 * SEQ_B is the middle three entries of SEQ_A.
	 */
	public final static byte[] SEQ_D = { 12, 15, 11, 2 };
}
