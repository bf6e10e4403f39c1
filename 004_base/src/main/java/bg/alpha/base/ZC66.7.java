package bg.alpha.base;

class ZC66 extends ZCTrace {

	/**
	 * Merges the element above into E, which is stored at EPtr. Neighbours that pointed at the
	 * upper element (set predecessor, up, prev, next) are first repointed to EPtr, and then the
	 * two symbols' bytes are joined with the upper bytes in front.
	 */
	void fusionSymbols(ZLLE E, long EPtr) throws ZZZException {

		long UpCPtr = GetZCPtr();
		ZLLE UpE = new ZLLE();
		ZLLE TmpE = new ZLLE();

		// Keep an unmodified copy of the upper element, because ZZZ is reused as a read buffer for
		// each neighbour below.
		UpE.copyFrom(ZZZ);

		if (UpE.GetPrS() != 0) {
			ZCSetPtr(UpE.GetPrS(), ZZZ.b, 66, 0, 66);
			// Only rewrite the set predecessor's next-set link if it actually pointed at the upper
			// element.
			if (ZZZ.GetNxS() == UpCPtr) {
				TmpE.copyFrom(ZZZ);
				TmpE.SetNxS(EPtr);
				ZCPutPtr(UpE.GetPrS(), TmpE.b, 0, 66, 0, 66, "25. fusionSymbols");
			}
		}

		if (!UpE.IsUpEQ(0)) {
			ZCSetPtr(UpE.GetUp(), ZZZ.b, 66, 0, 66);
			if (ZZZ.IsDnEQ(UpCPtr)) {
				TmpE.copyFrom(ZZZ);
				TmpE.SetDn(EPtr);
				ZCPutPtr(UpE.GetUp(), TmpE.b, 0, 66, 0, 66, "26. fusionSymbols");
			}
		}

		if (!UpE.IsPrEQ(0)) {
			ZCSetPtr(UpE.GetPr(), ZZZ.b, 66, 0, 66);
			TmpE.copyFrom(ZZZ);
			TmpE.SetNx(EPtr);
			ZCPutPtr(UpE.GetPr(), TmpE.b, 0, 66, 0, 66, "27. fusionSymbols");
		}

		if (!UpE.IsNxEQ(0)) {
			ZCSetPtr(UpE.GetNx(), ZZZ.b, 66, 0, 66);
			TmpE.copyFrom(ZZZ);
			TmpE.SetPr(EPtr);
			ZCPutPtr(UpE.GetNx(), TmpE.b, 0, 66, 0, 66, "28. fusionSymbols");
		}

		// Restore the cursor to the upper element, since the later steps read its data length,
		// data pointer and links.
		ZZZ.copyFrom(UpE);
		SetZCPtr(UpCPtr);

		long SrcSmbL = ZZZ.GetEL();
		long SmbL = E.GetEL();

		E.SetUp(ZZZ.GetUp());
		E.SetPr(ZZZ.GetPr());
		E.SetNx(ZZZ.GetNx());

		// Merge only when both symbols fit in one inline element: at most 14 bytes in total. For
		// example, 5 + 9 = 14 stays inline, while 5 + 10 spills into a long data chain.
		if ((SrcSmbL + SmbL) <= 14) {
			long k;
			// Shift E's own bytes right by SrcSmbL first, copying from the end backwards so no
			// byte is overwritten before it is moved. The upper element's bytes then fill
			// positions 0..SrcSmbL-1.
			for (k = SmbL; k > 0; k--) {
				byte[] DataByte = new byte[1];
				DataByte[0] = E.GetDBt((int) k - 1);
				E.SetDBt(DataByte, 0, (int) (SrcSmbL + k - 1), 1);
			}
			for (k = 0; k < SrcSmbL; k++) {
				byte[] DataByte = new byte[1];
				DataByte[0] = ZZZ.GetDBt((int) k);
				E.SetDBt(DataByte, 0, (int) k, 1);
			}
			E.SetEST((short) (SrcSmbL + SmbL));
			ZCPutPtr(EPtr, E.b, 0, 66, 0, 66, "29. fusionSymbols");
			// A length type of 15 marks long data held in a chain, so that chain is freed before
			// the upper element itself is deleted.
			if (ZZZ.GetEST() == 15) {
				deleteLongDataChain(ZZZ.GetDP(), ZZZDefs.moveType.toNext);
			}
			deleteSymbol(GetZCPtr(), 14, ZZZ);
			ZZZ.copyFrom(E);
		} else {
			ZLDP TmpLDP = new ZLDP();
			// The branches cover three cases: both parts short, only the upper part short, or only
			// E short. The final branch has both parts already in long chains, and those chains
			// are linked end to start.
			if (SrcSmbL <= 14) {
				if (SmbL <= 14) {
					TmpLDP.SetLLD(SrcSmbL + SmbL);
					TmpLDP.SetPr(0);
					TmpLDP.SetNx(0);
					// The upper element's slot is reused as a new chain piece. It holds a 26-byte
					// piece header followed by the joined bytes, with the data starting at offset
					// 2 of each element.
					System.arraycopy(TmpLDP.b, 0, ZZZ.b, 0, 2 * 13);
					System.arraycopy(UpE.b, 2, ZZZ.b, 2 * 13, (int) SrcSmbL);
					System.arraycopy(E.b, 2, ZZZ.b, (int) (2 * 13 + SrcSmbL),
							(int) SmbL);
					E.SetDL(TmpLDP.GetLLD());
					E.SetDP(GetZCPtr());
					ZCPutPtr(GetZCPtr(), ZZZ.b, 0, 2 * 13 + TmpLDP.GetLLD(), 0,
							2 * 13 + TmpLDP.GetLLD(), "30. fusionSymbols");
				} else {
					TmpLDP.SetLLD(SrcSmbL);
					TmpLDP.SetPr(0);
					TmpLDP.SetNx(E.GetDP());
					System.arraycopy(TmpLDP.b, 0, ZZZ.b, 0, 2 * 13);
					System.arraycopy(UpE.b, 2, ZZZ.b, 2 * 13, (int) SrcSmbL);
					ZCPutPtr(GetZCPtr(), ZZZ.b, 0, 2 * 13 + TmpLDP.GetLLD(), 0,
							2 * 13 + TmpLDP.GetLLD(), "31. fusionSymbols");
					// The old first piece of E's chain gets its previous link set to the new head
					// piece, so the chain stays doubly linked.
					putLongDataPieceInHash(E.GetDP(), TmpLDP);
					TmpLDP.SetPr(GetZCPtr());
					ZCPutPtr(E.GetDP(), TmpLDP.b, 0, 2 * 13, 0, 2 * 13,
							"32. fusionSymbols");
					E.SetDL(E.GetDL() + SrcSmbL);
					E.SetDP(GetZCPtr());
				}
			} else if (SmbL <= 14) {
				// Append E's short bytes as a new tail piece after the last piece of the upper
				// element's chain.
				long LastPiecePtr = getLongDataChainLastPiece(UpE.GetDP(), null);
				TmpLDP.SetLLD(SmbL);
				TmpLDP.SetNx(0);
				TmpLDP.SetPr(LastPiecePtr);
				System.arraycopy(TmpLDP.b, 0, ZZZ.b, 0, 2 * 13);
				System.arraycopy(E.b, 2, ZZZ.b, 2 * 13, (int) SmbL);
				ZCPutPtr(GetZCPtr(), ZZZ.b, 0, 2 * 13 + SmbL, 0, 2 * 13 + SmbL,
						"33. fusionSymbols");
				putLongDataPieceInHash(LastPiecePtr, TmpLDP);
				TmpLDP.SetNx(GetZCPtr());
				ZCPutPtr(LastPiecePtr, TmpLDP.b, 0, 2 * 13, 0, 2 * 13,
						"34. fusionSymbols");
				E.SetDL(UpE.GetDL() + SmbL);
				E.SetDP(UpE.GetDP());
				E.SetEST((short) 15);
			} else {
				putLongDataPieceInHash(E.GetDP(), TmpLDP);
				TmpLDP.SetPr(ZZZ.GetDP());
				ZCPutPtr(E.GetDP(), TmpLDP.b, 0, 2 * 13, 0, 2 * 13,
						"35. fusionSymbols");
				putLongDataPieceInHash(ZZZ.GetDP(), TmpLDP);
				TmpLDP.SetNx(E.GetDP());
				ZCPutPtr(ZZZ.GetDP(), TmpLDP.b, 0, 2 * 13, 0, 2 * 13,
						"36. fusionSymbols");
				E.SetDP(ZZZ.GetDP());
				E.SetDL(E.GetDL() + SrcSmbL);
				deleteSymbol(GetZCPtr(), 14, ZZZ);
			}
			// E is written back in full as 66 bytes, because its links, data length and data
			// pointer have all changed.
			ZCPutPtr(EPtr, E.b, 0, 2 * 33, 0, 2 * 33, "37. fusionSymbols");
		}
		ZZZSetPtr(EPtr);
	}

