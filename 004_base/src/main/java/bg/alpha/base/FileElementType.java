/*
 * Holds the fields for one file: a byte buffer with its size, a position, a length, a path and
 * three int flags; the constructor calls SetNull to clear them.
 */
package bg.alpha.base;

class FileElementType{

   boolean bWrite= false;
   byte[] FileMem= null;
   long zptFileMemSize= 0;
   long Position= 0;
   long Size= 0;
   String path;
   int fAccess= 0;
   int shflag= 0;
   int mode= 0;

   public FileElementType(){
      SetNull();
   }

   public void SetNull(){
      bWrite= false;
      FileMem= null;
      zptFileMemSize= 0;
      Position= 0;
      Size= 0;
      path= "";
      fAccess= 0;
      shflag= 0;
      mode= 0;
   }
}
