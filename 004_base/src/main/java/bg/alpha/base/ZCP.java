/*
 * Gives numbered processes shared access to a tree store kept as two files: the write copy sFN1,
 * edited through m_zcw, and the read copy sFN2, read through the one cursor m_zcr. Only one writer
 * holds the write slot at a time, and all readers share that cursor. Each element method routes by
 * id: the writer's id goes to m_zcw, and any other id first passes ReadCommand, which saves the
 * previous reader's position in its Process and moves the shared cursor to the caller's.
 * BeginWriteProcess waits for the write slot and calls StartSaveWrite on the write copy's stream
 * file. EndProcess calls StopSaveWrite, and UpdateRead then replays the write and set-length
 * records of sFN1 + ".sw" into the read copy; BreakWriteProcess instead copies the read copy back
 * over the write copy. The constructor completes what an earlier run left half done before it
 * opens either copy.
 */
package bg.alpha.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;

public class ZCP extends ZZZObject
    {
    /**
     * sFN1 is the write copy and sFN2 the read copy; the ".sw" and ".swt" files are both named
     * from sFN1.
     */
    String sFN1, sFN2;
    /**
     * Passed unchanged to every ZC66 this class opens.
     */
    int CO;
    /**
     * m_zc1 and m_zc2 keep the handles opened by the constructor; m_zcr and m_zcw are the current
     * ones, replaced when UpdateRead, EndProcess or BreakWriteProcess reopens a copy.
     */
    ZC66 m_zc1, m_zc2, m_zcr, m_zcw;
    /**
     * -1 means no process holds the write slot or the read cursor; any other value is an index
     * into Processes.
     */
    long m_lWriteProcess, m_lReadProcess;

    /**
     * Per-id state; path is where that reader's cursor stood, in ZC66's byte-path form, and
     * ReadCommand refuses an id whose bWrite is set.
     */
    class Process
        {
        boolean bWrite = false;
        byte[] path;

        }

    /**
     * Indexed by process id; removing an id in the middle leaves a null slot, and DeletedProcesses
     * is used as a stack of those ids for reuse.
     */
    Process[] Processes;
    long[] DeletedProcesses;

    public ZCP( String ZZZFileName1, String ZZZFileName2, int CO ) throws ZZZException
        {
        sFN1 = ZZZFileName1;
        sFN2 = ZZZFileName2;

        this.CO = CO;
        Processes = null;
        DeletedProcesses = null;

        // A leftover ".swt" means a replay into the read copy did not finish, so it is completed
        // before either copy is opened.
        File f = new File( sFN1 + ".swt" );

        if ( f.exists() )
            {
            // UpdateRead runs while m_zcr is still null, so it replays the journal without saving
            // or restoring a read position, and while m_zcw is null, so it leaves the ".sw" of an
            // unfinished write to the restore below.
            UpdateRead();
            }

        // A ".sw" still present here belongs to a write process that never ended, so the write
        // copy is rebuilt from the read copy and that process's changes are dropped.
        File fsw = new File( sFN1 + ".sw" );

        if ( fsw.exists() )
            {
            if ( copyfile( sFN2, sFN1, false ) )
                {
                fsw.delete();
                }
            else
                {
                throw new ZZZException( "Write copy not restored." );
                }
            }

        m_zc1 = new ZC66( sFN1, CO );
        m_zc2 = new ZC66( sFN2, CO );
        // Readers work on sFN2 and the writer on sFN1.
        m_zcr = m_zc2;
        m_zcw = m_zc1;
        m_lWriteProcess = -1;
        m_lReadProcess = -1;
        }

    /**
     * Overwrites dtFile with srFile, or adds srFile at its end, in 1024-byte chunks; a missing file
     * ends the whole program, any other I/O error is printed and returns false.
     */
    private static boolean copyfile( String srFile, String dtFile, boolean bAppend )
        {
        try
            {
            File f1 = new File( srFile );
            File f2 = new File( dtFile );
            InputStream in = new FileInputStream( f1 );

            OutputStream out = new FileOutputStream( f2, bAppend );

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of input, so a zero-length source leaves an empty destination
            // when not appending and still returns true.
            while ( (len = in.read( buf )) > 0 )
                {
                out.write( buf, 0, len );
                }
            in.close();
            out.close();
            System.out.println( "File copied." );
            return true;
            }
        catch ( FileNotFoundException ex )
            {
            System.out.println( ex.getMessage() + " in the specified directory." );
            System.exit( 0 );
            }
        catch ( IOException e )
            {
            System.out.println( e.getMessage() );
            }
        return false;
        }

    ZC66 GetZCR()
        {
        return m_zcr;
        }

    void SetZCR( ZC66 zcr )
        {
        m_zcr = zcr;
        }

    ZC66 GetZCW()
        {
        return m_zcw;
        }

    void SetZCW( ZC66 zcw )
        {
        m_zcw = zcw;
        }

    /**
     * Pops the most recently freed id; DeletedProcesses must be non-null and non-empty. With [3,
     * 1] it returns 1 and leaves [3]; with [1] it returns 1 and sets the array to null.
     */
    long GetDP()
        {
        long lResult = -1;

        int iLen = DeletedProcesses.length - 1;

        lResult = DeletedProcesses[iLen];

        if ( iLen > 0 )
            {
            long[] TempDP = new long[iLen];
            System.arraycopy( DeletedProcesses, 0, TempDP, 0, iLen );
            DeletedProcesses = TempDP;
            }
        else
            {
            DeletedProcesses = null;
            }

        return lResult;
        }

    /**
     * Appends a fresh slot and returns its index, which is the old length: with null Processes it
     * returns 0, and with three slots it grows to four and returns 3.
     */
    long GetP()
        {
        long lResult = 0;

        if ( Processes != null )
            {
            lResult = Processes.length;

            Process[] TempP = new Process[(int) lResult + 1];
            System.arraycopy( Processes, 0, TempP, 0, (int) lResult );
            Processes = TempP;
            }
        else
            {
            Processes = new Process[1];
            }

        Processes[(int) lResult] = new Process();

        return lResult;
        }

    /**
     * Freed ids are reused before the array grows, so ids stay small; the reused slot gets a fresh
     * Process, which drops any old path.
     */
    long GetProcessId()
        {
        long lResult = -1;
        if ( DeletedProcesses != null )
            {
            lResult = GetDP();

            Processes[(int) lResult] = new Process();
            }
        else
            {
            lResult = GetP();
            }

        return lResult;
        }

    /**
     * Returns true once the shared read cursor stands at lId's position; null Processes, an
     * out-of-range id or a slot with bWrite set gives false. The cursor is only moved when a
     * different reader asks for it.
     */
    synchronized boolean ReadCommand( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( Processes != null && lId >= 0 && lId < Processes.length && !Processes[(int) lId].bWrite )
            {
            if ( lId != m_lReadProcess )
                {
                // m_lReadProcess is -1 before the first switch and after its reader is removed,
                // and then there is no position to save.
                if ( m_lReadProcess >= 0 && m_lReadProcess < Processes.length )
                    {
                    byte[] path = m_zcr.ZMakePathToElement( true );
                    Processes[(int) m_lReadProcess].path = path;
                    }

                // If the new path cannot be reached, the previous reader's position is put back
                // before throwing, so m_lReadProcess still matches the cursor.
                if ( !m_zcr.ZMoveToElementByPath( Processes[(int) lId].path, Processes[(int) lId].path.length ) )
                    {
                    if ( m_lReadProcess >= 0 && m_lReadProcess < Processes.length )
                        {
                        m_zcr.ZMoveToElementByPath( Processes[(int) m_lReadProcess].path, Processes[(int) m_lReadProcess].path.length );
                        }

                    throw new ZZZException( "Недостъпен път" );
                    }

                m_lReadProcess = lId;
                bResult = true;
                }
            else
                {
                bResult = true;
                }
            }

        return bResult;
        }

    // прекъсване процес - не се допълват и променят други процеси
    public synchronized void BreakWriteProcess()
        {
        if ( m_lWriteProcess >= 0 )
            {
            try
                {
                // The id is released and the write slot cleared first, so element changes sent
                // with that id are refused from here on.
                RemoveProcess( m_lWriteProcess );

                m_lWriteProcess = -1;

                StopSaveWrite();

                // The write copy is closed before the copy below overwrites its file.
                GetZCW().ZZZClose();

                // The read copy holds only changes from ended write processes, so copying it over
                // sFN1 drops everything this process wrote; deleting ".sw" below also drops the
                // records UpdateRead would otherwise replay.
                boolean bCopied = copyfile( sFN2, sFN1, false );

                File fsw = new File( sFN1 + ".sw" );

                // The marker stays while the write copy is not whole again, and the copy is not
                // reopened.
                if ( !bCopied )
                    {
                    throw new ZZZException( "Write copy not restored." );
                    }
                if ( fsw.exists() )
                    {
                    fsw.delete();
                    }

                SetZCW( new ZC66( sFN1, CO ) );
                }
            catch ( ZZZException ex )
                {
                // A failed restore is only printed: the process is already gone and m_zcw stays
                // closed.
                ex.printStackTrace();
                }
            }
        }

    /**
     * Reaches the ZZZStreamFile either directly or inside a ZZZStreamProt wrapper; with any other
     * stream type nothing is started.
     */
    private void StartSaveWrite()
        {
        if ( m_zcw.m_IOProt instanceof ZZZStreamFile )
            {
            ((ZZZStreamFile) GetZCW().m_IOProt).StartSaveWrite( GetZCW().GetZFH() );
            }
        else if ( GetZCW().m_IOProt instanceof ZZZStreamProt )
            {
            if ( ((ZZZStreamProt) GetZCW().m_IOProt).GetIO() instanceof ZZZStreamFile )
                {
                ((ZZZStreamFile) ((ZZZStreamProt) GetZCW().m_IOProt).GetIO()).StartSaveWrite( GetZCW().GetZFH() );
                }
            }
        }

    /**
     * Called while the write copy is still open, just before it is closed, in both EndProcess and
     * BreakWriteProcess.
     */
    private void StopSaveWrite()
        {
        if ( m_zcw.m_IOProt instanceof ZZZStreamFile )
            {
            ((ZZZStreamFile) m_zcw.m_IOProt).StopSaveWrite( m_zcw.GetZFH() );
            }
        else if ( m_zcw.m_IOProt instanceof ZZZStreamProt )
            {
            if ( ((ZZZStreamProt) m_zcw.m_IOProt).GetIO() instanceof ZZZStreamFile )
                {
                ((ZZZStreamFile) ((ZZZStreamProt) m_zcw.m_IOProt).GetIO()).StopSaveWrite( m_zcw.GetZFH() );
                }
            }
        }

    /**
     * Milliseconds the one-argument BeginWriteProcess waits for the write slot.
     */
    long DefaultWPTimeout = 10000;

    // процеси за запис - заложено - ако процесът е о.к., се освобождава
    public synchronized long BeginWriteProcess() throws ZZZException
        {
        return BeginWriteProcess( DefaultWPTimeout );
        }

    /**
     * Waits in one-second steps up to lTimeout ms for the current writer to finish. The monitor is
     * released while waiting, so EndProcess from another thread can run meanwhile.
     */
    public synchronized long BeginWriteProcess( long lTimeout ) throws ZZZException
        {
        // An id is taken before waiting; on timeout it is released again.
        long lResult = GetProcessId();

        // Example: with lTimeout 10000 and a writer that never ends, the loop wakes about every
        // second and throws once more than 10000 ms have passed since this time.
        long tStart = new Date().getTime();

        while ( m_lWriteProcess >= 0 )
            {
            long tNow = new Date().getTime();

            if ( tNow - tStart > lTimeout )
                {
                RemoveProcess( lResult );
                throw new ZZZException( "Timeout." );
                }
            try
                {
                wait( 1000 );
                }
            catch ( Exception ex )
                {
                // An interrupt is printed and the loop keeps waiting.
                ex.printStackTrace();
                }
            }

        // The loop ends only with the slot free, and the monitor is held from there on, so this
        // branch always runs.
        if ( m_lWriteProcess < 0 )
            {
            // A marker left by a failed restore: the write copy is not whole.
            if ( new File( sFN1 + ".sw" ).exists() )
                {
                RemoveProcess( lResult );
                throw new ZZZException( "Write copy not restored." );
                }
            // From here on the element methods send this id to the write copy.
            StartSaveWrite();
            m_lWriteProcess = lResult;
            }

        return lResult;
        }

    // The comment only labels the process for its caller.
    public synchronized long BeginWriteProcess( long lTimeout, String sComment ) throws ZZZException
        {
        return BeginWriteProcess( lTimeout );
        }

    /**
     * Registers a reader that starts in the subset of the base element. The shared cursor is
     * stepped there to take the path and then put back, so the current reader keeps its place. If
     * ZC66 throws, the error is printed and the id is still returned.
     */
    public synchronized long BeginReadProcess()
        {
        long lResult = GetProcessId();

        try
            {
            byte[] path = m_zcr.ZMakePathToElement( true );

            m_zcr.moveToBaseElement();
            m_zcr.moveToSubSet();

            Processes[(int) lResult].path = m_zcr.ZMakePathToElement( true );

            m_zcr.ZMoveToElementByPath( path, path.length );
            }
        catch ( ZZZException ex )
            {
            ex.printStackTrace();
            }

        return lResult;
        }

    // осъвременяване четящ
    private synchronized void UpdateRead()
        {
        File fsw = new File( sFN1 + ".sw" );
        File f = new File( sFN1 + ".swt" );

        // When the ".swt" of an earlier failed replay still exists, the new records are appended
        // after it, so the replay keeps the order in which the records were made.
        if ( fsw.exists() && m_zcw != null )
            {
            // A journal kept by a failed replay is replayed again, with the new records after it.
            if ( !f.exists() )
                {
                fsw.renameTo( f );
                }
            else if ( copyfile( fsw.getPath(), f.getPath(), true ) )
                {
                fsw.delete();
                }
            }

        if ( f.exists() )
            {
            try
                {
                // Record format: one command byte. Command 1 is followed by an 8-byte position, an
                // 8-byte length and that many data bytes; command 2 by an 8-byte new file length.
                // Each long is decoded by ZMem._ByteArrayToLong.
                RandomAccessFile raf_r = new RandomAccessFile( f, "r" );
                byte[] bCommand = new byte[1];
                byte[] bPos = new byte[8];
                byte[] bLen = new byte[8];

                byte[] path = null;
                // The read cursor is closed while the replay writes sFN2 directly through a
                // RandomAccessFile; its position is kept as a path to restore afterwards.
                if ( GetZCR() != null )
                    {
                    path = m_zcr.ZMakePathToElement( true );
                    m_zcr.ZZZClose();
                    }

                File f_w = new File( sFN2 );
                RandomAccessFile raf_w = new RandomAccessFile( f_w, "rw" );

                boolean bReplayed = false;
                try
                    {
                    do
                        {
                        // At end of file read returns -1 and leaves bCommand unchanged. An empty
                        // journal leaves it 0, so no case matches, the loop stops and the file is
                        // deleted. Any command byte other than 1 or 2 is skipped without reading
                        // operands.
                        raf_r.read( bCommand, 0, 1 );

                        switch ( bCommand[0] )
                            {
                            case  1: // write
                                {
                                raf_r.read( bPos );
                                long lPos = ZMem._ByteArrayToLong( bPos, 0 );
                                raf_r.read( bLen );
                                long lLen = ZMem._ByteArrayToLong( bLen, 0 );
                                byte[] bData = new byte[(int) lLen];
                                raf_r.read( bData );
                                // Example: the record 1, position 100, length 4 writes four bytes
                                // at offsets 100 to 103 of sFN2, and the write extends the file if
                                // it is shorter.
                                raf_w.seek( lPos );
                                raf_w.write( bData );
                                break;
                                }
                            case  2: // set length
                                {
                                raf_r.read( bPos );
                                long lSize = ZMem._ByteArrayToLong( bPos, 0 );
                                // Truncates or extends sFN2 to exactly lSize bytes.
                                raf_w.setLength( lSize );
                                break;
                                }
                            }
                        }
                    while ( raf_r.getFilePointer() < raf_r.length() );
                    bReplayed = true;
                    }
                catch ( IOException ex )
                    {
                    // The journal is kept for the next replay, and the reader still reopens.
                    ex.printStackTrace();
                    }

                raf_r.close();
                raf_w.close();
                // The journal is deleted only once it has been replayed.
                if ( bReplayed )
                    {
                    f.delete();
                    }

                // A reader is reopened only if one was open before. If its saved path no longer
                // exists after the changes, the cursor falls back to the subset of the base
                // element.
                if ( path != null )
                    {
                    m_zcr = new ZC66( sFN2, CO );
                    if ( !m_zcr.ZMoveToElementByPath( path, path.length ) )
                        {
                        m_zcr.moveToBaseElement();
                        m_zcr.moveToSubSet();
                        }
                    }

                }
            catch ( FileNotFoundException ex )
                {
                ex.printStackTrace();
                }
            catch ( IOException ex )
                {
                ex.printStackTrace();
                }
            catch ( ZZZException ex )
                {
                ex.printStackTrace();
                }
            }
        }

    // изключване на процес - не се допълват и променят други процеси
    public synchronized void RemoveProcess( long lId )
        {
        // m_lWriteProcess is not touched here; EndProcess and BreakWriteProcess clear it
        // themselves.
        if ( Processes != null )
            {
            if ( (lId >= 0) && (lId < Processes.length ) )
                {
                int iLen = Processes.length - 1;

                // Removing the last slot shrinks the array, and removing any other slot nulls it
                // and pushes its id. An id whose slot is already null is left alone, so removing
                // an id twice does nothing.
                if ( (lId == iLen) && ( Processes[(int) lId] != null ) )
                    {
                    Process[] TempP = new Process[iLen];
                    System.arraycopy( Processes, 0, TempP, 0, iLen );
                    Processes = TempP;
                    }
                else if ( Processes[(int) lId] != null )
                    {
                    int iLen1 = (DeletedProcesses == null ? 0 : DeletedProcesses.length) + 1;

                    long[] TempDP = new long[iLen1];
                    if ( DeletedProcesses != null )
                        {
                        System.arraycopy( DeletedProcesses, 0, TempDP, 0, iLen1 - 1 );
                        }

                    DeletedProcesses = TempDP;
                    DeletedProcesses[iLen1 - 1] = lId;
                    Processes[(int) lId] = null;
                    }
                // A recycled id must not be taken for the reader whose position the cursor holds.
                if ( lId == m_lReadProcess )
                    {
                    m_lReadProcess = -1;
                    }
                }

            // When every remaining slot is a freed one, both arrays are reset. Example: with ids
            // 0, 1 and 2, removing 0 and then 1 gives DeletedProcesses [0, 1]; removing 2 shrinks
            // Processes to 2 slots, the lengths match and both arrays become null.
            if ( (DeletedProcesses != null) && (Processes.length == DeletedProcesses.length) )
                {
                DeletedProcesses = null;
                Processes = null;
                }
            }
        }

    // приключване на процес - допълват се и променят диалоговите процеси
    public synchronized void EndProcess( long lId )
        {
        if ( m_lWriteProcess == lId )
            {
            // The slot is cleared first, so a thread waiting in BeginWriteProcess takes it at its
            // next check once this method gives up the monitor.
            m_lWriteProcess = -1;
            try
                {
                // Order matters. StopSaveWrite runs before the write copy is closed, and
                // UpdateRead runs while m_zcw is still set, though closed, so the ".sw" journal is
                // moved and replayed into the read copy; only then is the write copy reopened.
                StopSaveWrite();

                m_zcw.ZZZClose();

                UpdateRead();

                m_zcw = new ZC66( sFN1, CO );
                }
            catch ( ZZZException ex )
                {
                ex.printStackTrace();
                }
            }

        // Readers and writers alike end by releasing their id.
        RemoveProcess( lId );
        }

    // затваряне на ZCP
    public void ZZZClose() throws ZZZException
        {
        // The current copies: ending or breaking a write process replaces them.
        if ( m_zcw != null )
            {
            m_zcw.ZZZClose();
            }
        if ( m_zcr != null )
            {
            m_zcr.ZZZClose();
            }
        }

    // методи за досъп до елемент
    public boolean addElement( long lId, String sE ) throws ZZZException
        {
        boolean bResult = false;

        // Only the current writer may change the store; any other id gets false and nothing
        // changes, and the same holds for every change method below.
        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().addElement( sE );
            }

        return bResult;
        }

    public boolean addElement( long lId, byte[] E, int off, long L ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().addElement( E, off, L, (short) 0 );
            }

        return bResult;
        }

    public boolean changeElement( long lId, String sE ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().changeElement( sE );
            }

        return bResult;
        }

    public boolean changeElement( long lId, byte[] E, int off, long L ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().changeElement( E, off, L );
            }

        return bResult;
        }

    public boolean removeElement( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().removeElement();
            }

        return bResult;
        }

    public synchronized String getElement( long lId ) throws ZZZException
        {
        String sResult = "";

        // The writer reads its own copy and so sees its unfinished changes; other ids read the
        // read copy, which holds only the changes of ended write processes. An id that ReadCommand
        // refuses gets "".
        if ( lId == m_lWriteProcess )
            {
            sResult = GetZCW().getElement();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                sResult = GetZCR().getElement();
                }
            }

        return sResult;
        }

    /**
     * Returns ZC66's result, or 0 for a refused id.
     */
    public synchronized long getElement( long lId, byte[] E, int off, long L ) throws ZZZException
        {
        long lResult = 0;

        if ( lId == m_lWriteProcess )
            {
            lResult = GetZCW().getElement( E, off, L );
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                lResult = GetZCR().getElement( E, off, L );
                }
            }

        return lResult;
        }

    /**
     * Every navigation method routes the same way. A reader's moves shift the shared cursor, which
     * ReadCommand saves and restores by path whenever another reader takes it.
     */
    public synchronized boolean moveToElement( long lId, String sE ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToElement( sE );
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToElement( sE );
                }
            }

        return bResult;
        }

    public synchronized boolean moveToElement( long lId, byte[] E, int off, long L ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToElement( E, off, L );
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToElement( E, off, L );
                }
            }

        return bResult;
        }

    public synchronized long getElementLength( long lId ) throws ZZZException
        {
        long lResult = 0;

        if ( lId == m_lWriteProcess )
            {
            lResult = GetZCW().getZZZElementLength();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                lResult = GetZCR().getZZZElementLength();
                }
            }

        return lResult;
        }

    public synchronized boolean moveToSubSet( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToSubSet();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToSubSet();
                }
            }

        return bResult;
        }

    public synchronized boolean moveToSuperSet( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToSuperSet();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToSuperSet();
                }
            }
        return bResult;
        }

    public synchronized boolean moveToFirstElement( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToFirstElement();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToFirstElement();
                }
            }

        return bResult;
        }

    public synchronized boolean moveToLastElement( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToLastElement();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToLastElement();
                }
            }

        return bResult;
        }

    public synchronized boolean moveToNextElement( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToNextElement();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToNextElement();
                }
            }

        return bResult;
        }

    public synchronized boolean moveToPreviousElement( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToPreviousElement();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToPreviousElement();
                }
            }

        return bResult;
        }

    /**
     * sE is turned into bytes with the platform's default charset, so the match depends on that
     * charset.
     */
    public synchronized boolean moveToBeginElement( long lId, String sE ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToBeginElement( sE.getBytes(), sE.getBytes().length );
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToBeginElement( sE.getBytes(), sE.getBytes().length );
                }
            }

        return bResult;
        }

    public synchronized boolean moveToEndElement( long lId, String sE ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToEndElement( sE.getBytes(), sE.getBytes().length );
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToEndElement( sE.getBytes(), sE.getBytes().length );
                }
            }

        return bResult;
        }

    /**
     * Returns null when the id is refused.
     */
    public synchronized byte[] ZMakePathToElement( long lId, boolean bSavePos ) throws ZZZException
        {
        byte[] btResult = null;

        if ( lId == m_lWriteProcess )
            {
            btResult = GetZCW().ZMakePathToElement( bSavePos );
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                btResult = GetZCR().ZMakePathToElement( bSavePos );
                }
            }

        return btResult;
        }

    public synchronized boolean ZMoveToElementByPath( long lId, byte[] Path, long PLen ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().ZMoveToElementByPath( Path, PLen );
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().ZMoveToElementByPath( Path, PLen );
                }
            }

        return bResult;
        }

    /**
     * Like every change, only the write process adds; the read copy changes through the journal.
     */
    public long ZAddElementByPath( long lId, byte[] Path, long PLen ) throws ZZZException
        {
        long lResult = 0;

        if ( lId == m_lWriteProcess )
            {
            // Any id other than the writer's gets 0.
            lResult = GetZCW().ZAddElementByPath( Path, PLen );
            }

        return lResult;
        }

    // String paths (see ZC66.ZDividerPathToPath); global walks from the base element, otherwise
    // from the current set.
    public String ZDividerPathToPath( String sDivPath, String sDiv )
        {
        return ZC66.ZDividerPathToPath( sDivPath, sDiv );
        }

    public String makePathToElement( long lId, boolean bSavePos ) throws ZZZException
        {
        // Goes through the synchronized byte-path method, so a reader's cursor is switched in
        // before the path is made.
        return ZC66.ZPathToStringPath( ZMakePathToElement( lId, bSavePos ) );
        }

    public synchronized boolean ZMoveToElementByPath( long lId, String sPath, boolean global ) throws ZZZException
        {
        boolean bResult = false;
        byte[] Path = ZC66.ZStringPathToPath( sPath );

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().ZMoveToElementByPath( Path, Path.length, global );
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().ZMoveToElementByPath( Path, Path.length, global );
                }
            }

        return bResult;
        }

    // Returns how much of sPath was consumed.
    public long ZAddElementByPath( long lId, String sPath, boolean global ) throws ZZZException
        {
        long lResult = 0;
        byte[] Path = ZC66.ZStringPathToPath( sPath );

        if ( lId == m_lWriteProcess )
            {
            lResult = GetZCW().ZAddElementByPath( Path, Path.length, global );
            }

        // Called even when nothing was added, with 0 as the consumed length.
        return ZC66.ZStringPathPos( sPath, lResult );
        }

    // Moves the element at sFromPath, with its subset, under the element at sToPath.
    public boolean moveTo( long lId, String sFromPath, String sToPath ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            // ZC66.MoveElement takes the destination path first.
            bResult = GetZCW().MoveElement( ZC66.ZStringPathToPath( sToPath ), ZC66.ZStringPathToPath( sFromPath ) );
            }

        return bResult;
        }

    // Lock bits of the current element's type; nothing enforces them.
    private void ZSetLock( long lId, int iLock, int iType ) throws ZZZException
        {
        if ( lId == m_lWriteProcess )
            {
            GetZCW().setZET( (short) iLock, (short) iType );
            // Writes the ZZZ.b buffer back at the current element's pointer, so the change made by
            // setZET reaches the file.
            GetZCW().ZCPutPtr( GetZCW().GetZCPtr(), GetZCW().ZZZ.b, 0, 66L, 0L, 66L, "ZSetLock" );
            }
        }

    /**
     * The lock calls pass the same ZZZDefs flag twice, and the unlock calls pass it with 0; a
     * non-writer id changes nothing.
     */
    public void ZLockWrite( long lId ) throws ZZZException
        {
        ZSetLock( lId, ZZZDefs.lockWrite, ZZZDefs.lockWrite );
        }

    public void ZUnlockWrite( long lId ) throws ZZZException
        {
        ZSetLock( lId, ZZZDefs.lockWrite, 0 );
        }

    public void ZLockRead( long lId ) throws ZZZException
        {
        ZSetLock( lId, ZZZDefs.lockRead, ZZZDefs.lockRead );
        }

    public void ZUnlockRead( long lId ) throws ZZZException
        {
        ZSetLock( lId, ZZZDefs.lockRead, 0 );
        }

    /**
     * Symbol moves route like element moves: the writer moves on the write copy, and readers move
     * through ReadCommand.
     */
    public synchronized boolean moveToPreviousSymbol( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToPreviousSymbol();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToPreviousSymbol();
                }
            }

        return bResult;
        }

    public synchronized boolean moveToNextSymbol( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToNextSymbol();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToNextSymbol();
                }
            }

        return bResult;
        }

    public synchronized boolean moveToUpSymbol( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToUpSymbol();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToUpSymbol();
                }
            }

        return bResult;
        }

    /**
     * Returns false when the id is refused or when the move fails.
     */
    public synchronized boolean moveToDownSymbol( long lId ) throws ZZZException
        {
        boolean bResult = false;

        if ( lId == m_lWriteProcess )
            {
            bResult = GetZCW().moveToDownSymbol();
            }
        else
            {
            if ( ReadCommand( lId ) )
                {
                bResult = GetZCR().moveToDownSymbol();
                }
            }

        return bResult;
        }

    }
