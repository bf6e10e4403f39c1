package bg.alpha.base;

/**
 * Element and tree operations over the ZZZ structure. Most methods move the current position; the
 * query helpers save it with GetZZZState and restore it before returning.
 */
class ZC66 extends ZCTrace {

	boolean changeElement(byte[] E, int off, long L) throws ZZZException
	{
		// Copies L bytes from offset off into a fresh array so the two-argument overload gets data
		// that starts at index zero.
		byte[]E1=new byte[(int)L];
		System.arraycopy(E, off, E1, 0, (int)L);
		return changeElement(E1,L);
		}
	
	/**
	 *  Промени данна на елемента
	 * @param	E указател до буфер за данна
	 * @param	L дължина на данна
	 * 
	 * При грешка връща false
	 * При невъзможност връща false  
	 */
	boolean changeElement(byte []E, long L) throws ZZZException
	{
		 // A set sign bit (mask -32768) on the current element's type makes it unchangeable, so
		 // nothing is written.
		 if(ZZZ.GetET((short)-32768)==-32768)return false;
		 if(null==E||0==L)return false;
	  // When the element is the start of its sequence, or the sequence link is empty, no neighbour
	  // points at it and a plain remove and add is enough.
	  if(ZZZ.IsNxSEQ(0L)||ZZZ.IsNxSEQ(GetZCPtr()))
	  { 
		  removeElement();
		  addElement(E, L, (short)0);
		}else
		{
		 	// Saves the current pointer and the next-sibling link before the element is re-added
		 	// at a different position.
		 	long l=GetZCPtr();
		 	long nxs=ZZZ.GetNxS();
			// Changing to data that another element already holds would create a duplicate; the
			// position is restored and the change is refused.
			if(moveToElement(E, L))
			{// вече има елемент с такава данна
			 ZZZSetPtr(l);
			 return false;
			}
			
			ZZZSetPtr(l);
			// Makes the removed element point at itself so that removeElement unlinks only this
			// element.
			ZZZ.SetNxS(l);
			removeElement();
			addElement(E, L,(short)0);
			// The old link is put back only when it was a real pointer to a different element, so
			// the element never links to itself.
			if(nxs!=0L&&nxs!=l)
			{
				ZZZ.SetNxS(nxs);
				ZZZPutPtr(GetZCPtr());
				// When the element was written at a new address, the children of the saved sibling
				// get their superset pointer updated to the new address.
				if(l!=GetZCPtr())
				{
					l=GetZCPtr();
					ZZZSetPtr(nxs);
					changeSuperSetPtr(l);
					ZZZSetPtr(l);
				} 
				}    	
		}    	
	  return true;
	}
	
	/**
	 *  Определя дали файлът е ZZZ файл
	 * @return	false - при невъзможност или грешка
	 */
	boolean isZZZFile()throws ZZZException
	{
	  boolean retValue = true;		
	  // The element table starts at file offset 240; offset 239 holds the one-byte state that
	  // writeState writes and readState reads.
	  SetZCPtr(240L);
	  ZCSetPtr(GetZCPtr(), ZZZ.b, 66L, 0L, 66L);
	  			
	  if(!moveToFirstElement()) 
	    retValue = false;
	       	      	
	  if (!addElement(ZZZDefs.MsgDSQP, ZZZDefs.MsgDSQP.length, (short)16))
	    retValue = false;
	           			   
	  if (!moveToSubSet())
	    retValue = false;
	          			  
	  // The stored value is an 8-byte long, so L is 8 both when reading it and when writing it
	  // back.
	  long L=8,ZZZDSQP = 0L;
	  byte []data=ZMem._LongToByteArray(ZZZDSQP);      	
	  getElement(data,L);      	  	    	  
	  ZZZDSQP=ZMem._ByteArrayToLong(data, 0);
	  SetZDSQP(ZZZDSQP);      	   	
	  			
	  // In a writable file the stored value is reset to zero after it is read, so the next open
	  // starts from zero.
	  if(!IsItReadOnly())
	  {
	  	removeElement();
	  	addElement(ZMem._LongToByteArray(0L), L, (short)48);
	  }            	  
	      	  
	  // A non-zero state byte means the last ZZZFileInit did not finish, so the value read is
	  // discarded.
	  if(readState() != 0) 
	    ZZZDSQP = 0L;
	     				
	  if (!moveToSuperSet())
	    retValue = false;
	     				
	  // Records the main set pointer that later operations use as their root.
	  if (moveToElement(ZZZDefs.MsgZZZ, ZZZDefs.MsgZZZ.length))
	    mainSetPtr = GetZCPtr();
	  else
	    retValue = false;
	     	  
	  if(!moveToSubSet()) 
	  	retValue = false;

	   return retValue;
	 	 
	}
	
