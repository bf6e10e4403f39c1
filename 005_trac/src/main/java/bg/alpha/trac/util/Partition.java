/*
 * Sets up its own buffers with the script as the active input, then runs all passes from the
 * constructor, so results are ready once construction returns. partIdx counts remaining passes and
 * auxIdx counts passes made; both can be read and set as TRAC integers.
 */
package bg.alpha.trac.util;

import bg.alpha.trac.BGAlphaTRAC;
import bg.alpha.trac.form.RootNode;

/**
 * Runs a script repeatedly in its own processor, collecting the
 * neutral output of each pass.
 */
public class Partition extends BGAlphaTRAC {
    private ByteBuffer result;
    private int partIdx;
    private int auxIdx;
    private byte[] script;
    private BGAlphaTRAC parent;
    
    public boolean LOOP = true;
    
    public Partition(byte[] script,byte[]N,byte[]M,BGAlphaTRAC trac) {
        inputBuffer = new ByteBuffer();
        activeBuffer = new FIFOByteBuffer(script);
        neutralBuffer = new PrimitiveBuffer();
        formBuffer = new RootNode();
        result = new ByteBuffer();
        // A missing or non-integer N means one pass; a negative N is never decremented, so passes
        // continue until stop().
        if (N.length > 0 && TRACInteger.isInt(N))
            partIdx = TRACInteger.parseInt(N);
        else
            partIdx = 1;
        if (M.length > 0 && TRACInteger.isInt(M))
            auxIdx = TRACInteger.parseInt(M);
        else
            auxIdx = 0;
        this.script = script;
        parent = trac;
        checkActiveBuffer();
    }
    
    private void checkActiveBuffer(){
        int pc = 0;
        // stop() ends the loop only if called during a pass, because the constructor has finished
        // every pass by the time it returns.
        while (partIdx != 0 && LOOP) {
            if (partIdx > 0)
                partIdx--;
            auxIdx++;
            // A drained active buffer has its neutral contents saved and the script loaded again.
            // Example: N="3" with M empty gives three passes, and auxIdx ends at 3.
            if (activeBuffer.empty()) {
                result.add(neutralBuffer.getContents());
                activeBuffer.add(script);
            }
            pc = parser(pc);
        }
        // the last pass
        result.add(neutralBuffer.getContents());
    }
    
    public void setAuxIdx(byte[] M) {
        if (TRACInteger.isInt(M))
            auxIdx = TRACInteger.parseInt(M);
    }
    
    public byte[] getAuxIdx() {
        return TRACInteger.parseBytes(auxIdx);
    }
    
    public void setPartIdx(byte[] N){
        if (TRACInteger.isInt(N))
            partIdx = TRACInteger.parseInt(N);        
    }
    
    public byte[] getPartIdx() {
        return TRACInteger.parseBytes(partIdx);
    }
    
    public byte[] getResult() {
        return result.get();
    }
    
    public void setZRet(byte[] zRet) {
        parent.zReturn(zRet);
    }
    
    public void stop() {
        LOOP = false;
    }
    
}
