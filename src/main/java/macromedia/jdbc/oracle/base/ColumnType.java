/*
 * Defines forty-three public int constants, TYPE_0 through TYPE_42, and the value of each one
 * equals the number in its own name. The class has no methods and no instance fields, so callers
 * use it only as a shared set of named codes.
 */
package macromedia.jdbc.oracle.base;

/**
 *	Integer constants for column types.
 */

public final class ColumnType
{
	private static String footprint="$Revision$";
	/**
	 * The values run from 0 to 42 with no gaps, so one range test can check any code in use. A new
	 * constant added at the end keeps that property only if its value is 43.
	 */
	public static final int	TYPE_0	=	0;
	public static final int	TYPE_1	=	1;
	public static final int	TYPE_2	=	2;
	public static final int TYPE_3	=	3;
	public static final int TYPE_4	=	4;
	public static final int TYPE_5	=	5;
	public static final int TYPE_6	=	6;
	public static final int TYPE_7	=	7; 
	public static final int TYPE_8	=	8;
	public static final int TYPE_9	=	9;
	public static final int TYPE_10	=	10;
	public static final int TYPE_11	=	11;
	public static final int TYPE_12	=	12;
	public static final int TYPE_13	=	13;
	public static final int TYPE_14	=	14;
	public static final int TYPE_15	=	15;
	public static final int TYPE_16	= 	16;
	public static final int TYPE_17	=	17;
	public static final int TYPE_18	= 	18;
	public static final int TYPE_19	= 	19;
	public static final int TYPE_20	= 	20;
	public static final int TYPE_21	= 	21;
	public static final int TYPE_22	= 	22;
	public static final int TYPE_23	= 	23;
	public static final int TYPE_24	= 	24;
	public static final int TYPE_25	= 	25;
	public static final int TYPE_26	= 	26;
	public static final int TYPE_27	= 	27;
	public static final int TYPE_28	= 	28;
	public static final int TYPE_29	= 	29;
	public static final int TYPE_30	= 	30;
	public static final int TYPE_31	= 	31;
	public static final int TYPE_32	= 	32;
	public static final int TYPE_33	= 	33;
	public static final int TYPE_34	= 	34;
	public static final int TYPE_35	= 	35;
	public static final int TYPE_36	=	36;
	public static final int TYPE_37	=	37;
	public static final int TYPE_38	=	38;
	public static final int TYPE_39	=	39;
	public static final int TYPE_40	=	40;
	public static final int TYPE_41	=	41;
	public static final int TYPE_42	=	42;
}
