/*
 * Combines the read-through and write-through provider contracts into one type, adding no members
 * of its own.
 */
package Quavora.NCache.SocketServer;

import com.quavora.ncache.runtime.datasourceprovider.ReadThruProvider;
import com.quavora.ncache.runtime.datasourceprovider.WriteThruProvider;

public interface RemoteBackingSource extends ReadThruProvider, WriteThruProvider {

}
