package bg.alpha.base;

class ZC66 extends ZCTrace
{
	   /**
	    * Writes the fields of one 66-byte record as XML into ZFile. Any offset that is not below
	    * the store size is followed by an Error marker, as is an EL of zero or less. Returns false
	    * only when ZFile is not positive.
	    */
	   boolean ZLLE2XML(
			   int ZFile, ZLLE LLE)throws ZZZException
		   {
			   boolean bResult=false;
			   String 	szT="";
			   if (ZFile>0)
			   {
				   bResult=true;
				   long ZZZSIZE=GetZZZFileSize();
				   //EL
				   //<EL>0000016000</EL>
				   szT=String.format("\n\t\t\t<EL>%010ld</EL>",LLE.GetEL());
				   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
				   if (LLE.GetEL()<=0)
				   {
					   szT=String.format("\t<Error/>");
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
				   }
				   // EL is checked against the store size like the link offsets, so an EL at or
				   // beyond the end is flagged.
				   if (ZZZSIZE<=LLE.GetEL())
				   {
					   szT=String.format("\t<Error/>");
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
				   }

				   // An EST above 14 means the data lives elsewhere and only its offset DP is
				   // written; otherwise the data is held in the record and written inline.
				   if (LLE.GetEST()>14)
				   {
					// DP
					   // <DP>0000016000</DP>
					   szT=String.format("\n\t\t\t<DP>%010ld</DP>",LLE.GetDP());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetDP())
					   {
						   szT=String.format("\t<Error/>");
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   } else
				   {
					   // Data
					   // <Data>HEX or TXT</Data>
					   szT=String.format("\n\t\t\t<Data>");
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   // Types 0x0020 and 0x0030 are written as a single number; any other type is
					   // written byte by byte for EL bytes.
					   if (LLE.GetET((short)240)==0x0020)
					   {
						   szT=String.format("%ld",LLE.GetDblD());
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
					   }else
					   if (LLE.GetET((short)240)==0x0030)
					   {
						   szT=String.format("%ld",LLE.GetLngD());
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
					   }else
					   {
						   for (long DI=0; DI<LLE.GetEL(); DI++)
						   {
							   // Bytes below 32 become '#' and two digits, so byte 9 gives "#09",
							   // and '#' itself is doubled. This keeps a literal '#' distinct from
							   // the start of an escape.
							   if (LLE.GetDBt((int)DI)<32)
								   szT=String.format("#%02hu",LLE.GetDBt((int)DI));
							   else if (LLE.GetDBt((int)DI)=='#')
								   szT="##";
							   else
								   szT=""+LLE.GetDBt((int)DI);
							   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
						   }
					   }
					   szT="</Data>";
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
					   if (LLE.GetEL()<=0)
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   // A zero link is left out rather than written as 0000000000, so a missing tag
				   // means no link.
				   if (LLE.GetPr()!=0)
				   {
					   // Pr
					   // <Pr>0000016000</Pr>
					   szT=String.format("\n\t\t\t<Pr>%010ld</Pr>",LLE.GetPr());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetPr())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetNx()!=0)
				   {
					   // Nx
					   // <Nx>0000016000</Nx>
					   szT=String.format("\n\t\t\t<Nx>%010ld</Nx>",LLE.GetNx());
				       GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetNx())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetUp()!=0)
				   {
					   // Up
					   // <Up>0000016000</Up>
					   szT=String.format("\n\t\t\t<Up>%010ld</Up>",LLE.GetUp());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetUp())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetDn()!=0)
				   {
					   // Dn
					   // <Dn>0000016000</Dn>
					   szT=String.format("\n\t\t\t<Dn>%010ld</Dn>",LLE.GetDn());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetDn())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetPrS()!=0)
				   {
					   // PrS
					   // <PrS>0000016000</PrS>
					   szT=String.format("\n\t\t\t<PrS>%010ld</PrS>",LLE.GetPrS());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetPrS())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }

				   if (LLE.GetNxS()!=0)
				   {
					   // NxS
					   // <NxS>0000016000</NxS>
					   szT=String.format("\n\t\t\t<NxS>%010ld</NxS>",LLE.GetNxS());
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   if (ZZZSIZE<=LLE.GetNxS())
					   {
						   szT="\t<Error/>";
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");
					   }
				   }
			   }
			   return bResult;
		   }

		   /**
		    * Writes the open store as an XML dump to the file FN: a header with sizes, element and
		    * link tables and system types, then one entry per 66-byte slot of the store. The read
		    * position of the store handle is saved before and restored after, whether or not FN
		    * opens.
		    */
		   boolean ZZZLLE2XML(String FN)throws ZZZException
		   {
			   boolean bResult=false;
			   byte[]	szZZZLLEBegin="<ZZZLLE>".getBytes();
			   byte[]	szZZZLLEEnd="\n</ZZZLLE>".getBytes();
			   byte[]	szHeaderBegin="\n\t<Header>".getBytes();
			   byte[]	szHeaderEnd="\n\t</Header>".getBytes();
			   byte[]	szElementsBegin="\n\t\t<Elements>".getBytes();
			   byte[]	szElementsEnd="\n\t\t</Elements>".getBytes();
			   byte[]	szElementBegin="\n\t\t\t<Element>".getBytes();
			   byte[]	szElementEnd="\n\t\t\t</Element>".getBytes();
			   byte[]	szLinksBegin="\n\t\t\t\t\t<Links>".getBytes();
			   byte[]	szLinksEnd="\n\t\t\t\t\t</Links>".getBytes();
			   byte[]	szLinkBegin="\n\t\t\t\t\t\t<Link>".getBytes();
			   byte[]	szLinkEnd="\n\t\t\t\t\t\t</Link>".getBytes();
			   byte[]	szSystemTypesBegin="\n\t\t<SystemTypes>".getBytes();
			   byte[]	szSystemTypesEnd="\n\t\t</SystemTypes>".getBytes();
			   byte[]	szIdBegin="\n\t<ID>".getBytes();
			   byte[]	szIdEnd="\n\t</ID>".getBytes();
			   int 	ZFile;
			   long 	fptTemp;
			   String	szT="";

			   // The store handle is shared with the caller, so its position is kept here and put
			   // back at the end.
			   fptTemp=GetIOProt().tell(this.GetZFH(),"");
			   ZFile=GetIOProt(). sopen(FN,
			                           33538,
			                           64,
			                           384,
			                           "");
			   // A zero handle means FN did not open; nothing is written, but the store position
			   // is still restored below.
			   if (ZFile!=0)
			   {
				   GetIOProt(). write(ZFile,szZZZLLEBegin,0,szZZZLLEBegin.length,"");

				   //header block
				   GetIOProt(). write(ZFile,szHeaderBegin,0,szHeaderBegin.length,"");

				   //<ZLLEsize>
				   long v_S_ZLLE = ZHC.GetSizeZLLE();
				   szT=String.format("<ZLLESize>%ld</ZLLESize>",v_S_ZLLE);
				   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");

				   //<Elements> block
				   long v_E_Count=ZHC.GetCount();
				   if (v_E_Count>0)
				   {
					   GetIOProt().write(ZFile,szElementsBegin,0,szElementsBegin.length,"");

					   szT=String.format("\n\t\t\t<Count>%ld</Count>",v_E_Count);
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");

					   GetIOProt().write( ZFile,szElementBegin,0,szElementBegin.length,"");
					   for (byte e=0; e<v_E_Count; e++)
					   {
						   szT=String.format("\n\t\t\t\t<%ld>",e);
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT.length(),"");

						   //<SizeET/>
						   long v_S_ET=ZHC.GetSizeET(e);
						   szT=String.format("\n\t\t\t\t\t<SizeET>%ld</SizeET>",v_S_ET);
						   GetIOProt(). write( ZFile,szT.getBytes(),0,szT. length(),"");

						   //<SizeES/>
						   long v_S_ES=ZHC.GetSizeES(e);
						   szT=String.format("\n\t\t\t\t\t<SizeES>%ld</SizeES>",v_S_ES);
						   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

						   //<Links>
						   long v_ELs_Count=ZHC.GetCountELs(e);
						   // DataStart and DataLength are written only for elements that have
						   // links.
						   if (v_ELs_Count>0)
						   {
							   GetIOProt().write(ZFile,szLinksBegin,0,szLinksBegin.length,"");
							   szT=String.format("\n\t\t\t\t\t\t<Count>%ld</Count>",v_ELs_Count);
							   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
							   GetIOProt().write(ZFile,szLinkBegin,0,szLinkBegin.length,"");

							   for (byte l=0; l<v_ELs_Count; l++)
							   {
								   szT=String.format("\n\t\t\t\t\t\t\t<%ld>",l);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   //<TypeELs>
								   long v_ELs_Type=ZHC.GetTypeELs(e,l);
								   szT=String.format("\n\t\t\t\t\t\t\t\t<TypeELs>%ld</TypeELs>",v_ELs_Type);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   //<CountELs>
								   long v_ELs_Count1=ZHC.GetCountELs(e,l);
								   szT=String.format("\n\t\t\t\t\t\t\t\t<CountELs>%ld</CountELs>",v_ELs_Count1);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   //<LESizeELs>
								   long v_ELs_LESize=ZHC.GetLESizeELs(e,l);
								   szT=String.format("\n\t\t\t\t\t\t\t\t<LESizeELs>%ld</LESizeELs>",v_ELs_LESize);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   //<LFSizeELs>
								   long v_ELs_LFSize=ZHC.GetLFSizeELs(e,l);
								   szT=String.format("\n\t\t\t\t\t\t\t\t<LFSizeELs>%ld</LFSizeELs>",v_ELs_LFSize);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");

								   szT=String.format("\n\t\t\t\t\t\t\t</%ld>",l);
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
							   }
							   GetIOProt().write(ZFile,szLinkEnd,0,
							                            szLinkEnd. length,"");
							   GetIOProt().write(ZFile,szLinksEnd,0,
							                            szLinksEnd. length,"");

							   //<DataStart/>
							   long v_Data_Start=ZHC.GetDataStart(e);
							   szT=String.format("\n\t\t\t\t\t<DataStart>%ld</DataStart>",v_Data_Start);
							   GetIOProt().write(ZFile, szT.getBytes(),0, szT.length(),"");

							   //<DataLength/>
							   long v_Data_Length=ZHC.GetDataLength(e);
							   szT=String.format("\n\t\t\t\t\t<DataLength>%ld</DataLength>",v_Data_Length);
							   GetIOProt().write(ZFile, szT.getBytes(),0, szT.length(),"");
						   }
						   szT=String.format("\n\t\t\t\t</%ld>",e);
						   GetIOProt().write(ZFile, szT.getBytes(),0, szT.length(),"");
					   }
					   GetIOProt().write(ZFile,szElementEnd,0,
					                            szElementEnd.length,"");
					   GetIOProt().write(ZFile,szElementsEnd,0,
					                            szElementsEnd.length,"");
				   }

				   //system types
				   byte[][] szSTName={
						                 "systemType".getBytes(),
						                 "userType".getBytes(),
						                 "allTypes".getBytes(),
						                 "longElement".getBytes(),
						                 "lockRead".getBytes(),
						                 "lockWrite".getBytes(),
						                 "lockReadWrite".getBytes(),
						                 "lockKey".getBytes(),
						                 "ZZZPoint".getBytes(),
						                 "ZZZPointPosition".getBytes()
				                 };
				   long  v_ST_Count=ZHC.GetSystemTypesCount();
				   int v_ST=0;
				   GetIOProt().write(ZFile,szSystemTypesBegin,0,
				                            szSystemTypesBegin.length,"");
				   // The name comes from szSTName by position, so the system type count must not
				   // exceed its ten entries.
				   for (byte t=0; t<v_ST_Count; t++)
				   {
					   v_ST = ZHC.GetSystemType(t)[0];
					   szT=String.format("\n\t\t\t<%s>0x%04X</%s>",szSTName[t],v_ST,szSTName[t]);
					   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
				   }
				   GetIOProt().write(ZFile,szSystemTypesEnd,0,
				                            szSystemTypesEnd.length,"");

				   //header closing block
				   GetIOProt().write(ZFile,szHeaderEnd,0,
				                            szHeaderEnd.length,"");

				   //ID block
				   GetIOProt().write(ZFile,szIdBegin,0,szIdBegin.length,"");
				   // 240 is where the first slot starts; the bytes before it are not dumped slot
				   // by slot.
				   long ZLLE_PTR=240,
				          ZZZSIZE=this.GetZZZFileSize();
				   long ZFH=GetZFH();
				   byte[] D;
				   long L;
				   long LDL=0;
				   // Walks the store in 66-byte slots from offset 240; the ID is the slot index,
				   // so P=240 gives ID 0 and P=306 gives ID 1. IDE counts only slots that start a
				   // record, not slots that continue long data.
				   for (long    P=ZLLE_PTR, IDE=0; P<ZZZSIZE; P+=66 )
				   {
					   szT=String.format("\n\t\t<%010ld>",P);
					   GetIOProt(). write(ZFile,szT.getBytes(),0, szT.length(),"");
					   szT=String.format("\n\t\t\t<ID>0x%010ld</ID>",(P-ZLLE_PTR)/66);
					   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");

					   //seek to the element
					   GetIOProt().lseek((int)ZFH,P,0,"");
					   // A positive LDL means this slot still holds bytes of the long data begun
					   // in an earlier slot. Each slot takes at most 66 of them: LDL=100 writes 66
					   // here and 34 in the next slot, and only then does a slot get read as a new
					   // record again.
					   if (LDL>0)
					   {
						   L=LDL>66?66:LDL;
						   LDL-=L;
						   szT=String.format("\n\t\t\t<LLDP>%ld</LLDP>",L);
						   GetIOProt().write(ZFile,szT.getBytes(),0, szT.length(),"");
						   D=ZMem.zmalloc((int)L+1);
						   if (D!=null)
						   {
							   GetIOProt().read((int)ZFH,
							                         D,
							                         0,
							                         (int)L,
							                         "");
							   D[(int)L]=0;
							   szT=String.format("\n\t\t\t<Data>");
							   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
							   D=szT.getBytes();
							   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
							   szT=String.format("</Data>");
							   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
							   ZMem.zfree(D);
						   }
					   }else
					   {
						   szT=String.format("\n\t\t\t<IDE>0x%010ld</IDE>",IDE);
						   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
						   IDE++;
						   byte[] data = new byte[2];
						   GetIOProt().read((int)ZFH,data,0,2,"");
						   short ET = ZMem._ByteArrayToShort(data,0);
						   // Only the 2-byte type was needed to choose the branch; seeking back to
						   // P lets the reads below take the whole record from the start of the
						   // slot.
						   GetIOProt().lseek((int)ZFH,P,0,"");
						   // A set top bit marks a long-data header. Only the exact value 0x8000
						   // is decoded; any other value with that bit set writes only an Error
						   // marker.
						   if ((ET&0x8000)==0x8000)
						   {
							   szT=String.format("\n\t\t\t<ETLD>0x%04X</ETLD>",ET);
							   GetIOProt().write(ZFile,szT.getBytes(),0, szT.length(),"");
							   if (ET==32768)
							   {
								   szT=ZET2XML(ET);
								   GetIOProt().write(ZFile,szT.getBytes(),0, szT.length(),"");
								   ZLDP LD= new ZLDP();
								   // The long-data header is 26 bytes; its data follows in the
								   // same slot and runs on into the next slots.
								   GetIOProt().read((int)ZFH,LD.b,0,26,"");
								   //LLD
								   szT=String.format("\n\t\t\t<LLD>%010ld</LLD>",LD.GetLLD());
								   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
								   //Pr
								   if (LD.GetPr()>0)
								   {
									   szT=String.format("\n\t\t\t<Pr>%010ld</Pr>",LD.GetPr());
									   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
									   if (LD.GetPr()>ZZZSIZE)
									   {
										   szT=String.format("\t<Error/>");
										   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
									   }
								   }
								   //Nx
								   if (LD.GetNx()>0)
								   {
									   szT=String.format("\n\t\t\t<Nx>%010ld</Nx>",LD.GetNx());
									   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
									   if (LD.GetNx()>ZZZSIZE)
									   {
										   szT=String.format("\t<Error/>");
										   GetIOProt().write(ZFile,szT.getBytes(),0,szT. length(),"");
									   }
								   }
								   //EData
								   D=ZMem.zmalloc((int)LD.GetLLD()+1);
								   byte[] PC;
								   if (D!=null)
								   {
									   PC=ZMem.zmalloc(
					                                      (int)(LD.GetLLD()*3+1));
									   if (PC!=null)
									   {
										   //Data
										   GetIOProt().read((int)ZFH,
										                          D,
										                          0, 
										                          (int)LD.GetLLD(),
										                          "");
										   D[(int)LD.GetLLD()]=0;
										   L=LD.GetLLD();
										   // Data longer than 40 bytes is also written whole as
										   // EData, and LLDP is then capped at 40, the part that
										   // fits in this slot after the 26-byte header.
										   if (L>40)
										   {
											   //EData
											   szT=String.format("\n\t\t\t<EData>");
											   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
											   PC=D;
											   GetIOProt().write(ZFile,PC,0,PC.length,"");
											   szT=String.format("</EData>");
											   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
											   L=40;
										   }

										   //LLDP
										   szT=String.format("\n\t\t\t<LLDP>%ld</LLDP>",L);
										   GetIOProt().write(ZFile,szT.getBytes(),0, szT.length(),"");

										   //Data
										   szT=String.format("\n\t\t\t<Data>");
										   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
										   PC=D;
										   GetIOProt().write(ZFile,PC,0,PC.length,"");
										   szT=String.format("</Data>");
										   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
										   // This reduces to LLD-40, the bytes the first slot
										   // could not hold after its 26-byte header: LLD=100
										   // leaves 60 for the following slots. LLD=30 gives a
										   // negative value, which the LDL>0 test treats the same
										   // as zero.
										   LDL=66-(66-LD.GetLLD())+26-66;
										   ZMem.zfree(PC);
									   }
									   ZMem.zfree(D);
								   }
							   }else
							   {
								   szT=String.format("\n\t\t\t<Error/>");
								   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
							   }
						   } else
						   {
							   szT=String.format("\n\t\t\t<ET>0x%04X</ET>",ET);
						       GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
							   //Element Type to XML
							   szT=ZET2XML(ET);
							   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
							   //ZLLE 66
							   ZLLE LLE= new ZLLE();
							   GetIOProt().read((int)ZFH,LLE.b,0,66,"");
							   // Integer EST can never be both above 14 and below 15, so this
							   // branch is never taken and each record goes through the plain call
							   // below.
							   if (LLE.GetEST()> 14 && LLE.GetEST()<15)
							   {
								   szT=String.format("\n\t\t\t<Error %d LT EST=%d LT %d/>",
								                            14,LLE. GetEST(),15);
								   GetIOProt().write(ZFile,szT.getBytes(),0, szT. length(),"");
								   ZLLE2XML(ZFile,LLE);
							   }else 
							   {
								   ZLLE2XML(ZFile ,LLE);
							   }
						   }
					   }
					   szT=String.format("\n\t\t</%010ld>",P);
					   GetIOProt(). write(ZFile,szT.getBytes(),0, szT. length(),"");
				   }
				   GetIOProt(). write(ZFile,szIdEnd,0, szIdEnd.length,"");

				   GetIOProt().write(ZFile,szZZZLLEEnd ,0,  szZZZLLEEnd. length,"");

				   GetIOProt(). close(ZFile,"");
			   }
			   GetIOProt().lseek(GetZFH(),fptTemp, 0,"");
			   return bResult;
		   }
			
}