	void writeState(byte State)throws ZZZException 
	{ 
	   	byte []setState=new byte[1];
	   	setState[0]=State;      	
	    GetIOProt().lseek(GetZFH(), 239L, 0,"");		    	
	 	GetIOProt().write(GetZFH(), setState,0,1, "8.");
	}     
	 
	 boolean ZZZFileInit() throws ZZZException
	 {
		boolean bRet = true;
		  long L = 0;
		  L = ZZZDefs.MsgDSQP.length;
		      	 
		  if (!addElement(ZZZDefs.MsgDSQP, L, (short)16))
		    bRet = false;
		  			  
		  long NxP = ZZZ.GetNx();
		  if (!moveToSubSet())
		    bRet = false;
		  
		  // State 1 marks the initialisation as in progress; it goes back to 0 only after the
		  // counter element is written. If a step in between fails, isZZZFile sees the non-zero
		  // state.
		  writeState((byte)1);
		  
		  removeElement();
		  
		  long ZZZDSQP = 0L;
		  if(!addElement(ZMem._LongToByteArray(ZZZDSQP), 8L, (short)48))
			  bRet = false;
		  
		  SetZDSQP(ZZZDSQP);
		  			  
		  writeState((byte)0); 
			  
		  NxP = ZZZ.GetNx();
		  if (!moveToSuperSet())
		    bRet = false;
		  
		  NxP = ZZZ.GetNx();
		  L = ZZZDefs.MsgZZZ.length;
		  if (addElement(ZZZDefs.MsgZZZ, L, (short)16))
		    mainSetPtr = GetZCPtr();
		  else
		    bRet = false;
		 			  
		  if (!moveToSubSet())
		    bRet = false;
		  
		  return bRet;
	}
	 
	 /**
	  *  Връща нивото на текущия елемент
	  * @return	число - ниво на елемента. При невъзможност връща нула
	  */
	 long GetElementLevel()throws ZZZException 
	 {	    
		long Result = 0;
	    ZZZSTATE zs = new ZZZSTATE(); 
	    GetZZZState(zs);
	    // Counts how many superset steps it takes to reach the top level. A top-level element
	    // returns 0.
	    while (ZZZ.GetPrS() != 0L )
	    {
	      moveToSuperSet();
	      Result++; 
	    }
	    RestoreZZZState(zs);
	    return Result;
	 }

	 /**
	  *  Определя дали елемента има наследници
	  * @return	false - при невъзможност или грешка
	  */
	 boolean HasChildren()throws ZZZException 
	 {		    
	 	boolean bResult = false;
	    ZZZSTATE zs = new ZZZSTATE(); 
	    GetZZZState(zs);
	    if (moveToSubSet()) 
	    {
	      if (moveToFirstElement())
	          bResult = true;
	    }
	    RestoreZZZState(zs);         
	    return bResult;
	 }
	 
	 
	/**
	 * Дали наследниците на текущия елемент се показват
	 * @return true - ако флагът за показване на наследниците е вдигнат
	 */
	boolean GetShowChildrens(){
	    // Bit 14 (mask 16384) of the element type is the flag that shows children.
	    return ZZZ.GetET((short)16384)==16384;
	 }	

	
	/**
	 *  Задава флага за показване на наследниците
	 * @param	bShowChildrens да/не да покаже в списъка наследниците
	 * @return предишната стойност на флага
	 */
	boolean SetShowChildrens(boolean bShowChildrens)throws ZZZException 
	{	    
	    boolean bResult = GetShowChildrens();
	    if (bShowChildrens) 
	    	ZZZ.SetET((short)16384, (short)16384);
	    else 
	    	ZZZ.SetET((short)16384, (short)0);
	    // Writes the 66-byte element header back so the changed flag is stored in the file.
	    ZCPutPtr(GetZCPtr(), ZZZ.b, 0, 66L, 0L, 66L,"12.1. ZZZPutPtr");
	    return bResult;
	}
	 
	
	boolean NotAlone()throws ZZZException 
	{		    
	  boolean bResult = false;
      ZZZSTATE zs = new ZZZSTATE();
      GetZZZState(zs);

      if (moveToNextElement() || moveToPreviousElement()) 
          bResult = true;
	     	     
	  RestoreZZZState(zs);
	  return bResult;
	}

