/*
 * Pairs a startup loader with a last-alive timestamp and a wait-retry counter. The class only
 * stores these through getters and setters and enforces no rules, so any meaning for the timestamp
 * or the count comes from its callers.
 */
package Quavora.NCache.SocketServer.CacheLoader;

import java.util.Date;

public class CacheStartupLoaderInfo {

    private ICacheStartupLoader loader;
    private Date lastAliveTimestamp;
    private int waitRetries;

    public CacheStartupLoaderInfo(ICacheStartupLoader loader) {
        this.loader = loader;
    }

    public ICacheStartupLoader getLoader() {
        return loader;
    }

    public void setLoader(ICacheStartupLoader loader) {
        this.loader = loader;
    }

    public Date getLastAliveTimestamp() {
        return lastAliveTimestamp;
    }

    public void setLastAliveTimestamp(Date lastAliveTimestamp) {
        this.lastAliveTimestamp = lastAliveTimestamp;
    }

    public int getWaitRetries() {
        return waitRetries;
    }

    public void setWaitRetries(int waitRetries) {
        this.waitRetries = waitRetries;
    }

}
