/*
 * Groups four long position fields, each starting at 0.
 */
package bg.alpha.base;

class ZZZSTATE	{

	long ZZZFilePos;
	long ZCPtr;
	long ZZZPreviousSetPtr;
	long ZZZNextSetPtr;

	public ZZZSTATE()	{
		ZZZFilePos = 0;
		ZCPtr = 0;
		ZZZPreviousSetPtr = 0;
		ZZZNextSetPtr = 0;
	}
}