	boolean IsFirst()throws ZZZException 
	{		    
	  boolean bResult = false;
	  ZZZSTATE zs = new ZZZSTATE();
	  GetZZZState(zs);

	  if (!moveToPreviousElement()) 
	    bResult = true;
	     	     
	  RestoreZZZState(zs);
	  return bResult;
	}

	boolean IsLast()throws ZZZException 
	{		    
	  boolean bResult = false;
	  ZZZSTATE zs = new ZZZSTATE();
      GetZZZState(zs);

      if (!moveToNextElement()) 
          bResult = true;
	     	     
	  RestoreZZZState(zs);
	  return bResult;
	}

	boolean GetPathToFirstVisible(byte[] Path)throws ZZZException 
	{	    
	    boolean bResult = false;
	      // Path is filled in place with the stored path. The reallocated buffer is local, so the
	      // caller does not see the element data read into it.
	      ZDividerPathToPath("ZZZ\\изчертаване\\първи\\път\\".getBytes(), "\\".getBytes(), Path);
	      
	      if (ZMoveToElementByPath(Path, Path.length)) 
	      {
	        long Len = getZZZElementLength();
	        Path = ZMem.zrealloc(Path,(int)Len + 1);
	        getElement(Path, Len);
	      }
	 	return bResult;
	}

	boolean GetPathToLastVisible(byte[] Path)throws ZZZException 
	{	    
	    boolean bResult = false;
	    // Same as the method above, but for the last visible path and with no trailing byte.
	    ZDividerPathToPath("\\изчертаване\\последен\\път\\".getBytes(),"\\".getBytes(), Path);
	      
	      if (ZMoveToElementByPath(Path, Path.length)) 
	      {
	        long Len = getZZZElementLength();
	        Path = ZMem.zrealloc(Path,(int)Len);
	        getElement(Path, Len);
	      }
	  return bResult;
	 }

	 /**
	  *  Рекурсивно копира наследниците на PathToSrc под PathToDest
	  * @param	PathToDest пълния път на новия елемент
	  * @param	PathToSrc пълния път на копирания елемент
	  * @return false - при невъзможност или грешка
	  */
	 boolean CopyElementRecursion(byte[] PathToDest, byte[] PathToSrc) throws ZZZException 
	 {		
		boolean bResult = false;
		byte[] Dest = null, Src = null, DestE = null;
		byte[] DivDest = null, DivSrc = null;
		byte[] sSource = null;
	    if (ZMoveToElementByPath(PathToDest, ZMem.zmsize(PathToDest))) 
	    {
	      ZPathToDividerPath(DivDest,"\\".getBytes(), PathToDest);	        	
	      moveToSubSet();
	      Dest = ZMakePathToElement(true);
	      ZPathToDividerPath(DivDest,"\\".getBytes(), Dest);

	      if (ZMoveToElementByPath(PathToSrc, ZMem.zmsize(PathToSrc))) 
	      {
	        ZPathToDividerPath(DivSrc,"\\".getBytes(), PathToSrc);

	        moveToSubSet();
	        if (moveToFirstElement()) 
	        {
	          bResult = true;
	          do 
	          {
	            Src = ZMakePathToElement(true);
	            ZPathToDividerPath(DivSrc,"\\".getBytes(), Src);
	            long zptLen=getZZZElementLength();
	            // Mask -16 keeps the type bits and drops the low four bits, so the copy gets the
	            // same type as the source.
	            short zetType=ZZZ.GetET((short)-16);
	            sSource = ZMem.zmalloc((int)zptLen);
	            zptLen=getElement(sSource,zptLen);
	            // The source position is lost while the copy is added, so the code moves back to
	            // Dest first and to Src after recursing.
	            ZMoveToElementByPath(Dest, ZMem.zmsize(Dest));
	            addElement(sSource,zptLen,zetType);
	            ZMem.zfree(sSource);
	            DestE = ZMakePathToElement(true);
	            ZPathToDividerPath(DivDest,"\\".getBytes(), DestE);

	            // Depth-first recursion: every copied child gets its own subtree copied before the
	            // next sibling.
	            CopyElementRecursion(DestE, Src);	              
	            ZMoveToElementByPath(Src, ZMem.zmsize(Src));
	          } while (moveToNextElement());
	        }
	      }
	    }
	    ZMem.zfree(Dest);
	    ZMem.zfree(Src);
	    ZMem.zfree(DestE);
	    ZMem.zfree(DivDest);
	    ZMem.zfree(DivSrc);
	     
	    return bResult;
	}

