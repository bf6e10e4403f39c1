/*
 * Pairs one ZCP with the number of callers holding it. Every method is synchronized on the
 * instance.
 */
package bg.alpha.base;

public class ZCPoolConnection {
    public ZCPoolConnection() {
        
    }
    ZCP zcp=null;
    long lCount=0;
    
    synchronized ZCP getZCP() {
        return zcp;
    }
    synchronized void setZCP(ZCP _zcp) {        
        zcp=_zcp;
    }
    /**
     * Returns the count as it was before the increment.
     */
    synchronized long incCount() {
        return lCount++;    
    }
    /**
     * Returns the count as it was before the call. At zero nothing changes. The step down to zero
     * stops the write process, closes the ZCP and clears it.
     */
    synchronized long decCount() throws ZZZException{
            long lResult=lCount;
            if (lCount>0) {
                lCount--;
                if (lCount==0 && zcp!=null) {
                    zcp.BreakWriteProcess();
                    zcp.ZZZClose();
                    zcp=null;
                }
            }
            return lResult;
    }
    
}