	void readLowLevelElement(long Ptr, ZLLE E) throws ZZZException {
		GetIOProt().lseek(GetZFH(), Ptr, 0, "");
		GetIOProt().read(GetZFH(), E.b, 0, 66, "");
		decrypt(Ptr, E.b, 0, 66);
	}

	public boolean moveToNextElement() throws ZZZException {

		// The top bit of the element type marks a state in which navigation and edits return at
		// once.
		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return false;

		if (GetZCPtr() == 0)
			return false;

		long TmpZCP = GetZCPtr();
		long TmpPrS = ZZZ.GetPrS();

		// With no down link, climb while there is no next symbol, then step right. A set boundary
		// (non-zero next set) ends the walk.
		if (ZZZ.IsDnEQ(0)) {

			while (ZZZ.IsNxEQ(0)) {
				CAP();
				if (!moveToUpSymbol())
					break;
			}
			if (!moveToNextSymbol()) {
				ZZZSetPtr(TmpZCP);
				ZZZ.SetPrS(TmpPrS);
				return false;
			} else if (!ZZZ.IsNxSEQ(0))
				return true;
		}

		boolean res = true;

		// Descend down links, going leftmost each time, until an element carrying a next-set link
		// is found. On failure the cursor and set predecessor are restored.
		do {
			CAP();
			if (!moveToDownSymbol()) {
				ZZZSetPtr(TmpZCP);
				ZZZ.SetPrS(TmpPrS);
				break;
			}
			moveToLeft();
		} while (ZZZ.IsNxSEQ(0));

		if (TmpZCP == GetZCPtr())
			res = false;

		return res;
	}

