/*
 * Collects shared constants: debug switches, the bit layout of the 16-bit element type word,
 * option flags for containers and stores, and byte-array names. The type word splits by mask: the
 * low nibble (systemType) holds a small length or longData, bits 4-7 (userType) a data type such
 * as doubleType, and the upper byte separate flag bits such as isAccessible and the lock pair.
 * GetST and SetST read and replace that low nibble, and ZLLE.GetEST goes through GetST.
 */
package bg.alpha.base;

import java.io.UnsupportedEncodingException;

public class ZZZDefs	{

	protected static boolean __H_TEST_STREAM_FILE__		= false;
	protected static boolean __TRANSACT_				= false;
	protected static boolean __ZZZ_CURSOR_DRAW__		= false;
	protected static boolean __ZZZ_PROGRESS				= false;
	protected static boolean __ZZZ_HASH_				= false;
	protected static boolean __SHOW_WRITE_WARNINGS__	= false;
	protected static boolean __PLAY_BEEPS__				= false;

	public static final int ZZZSYSTEMMEMORY = 30;
	public static final int BEGINWRITE = 1;
	public static final int ENDWRITE = 0;
	public static final int WRITESTATEBYTEPOSITION = 239;

	/**
	 * Largest length kept in the type nibble; 15 is taken by longData.
	 */
	public static final int MaxZSSL = 14;

	public static final int systemType = 0x000F;
	public static final int longData   = 0x000F;
	public static final int allTypes   = 0xFFF0;
	public static final int userType   = 0x00F0;
	public static final int charPtrType = 0x0010;
	public static final int doubleType = 0x0020;
	public static final int longintType = 0x0030;
	public static final int dateType = 0x0040;
	public static final int timeType = 0x0050;
	public static final int specificType = 0x00F0;

	public static final int isAccessible = 0x0100;
	public static final int isPasswordLocked = 0x0200;
	public static final int lockType = 0xC00;
	public static final int lockRead = 0x0400;
	public static final int lockWrite = 0x0800;
	public static final int lockReadWrite = 0x0C00;
	public static final int ZZZPoint = 0x1000;
	public static final int ZZZPointPosition = 0x2000;
	public static final int showChildrens = 0x4000;
	public static final int longElement = 0x8000;

	public static final short undefinedType = 0x0000;

	public static final int lockKey		= 0x8000 >> 8;	// 0x80-lockKey
	public static final int TEMPSTRLEN = 20;
	public static final int iMaxFileHandles = 100;

	public static final long ZNP = 0L;
	public static final String optimZZZFileName="ZZZ.OPT";
	public static final int fileNameLength = 120;
	public static final int S_ZPT = 8;

	public static final int ZZZSYSMEM = 0xf0;
	public static final long ZZZNULLDSQP = 0;

	public static short GetST(short T)	{
		return (short) (T & systemType);
	}

	/**
	 * Keeps T's upper 12 bits and takes the low nibble from newT: T=0x0125 with newT=0x0003 gives
	 * 0x0120 | 0x3 = 0x0123.
	 */
	public static void SetST(ZET T, ZET newT)	{
		T.SetShortValue((short)((T.GetShortValue() & allTypes) | (systemType & newT.GetShortValue())));
	}

	/**
	 * Returns a new type holding only the bits of T selected by the mask ZZZType.
	 */
	public ZET GetT(ZET ZZZType, ZET T)	{
		return new ZET((short) (ZZZType.GetShortValue() & T.GetShortValue()));
	}

	public void SetT(ZET ZZZType, ZET T, ZET newT)	{
		T = new ZET((short)((T.GetShortValue() & (~ZZZType.GetShortValue()))
				| (ZZZType.GetShortValue() & (newT.GetShortValue()))));
	}

	enum moveType	{

		toPrevious,
		toNext
	}

	/**
	 * These start out in the platform default charset; each ZZZDefs construction re-encodes them
	 * with windows-1251, and since they are static every later reader sees the new bytes.
	 */
	public static byte[] MsgDSQP = "DSQP".getBytes();
	public static byte[] MsgZZZ = "ZZZ".getBytes();
	public static byte[] SaverPtr = "ZZZТочки".getBytes();
	public static byte[] Pointers = "Pointers".getBytes();
	public static byte[] sName = "Name".getBytes();
	public static byte[] sCount = "брой".getBytes();
	public static byte[] sState = "състояние".getBytes();
	public static byte[] sPath = "път".getBytes();

	public static final int S_ZET = 2;

	/**
	 * Bit flags combined into an option mask; cZSO_DEFAULT_MEM (0x04) equals cZCO_IN_MEMORY and
	 * cZSO_DEFAULT_FILE (0x08) equals cZCO_IN_FILE, and ZZZHash66 opens its store with the memory
	 * one.
	 */
	public static final int zZCO_READ_ONLY = 0x01;
	public static final int cZCO_HAS_HASH = 0x02;
	public static final int cZCO_IN_MEMORY = 0x04;
	public static final int cZCO_IN_FILE = 0x08;

	public static final int cZCO_HAS_TRACE_LOG = 0x10;
	public static final int cZCO_HAS_TrS = 0x20;
	public static final int cZCO_DRAW_TRACE = 0x40;
	public static final int cZCO_HAS_SAVERS = 0x80;

	public static final int cZSO_DEFAULT_FILE = 0x08;
	public static final int cZSO_DEFAULT_MEM = 0x04;
	public static final int cZSO_DEFAULT = cZSO_DEFAULT_FILE;

	/**
	 * An UnsupportedEncodingException is swallowed: arrays assigned before it keep the
	 * windows-1251 bytes, the rest keep the default-charset ones.
	 */
	public ZZZDefs()	{
		try {
			MsgDSQP = "DSQP".getBytes("windows-1251");
			MsgZZZ = "ZZZ".getBytes("windows-1251");
			SaverPtr = "ZZZТочки".getBytes("windows-1251");
			Pointers = "Pointers".getBytes("windows-1251");
			sName = "Name".getBytes("windows-1251");
			sCount = "брой".getBytes("windows-1251");
			sState = "състояние".getBytes("windows-1251");
			sPath = "път".getBytes("windows-1251");
		} catch (UnsupportedEncodingException ex)	{
		}
	}
}