	/**
	 *  Прави копие на елемента
	 * @param	PathToDest пълния път на новия елемент
	 * @param	PathToSrc пълния път на копирания елемент
	 * @return false - при невъзможност или грешка
	 */
	 boolean CopyElement(byte[] PathToDest, byte[] PathToSrc)throws ZZZException 
	 {
	    boolean bResult = false;
	    if(isOpened&&ZMoveToElementByPath(PathToSrc,ZMem.zmsize(PathToSrc)))
	    {
	    	byte[] Src=null;
		    long Len=getZZZElementLength();
		    short Type=ZZZ.GetET((short)-16);
		    Src=ZMem.zmalloc((int)Len);
		    Len=getElement(Src,Len);
		    if(ZMoveToElementByPath(PathToDest,ZMem.zmsize(PathToDest)))
		    {
		    	moveToSubSet();
		    	addElement(Src,Len,Type);
		    	
		    	byte[] Dest = null;
			    Dest = ZMakePathToElement(true);
			    bResult = CopyElementRecursion(Dest,PathToSrc);
			    ZMem.zfree(Dest);
			    Dest=null;
		    }
		    ZMem.zfree(Src);
		    Src=null;
	    }
	     
	    return bResult;
	  }

	 /**
	  *  Премества елемента
	  * @param	PathToDest пълния път на новия елемент
	  * @param	PathToSrc пълния път на местения елемент
	  * @return false - при невъзможност или грешка
	  */
	 boolean MoveElement(byte[] PathToDest, byte[] PathToSrc)
	 			throws ZZZException
	 {
	    boolean bResult = false;
	    byte[]	E=null;
	    long len;
	   
	    if(ZMoveToElementByPath(PathToSrc,ZMem.zmsize(PathToSrc)))
	    {
	    	len=getZZZElementLength();
	    	short zetType=ZZZ.GetET((short)-16);
	    	long ESrcPtr=GetZCPtr();
	    	E=ZMem.zmalloc((int)len);
	    	len=getElement(E,len);
	    	if(len>0&&ZMoveToElementByPath(PathToDest,ZMem.zmsize(PathToDest)))
	    	{
	    		moveToSubSet();
	    		if (moveToElement(E, len)) 
	            {
	    			// Moving an element under the parent it already has would delete it, so
	    			// nothing is done.
	    			if(ESrcPtr==GetZCPtr())
	    			{
	    				ZMem.zfree(E);
	    				return bResult;
	    			}
	              	// An element with the same data already under the destination is replaced.
	              	removeElement();
	            }
	    		
	    		if(ZMoveToElementByPath(PathToSrc, ZMem.zmsize(PathToSrc))
	    				&&ZMoveToElementByPath(PathToDest, ZMem.zmsize(PathToDest)))
	    		{
	    			moveToSubSet();
	    			addElement(E, len,zetType);
	    			long EDestPtr=GetZCPtr();
	    			
	    			ZMoveToElementByPath(PathToSrc, ZMem.zmsize(PathToSrc));
	    			if(moveToSubSet()&&moveToFirstElement())
	    			{
	    				long FirstSubEPtr=GetZCPtr();
	    				// Relinks the source's children to the new element instead of copying
	    				// them, so subtrees keep their addresses.
	    				changeSuperSetPtr(EDestPtr);
	    				if(ZMoveToElementByPath(PathToDest, ZMem.zmsize(PathToDest)))
	    				{
	    					moveToSubSet();
	    					moveToElement(E, len);
	    					ZZZ.SetNxS(FirstSubEPtr);
	    					ZCPutPtr(EDestPtr, ZZZ.b, 0, 66L, 0L, 66L,"12.2. ZZZPutPtr");
	    				}
	    			}
	    			
	    			ZMoveToElementByPath(PathToSrc, ZMem.zmsize(PathToSrc)); 
	    			// Cuts the source off from its children by making it point to itself before
	    			// removing it. The method still returns false even after a successful move.
	    			ZZZ.SetNxS(ESrcPtr);
	    			ZCPutPtr(ESrcPtr, ZZZ.b, 0, 66L, 0L, 66L,"12.3. ZZZPutPtr");
	    			removeElement();	    			
	    		}
	    	}	    	
	    }
	    	    	    
	    ZMem.zfree(E);
	    return bResult;
	 }