	void moveToRight() throws ZZZException {

		if (GetZCPtr() == 0)
			return;

		while (moveToNextSymbol()) {
			CAP();
		}
	}

	long getZET(short ET) throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#16");
			return 0;
		}

		return ZZZ.GetET(ET);
	}

	void setZET(short ET, short newT) throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#17");
			return;
		}

		// The low 4 bits of both the mask and the new type are cleared, so callers can never
		// change them here.
		newT &= ~0xf;
		ET &= ~0xf;
		ZZZ.SetET(ET, newT);

	}

	long GetZSS(byte[] ZSS) throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#18");
			return 0;
		}

		long ShrtSL = ZZZ.GetEST();

		// Lengths 0..14 are inline data. 15 means long data, which cannot be returned here, so the
		// result is 0 with a zeroed buffer. Any larger value is an error. ZSS must hold at least
		// 14 bytes.
		if (ShrtSL <= 14) {
			for (int i = 0; i < ShrtSL; i++) {
				ZSS[i] = ZZZ.GetDBt(i);
			}
		} else if (ShrtSL == 15) {
			ShrtSL = 0;
			for (int i = 0; i < 14; i++) {
				ZSS[i] = 0;
			}
			ZZZShowError("#19");
		} else {
			ZZZShowError("#20");
		}

		return ShrtSL;

	}

	long getZDPtr() throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#22");
			return 0;
		}

		if (ZZZ.GetEST() == 15)
			return ZZZ.GetDP();
		else {
			ZZZShowError("#23");
			return 0;
		}
	}

	long getZDLength() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#24");
			return 0;
		}

		if (ZZZ.GetEST() == 15)
			return ZZZ.GetDL();
		ZZZShowError("#25");
		return 0;
	}

	long getZZZPrevious() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#26");
			return 0;
		}

		return ZZZ.GetPr();
	}

	long getZZZNext() throws ZZZException {

		if (!isOpened) {
			ZZZShowError("#27");
			return 0;
		}

		return ZZZ.GetNx();
	}

	long getZZZUp() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#28");
			return 0;
		}

		return ZZZ.GetUp();
	}

	long getZZZDown() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#29");
			return 0;
		}

		return ZZZ.GetDn();
	}

	long getZZZPreviousSet() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#30");
			return 0;
		}

		return ZZZ.GetPrS();
	}

	long getZZZNextSet() throws ZZZException {
		if (!isOpened) {
			ZZZShowError("#31");
			return 0;
		}

		return ZZZ.GetNxS();
	}

	void moveToBottomRight() throws ZZZException {

		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return;

		if (GetZCPtr() == 0)
			return;

		while (!ZZZ.IsDnEQ(0)) {
			CAP();
			ZCSetPtr(ZZZ.GetDn(), ZZZ.b, 66, 0, 66);
			moveToRight();
		}
	}

	public boolean moveToPreviousElement() throws ZZZException {
		return moveToPreviousElement(true);
	}

	public boolean moveToPreviousElement(boolean bErrCheck) throws ZZZException {
		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return false;

		if (GetZCPtr() == 0)
			return false;

		long TmpZCP = GetZCPtr();
		long TmpPrS = ZZZ.GetPrS();
		boolean res = true;

		do {
			CAP();
			if (moveToPreviousSymbol()) {
				moveToBottomRight();
				if (bErrCheck && ZZZ.IsNxSEQ(0)) {
					String szErr = "";
					szErr = String.format("#5 Ptr=%d", GetZCPtr());
					ZZZShowError(szErr);
					res = false;
					break;
				}
			} else {
				if (!moveToUpSymbol()) {
					ZZZSetPtr(TmpZCP);
					ZZZ.SetPrS(TmpPrS);
					res = false;
					break;
				}
			}
		} while (ZZZ.IsNxSEQ(0));

		return res;
	}

	/**
	 * Results are passed back through single-slot arrays, because removeElement calls this
	 * repeatedly while walking up the tree.
	 */
	void RemoveSymbol(ZLLE E, long[] FusionEP, long[] ARmvEP, long[] TmpZCP,
			long[] TmpUp, long[] TmpPr, long[] TmpNx, long[] TmpPrS)
			throws ZZZException {

		CAP();
		TmpZCP[0] = GetZCPtr();
		TmpUp[0] = ZZZ.GetUp();
		TmpPr[0] = ZZZ.GetPr();
		TmpNx[0] = ZZZ.GetNx();
		TmpPrS[0] = ZZZ.GetPrS();

		if (ZZZ.GetEST() == 15) {
			deleteLongDataChain(ZZZ.GetDP(), ZZZDefs.moveType.toNext);
		}

		deleteSymbol(TmpZCP[0], 14, ZZZ);

		if (TmpPr[0] != 0) {
			FusionEP[0] = TmpPr[0];
			ZCSetPtr(TmpPr[0], E.b, 66, 0, 66);
			E.SetNx(TmpNx[0]);
			ZCPutPtr(TmpPr[0], E.b, 0, 66, 0, 66, "2. removeElement");
		}

		if (TmpNx[0] != 0) {
			FusionEP[0] = TmpNx[0];
			ZCSetPtr(TmpNx[0], E.b, 66, 0, 66);
			E.SetPr(TmpPr[0]);
			ZCPutPtr(TmpNx[0], E.b, 0, 66, 0, 66, "3. removeElement");
		}

		if (TmpUp[0] != 0) {
			ZZZSetPtr(TmpUp[0]);

			// Merge with the remaining sibling only when it is the single child left below a
			// parent that does not end a set. Otherwise just repoint the parent's down link.
			if (((TmpPr[0] == 0) && (TmpNx[0] == 0)) || !E.IsPrEQ(0)
					|| !E.IsNxEQ(0) || !ZZZ.IsNxSEQ(0)) {
				if (TmpPr[0] != 0) {
					if (ZZZ.IsDnEQ(TmpZCP[0]))
						ZZZ.SetDn(TmpPr[0]);
				} else if (TmpNx[0] != 0) {
					if (ZZZ.IsDnEQ(TmpZCP[0]))
						ZZZ.SetDn(TmpNx[0]);
				} else {
					ZZZ.SetDn(0);
				}
				ZZZPutPtr(TmpUp[0]);
			} else {
				fusionSymbols(E, FusionEP[0]);
			}

		}

		// The cursor is cleared unless the removed symbol was an only child, in which case it
		// stays on the parent so that removal can continue upward.
		if ((TmpPr[0] != 0) || (TmpNx[0] != 0) || (TmpUp[0] == 0)) {
			ZZZ.ZLLEInit();
			SetZCPtr(0);
		}

		if (TmpPrS[0] != 0) {
			long TmpEP = GetZCPtr();
			ZZZSetPtr(TmpPrS[0]);
			// A set predecessor that pointed at the removed element is redirected to the adjacent
			// element, or to itself when none exists.
			if (ZZZ.IsNxSEQ(TmpZCP[0])) {
				if (ARmvEP[0] == 0)
					ZZZ.SetNxS(TmpPrS[0]);
				else
					ZZZ.SetNxS(ARmvEP[0]);
				ZZZPutPtr(TmpPrS[0]);
			}
			ZZZSetPtr(TmpEP);
			ZZZ.SetPrS(TmpPrS[0]);
		}
	}

	public boolean removeElement() throws ZZZException {
		return removeElement(0);
	}

	public boolean removeElement(long Level) throws ZZZException {
		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return false;

		// Only elements that end a set, meaning they have a non-zero next set, can be removed.
		if (ZZZ.IsNxSEQ(0))
			return false;

		long[] TmpZCP = new long[1];
		TmpZCP[0] = GetZCPtr();
		long TmpNxS = ZZZ.GetNxS();

		// A next-set link pointing somewhere other than the element itself means it owns a subset.
		// That subset is emptied recursively first.
		if (TmpNxS != TmpZCP[0]) {
			ZZZ.GetPrS();
			if (moveToSubSet()) {
				while (moveToFirstElement()) {
					CAP();
					removeElement(Level + 1);
				}
				moveToSuperSet();
			}
		}

		if (!ZZZ.IsDnEQ(0)) {
			ZZZ.SetNxS(0);

			ZLLE DnE = new ZLLE();
			ZCSetPtr(ZZZ.GetDn(), DnE.b, 66, 0, 66);

			if (DnE.IsPrEQ(0) && DnE.IsNxEQ(0)) {
				fusionSymbols(DnE, ZZZ.GetDn());
			} else {
				ZZZPutPtr(TmpZCP[0]);
				if (!moveToNextElement()) {
					ZZZShowError("#1 RE");
				}
			}
		} else {
			ZZZPutPtr(TmpZCP[0]);

			ZLLE E = new ZLLE();
			long[] TmpUp = new long[1];
			long[] TmpPr = new long[1];
			long[] TmpNx = new long[1];
			long[] TmpPrS = new long[1];
			TmpPrS[0] = 0;
			long[] FusionEP = new long[1];
			FusionEP[0] = 0;
			long[] ARmvEP = new long[1];
			ARmvEP[0] = 0;

			// Remember a neighbouring element before deleting, so the cursor has somewhere valid
			// to land afterwards.
			if (moveToPreviousElement(false)) {
				ARmvEP[0] = GetZCPtr();
			} else {
				if (moveToNextElement()) {
					ARmvEP[0] = GetZCPtr();
				}
			}

			ZZZSetPtr(TmpZCP[0]);

			if (GetZCPtr() != 0) {
				RemoveSymbol(E, FusionEP, ARmvEP, TmpZCP, TmpUp, TmpPr, TmpNx,
						TmpPrS);
			}

			// Keep removing symbols upward until an element that ends another set is reached.
			while (ZZZ.IsNxSEQ(0) && (GetZCPtr() != 0)) {
				RemoveSymbol(E, FusionEP, ARmvEP, TmpZCP, TmpUp, TmpPr, TmpNx,
						TmpPrS);
			}

			ZZZSetPtr(ARmvEP[0]);
			ZZZ.SetPrS(TmpPrS[0]);
		}

		return true;
	}

	byte readState() throws ZZZException {
		byte[] retState = new byte[1];
		// the state byte lives at a fixed offset in the file header
		GetIOProt().lseek(GetZFH(), 239, 0, "");
		GetIOProt().read(GetZFH(), retState, 0, 1, "");
		return (retState[0]);
	}

	public boolean moveToElement(String sE) throws ZZZException {
		return moveToElement(sE.getBytes(), sE.getBytes().length);
	}

	public boolean moveToElement(byte[] E, int off, long L) throws ZZZException {
		byte[] E1 = new byte[(int) L];
		System.arraycopy(E, off, E1, 0, (int) L);
		return moveToElement(E1, L);
	}

	public boolean moveToElement(byte[] E, long L) throws ZZZException {
		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return false;

		if (GetZCPtr() == 0)
			return false;

		if (L == 0)
			return false;

		long[] i = new long[1];
		i[0] = 0;

		moveToTop();

		while (i[0] < L) {
			CAP();
			if (!searchSymbol(E, i, L, false))
				return false;

			// Descend after every symbol except the last one. The match only counts if it ends on
			// a set boundary.
			if ((i[0] < (L - 1)) && !moveToDownSymbol()) {
				return false;
			}

			i[0]++;
		}

		if (ZZZ.IsNxSEQ(0))
			return false;

		return true;
	}

	void changeSuperSetPtr(long newSuperSetPtr) throws ZZZException {

		if (ZZZ.GetET((short) 0xFFFF8000) == 0xFFFF8000)
			return;

		if (ZZZ.GetPrS() == newSuperSetPtr)
			return;

		ZLLE E = new ZLLE();

		ZZZ.SetPrS(newSuperSetPtr);
		E.copyFrom(ZZZ);
		E.SetPrS(newSuperSetPtr);
		ZCPutPtr(GetZCPtr(), E.b, 0, 66, 0, 66, "38. changeSuperSetPtr");

		// Recursively visits every element reachable by prev, next, up and down links. The early
		// return on equal pointers stops revisiting.
		if (moveToPreviousSymbol())
			changeSuperSetPtr(newSuperSetPtr);

		if (moveToNextSymbol())
			changeSuperSetPtr(newSuperSetPtr);

		if (moveToUpSymbol())
			changeSuperSetPtr(newSuperSetPtr);

		if (moveToDownSymbol())
			changeSuperSetPtr(newSuperSetPtr);
	}

	boolean changeElement(String sE) throws ZZZException {
		return changeElement(sE.getBytes(), sE.getBytes().length);
	}

}
