/*
 * Mutable record for one file: position, size, full path, access, share and mode flags, a real
 * handle and five protection handles, each read and written through a getter and setter pair. Two
 * more long fields have no accessors and are only zeroed by Clean. Clean resets every field to
 * zero and the path to an empty string.
 */
package bg.alpha.base;

class FilePosition_C{
   private long PositionBeforeTr;
   private long SizeBeforeTr;
   private long Position;
   private long Size;
   private String path; //full path
   private int fAccess;
   private int shflag;
   private int mode;
   private int realHandle;
   private int[] iProtHandle= new int[5];

   void Clean(){
      PositionBeforeTr= 0;
      SizeBeforeTr= 0;
      Position= 0;
      Size= 0;
      path= "";
      fAccess= 0;
      shflag= 0;
      mode= 0;
      realHandle= 0;
      for(int i=0,k=iProtHandle.length; i< k; i++) iProtHandle[i]= 0;
   }

   long GetPosition(){ return Position;};
   void SetPosition(long Position){ this.Position= Position;};

   long GetSize(){ return Size;};
   void SetSize(long Size){ this.Size= Size;};

   int GetRealHandle(){ return realHandle;};
   void SetRealHandle(int realHandle){ this.realHandle= realHandle;};

   String GetPath(){ return path;};
   void SetPath(String path){ this.path= path;};

   int GetFAccess(){ return fAccess;};
   void SetFAccess(int fAccess){ this.fAccess= fAccess;};

   int GetShFlag(){ return shflag;};
   void SetShFlag(int shflag){ this.shflag= shflag;};

   int GetMode(){ return mode;};
   void SetMode(int mode){ this.mode= mode;};

   /**
    * i must be 0 to 4, the length of iProtHandle; any other index throws
    * ArrayIndexOutOfBoundsException, in the getter and the setter alike.
    */
   int GetProtHandle(int i){ return iProtHandle[i];};
   void SetProtHandle(int i,int handle){ iProtHandle[i]= handle;};
}