	 /**
	  * Премества се към предишния видим елемент. Ако предишният елемент
	  * показва наследниците си, слиза до последния му видим наследник;
	  * ако няма предишен елемент, се премества към елемента-суперсет.
	  * @return указателя към новия текущ елемент. 
	  * При невъзможност връща нула
	  */
	 long MoveToPreviousVisibleElement() throws ZZZException
	 {		
	    long Result = 0L;
	    if (moveToPreviousElement()) 
	    {
	    	// Goes down to the deepest last visible descendant of the previous element. An empty
	    	// subset stops the walk at its owner.
	    	while(GetShowChildrens())
	    	{
	    		moveToSubSet();
	    		if(!moveToLastElement())
	    		{
	    			moveToSuperSet();
	    			break;
	    		}	    			
	    	}
	      Result = GetZCPtr();
	    } else if (ZZZ.GetPrS() != 0L)
	    {
           moveToSuperSet();    
	       Result = GetZCPtr();
	    }
	    return Result;
	 }

	 /**
	  * Премества се към следващия видим елемент.
	  * @return указателя към новия текущ елемент. 
	  * При невъзможност връща нула и запазва текущата позиция
	  */
	 long MoveToNextVisibleElement() throws ZZZException 
	 {		
	    long Result = 0L;
	    if(!GetShowChildrens())
	    {	
	    	ZZZSTATE zs = new ZZZSTATE();
	    	GetZZZState(zs);
	    	boolean bMoveToNext=true;
	    	// Climbs up the parents until one of them has a next sibling. At the top level the
	    	// start position is restored and 0 is returned.
	    	while(!moveToNextElement())
	    	{
	    		if(ZZZ.GetPrS() == 0L)
	    		{
	    			bMoveToNext=false;
	    			break;
	    		}
	    		moveToSuperSet();
	    	}
	    	
	    	if(bMoveToNext)
	    	{
	    		Result = GetZCPtr(); 	    		
	    	}else
	    	{
	    		RestoreZZZState(zs);

	    	} 
	      	return Result;
	    }else
	    {
	    	// When children are shown, the next visible element is the first child.
	    	moveToSubSet();
	    	moveToFirstElement();
	    	Result = GetZCPtr();
	    }	    
	     
	    return Result;
	 }
	 
	 boolean IsPathsEQ(byte[] p1, byte[] p2)
	 {
		 boolean bResult = false;
		    // Paths are equal only when their allocated sizes and all their bytes match.
		    int L = ZMem.zmsize(p1); 
		    if(L == ZMem.zmsize(p2)) 
		    {
		      bResult = ZMem.memcmp(p1, p2, L) == 0 ? true : false;
		    }
       return bResult;
	}

	 
	 
}
