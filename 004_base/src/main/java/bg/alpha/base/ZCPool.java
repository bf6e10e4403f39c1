/*
 * Shares one ZCP per name among callers and keeps a use count for it. The first getZCConnection
 * for a name creates the ZCP and stores it, wrapped in a ZCPoolConnection, in the map. Later
 * requests get the same object and raise the count. returnZCConnection lowers the count, and when
 * it reaches zero the connection closes its ZCP and the entry is dropped. The synchronized methods
 * lock the single pool, so map lookups and count changes do not interleave.
 */
package bg.alpha.base;

import java.util.HashMap;

public class ZCPool {
    
    
    static ZCPool inst=null;
    HashMap zcpHashMap=new HashMap();
    
    ZCPool () {
        
    }
    
    /**
     * Synchronized, so concurrent first calls share one pool.
     */
    synchronized public static ZCPool getInstance() {
        if (inst==null) {
            inst=new ZCPool();
        }
        return inst;
    }

    static boolean __TRACE__=false;
    static LoggerClass logger;
    /**
     * Logs only when __TRACE__ is set. Element 1 of each stack trace is the method that called
     * __trace. logInfo is static, so the call is resolved by the field's type, not its value.
     */
    static void __trace(String msg) {
        if (__TRACE__) {
            logger.logInfo(
                (msg.length()>0 ? "\n\t"+msg : "")
                +"\n\tTrace: "+
                "Thread "+
                Thread.currentThread().getName()+
                "file "+
                    (new Throwable()).getStackTrace()[1].getFileName()+
                    " class "+
                    (new Throwable()).getStackTrace()[1].getClassName()+
                    " method "+                
                    (new Throwable()).getStackTrace()[1].getMethodName()+                    
                    " line "+
                    (new Throwable()).getStackTrace()[1].getLineNumber()
            );
        }
    }
    public synchronized ZCP getZCConnection(String sName, int CO) throws ZZZException{
        __trace("getZCConnection("+sName+")");
        ZCP zcpResult=null;
        ZCPoolConnection zcpc=(ZCPoolConnection)zcpHashMap.get(sName);
        __trace("getZCConnection("+sName+")-1");
        
        if (zcpc != null) {
            __trace("getZCConnection("+sName+")-2.1");
            zcpResult=zcpc.getZCP();
                        zcpc.incCount();
            __trace("getZCConnection("+sName+","+zcpc.lCount+")-2.2");
            
        } else {
            __trace("getZCConnection("+sName+")-3.1");
            // The name yields two file names: for "db" the ZCP gets "db1" and "db2". CO is used
            // only here, and later requests for a pooled name ignore it.
            zcpResult=new ZCP(sName+"1", sName+"2", CO);
            __trace("getZCConnection("+sName+")-3.2");
            zcpc=new ZCPoolConnection();
            __trace("getZCConnection("+sName+")-3.3");
            zcpc.setZCP(zcpResult);
            __trace("getZCConnection("+sName+")-3.4");
            zcpc.incCount();
            __trace("getZCConnection("+sName+","+zcpc.lCount+")-3.5");
            zcpHashMap.put(sName, zcpc);
        }
        __trace("getZCConnection("+sName+") return "+zcpResult);
        return zcpResult;
    }

    /**
     * Not synchronized itself; it passes option value 8 to the synchronized overload.
     */
    public ZCP getZCConnection(String sName) throws ZZZException {
        return getZCConnection(sName, 8);
    }
    
    public synchronized void returnZCConnection(String sName)  throws ZZZException{
            __trace("returnZCConnection("+sName+")-1");
            ZCPoolConnection zcpc=(ZCPoolConnection)zcpHashMap.get(sName);
            if (zcpc != null) {
                __trace("returnZCConnection("+sName+")-2.1");
                zcpc.decCount();
                __trace("returnZCConnection("+sName+","+zcpc.lCount+")-2.1");
                // A null ZCP means decCount just closed it at zero, so the name is removed and the
                // next request creates a new ZCP. Returning a name that is not in the pool does
                // nothing.
                if (zcpc.getZCP() == null) {
                    __trace("returnZCConnection("+sName+","+zcpc.lCount+")-2.1.1");
                    zcpHashMap.remove(sName);
                    __trace("returnZCConnection("+sName+","+zcpc.lCount+")-2.1.2");
                    zcpc=null;
                    __trace("returnZCConnection("+sName+")-2.1.3");
                }
            }
            __trace("returnZCConnection("+sName+")-3");
    }
    
    /**
     * Reads the entry without changing the count, so this caller is not counted when deciding
     * whether to close.
     */
    public synchronized ZCP peekZCConnection(String sName) throws ZZZException{
            ZCP zcpResult=null;
            ZCPoolConnection zcpc=(ZCPoolConnection)zcpHashMap.get(sName);
            if (zcpc != null) {
                zcpResult=zcpc.getZCP();
            }
        return zcpResult;
    }
    
}
