/*
 * Drives LoaderServer for one cache with TestLoader deployed. Tests start loaders through the
 * command channel, then poll TaskCompletedStatus for that cache. Contexts cross as bytes from
 * CompactBinaryFormatter: they are encoded before sending and decoded afterwards with the cache
 * id, so TestLoader's Context class resolves. The tests cover startup loads and refresh chains,
 * the datasets a loader names, stopping a running load, retries on failure, a disabled loader,
 * status with no loader, and start errors.
 */
package Quavora.NCache.SocketServer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Quavora.NCache.Common.CacheLoader.LoaderConfig;
import Quavora.NCache.Common.CacheLoader.LoaderStatusInfo;
import Quavora.NCache.Common.Enum.LoaderStatus;
import Quavora.NCache.StandIn.CacheServerStandIn;

import com.quavora.ncache.runtime.cacheloader.RefreshPreference;
import com.quavora.ncache.serialization.standard.CompactBinaryFormatter;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoaderServerTest
{
    private static final String Cache = "orders";
    private static CacheServerStandIn _cacheServer;

    @BeforeAll
    static void start() throws Exception
    {
        ServiceFixture.start();
        ServiceFixture.deploy(Cache, "TestLoader");
        _cacheServer = ServiceFixture.connect();
    }

    @AfterAll
    static void stop() throws Exception
    {
        _cacheServer.close();
        ServiceFixture.host.stopservice();
    }

    /**
     * The tag names the dataset. toLoad true makes a startup load, and false a refresh from the
     * given context, which is encoded here and stays null when none is given.
     */
    private static LoaderConfig config(String tag, boolean toLoad, Object context) throws Exception
    {
        LoaderConfig config = new LoaderConfig();
        config.setFullName("TestLoader.jar");
        config.setAssembly("TestLoader.jar");
        config.setClassName("testdata.TestLoader");
        config.setTag(tag);
        config.setToLoad(toLoad);
        config.setEnabled(true);
        // TestLoader's init stores these parameters, and its startup load reads "source".
        config.setStartupParams(Map.of("source", "the warehouse"));
        config.setUserContext(context == null ? null : CompactBinaryFormatter.toByteBuffer(context, Cache));
        return config;
    }

    private static Object run(LoaderConfig config) throws Exception
    {
        // StartLoader answers null when it accepts the loader, and a message otherwise.
        assertNull(_cacheServer.call("LoaderServer", "StartLoader", 1, Cache, config));
        // Polls at most 100 times, 50 ms apart, so for about five seconds.
        for (int i = 0; i < 100 && !status().getCompleted(); i++)
        {
            Thread.sleep(50);
        }
        LoaderStatusInfo status = status();
        // Even a failed load must end Completed, which the retry test relies on.
        assertEquals(LoaderStatus.Completed, status.getLoaderStatus());
        return status.getUserContext() == null ? null : CompactBinaryFormatter.fromByteBuffer((byte[]) status.getUserContext(), Cache);
    }

    private static LoaderStatusInfo status() throws Exception
    {
        return (LoaderStatusInfo) _cacheServer.call("LoaderServer", "TaskCompletedStatus", 1, Cache);
    }

    @Test
    void loadsOnStartupThenRefreshesFromTheContextReadBack() throws Exception
    {
        assertEquals("products from the warehouse", run(config("products", true, null)));
        // A plain string context is refreshed into a Context, whose toString adds the "Context "
        // prefix.
        Object refreshed = run(config("products", false, "a plain context"));
        assertEquals("Context products refreshed from a plain context", refreshed.toString());
        // Feeding that Context back unwraps its text, so the prefix appears once while the refresh
        // text doubles.
        assertEquals("Context products refreshed from products refreshed from a plain context", run(config("products", false, refreshed)).toString());
    }

    @Test
    void answersTheDatasetsTheLoaderNamesForTheTagsAndContexts() throws Exception
    {
        LoaderConfig config = config("products", false, null);
        Map<String, Object> tags = new HashMap<>();
        // The service decodes "old" before TestLoader sees it, and TestLoader keys it "products
        // old" with RefreshNow. The null context of "prices" gives "prices null" with
        // RefreshOnNextTimeOfDay.
        tags.put("products", CompactBinaryFormatter.toByteBuffer("old", Cache));
        tags.put("prices", null);
        config.setTagsList(tags);
        assertEquals(Map.of("products old", RefreshPreference.RefreshNow, "prices null", RefreshPreference.RefreshOnNextTimeOfDay),
                _cacheServer.call("LoaderServer", "GetRefreshedDatasets", 1, Cache, config));
    }

    @Test
    void stopsALoadMidwayAndItsThreadEnds() throws Exception
    {
        // Cleared so that the check after StopLoader proves this stop closed the loader.
        System.clearProperty("testdata.loader.closed");
        assertNull(_cacheServer.call("LoaderServer", "StartLoader", 1, Cache, config("slow", true, null)));
        // Lets the load thread enter its sixty-second sleep.
        Thread.sleep(200);
        assertNull(_cacheServer.call("LoaderServer", "StopLoader", 1, Cache));
        assertEquals("true", System.getProperty("testdata.loader.closed"));
        // Waits up to about five seconds for every thread whose name contains the cache id to end.
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().contains(Cache)); i++)
        {
            Thread.sleep(50);
        }
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().contains(Cache)));
        // A stopped load reports Interrupted and still counts as completed.
        assertEquals(LoaderStatus.Interrupted, status().getLoaderStatus());
        assertTrue(status().getCompleted());
    }

    @Test
    void endsAFailedOrInterruptedLoadOrRefreshAfterItsRetries() throws Exception
    {
        LoaderConfig failing = config("failing", true, null);
        failing.setRetryInterval(1);
        long start = System.currentTimeMillis();
        assertNull(run(failing));
        // With a retry interval of 1, the failed load must take at least 1000 ms.
        assertTrue(System.currentTimeMillis() - start >= 1000);

        // An interrupted startup load and an interrupted refresh, both with retries set to 1,
        // alike end Completed without a context.
        for (boolean toLoad : new boolean[] {true, false})
        {
            LoaderConfig interrupted = config("interrupted", toLoad, null);
            interrupted.setRetries(1);
            assertNull(run(interrupted));
        }
    }

    @Test
    void answersStatusWhileTheObserverWaitsForAFirstLoader() throws Exception
    {
        // Built directly rather than through the channel, so no loader is registered for the
        // cache.
        LoaderServer loaderServer = new LoaderServer(null);
        loaderServer.initialize(null, "info");
        Thread.sleep(200);
        long start = System.currentTimeMillis();
        // Asking about a cache that has no loader must answer completed within five seconds.
        assertTrue(loaderServer.taskCompletedStatus(Cache).getCompleted());
        assertTrue(System.currentTimeMillis() - start < 5000);
        loaderServer.dispose();
    }

    @Test
    void registersADisabledLoaderWithoutRunningIt() throws Exception
    {
        LoaderConfig config = config("products", true, null);
        // A disabled loader is registered but never run, so it stays Pending and not completed.
        config.setEnabled(false);
        assertNull(_cacheServer.call("LoaderServer", "StartLoader", 1, Cache, config));
        Thread.sleep(200);
        assertEquals(LoaderStatus.Pending, status().getLoaderStatus());
        assertFalse(status().getCompleted());
    }

    @Test
    void answersWhyALoaderCannotStart() throws Exception
    {
        LoaderConfig noClass = config("products", true, null);
        noClass.setClassName(null);
        LoaderConfig noJar = config("products", true, null);
        noJar.setAssembly("");
        LoaderConfig dll = config("products", true, null);
        dll.setFullName("TestLoader.dll");
        LoaderConfig notALoader = config("products", true, null);
        notALoader.setClassName("java.util.ArrayList");
        LoaderConfig badContext = config("products", true, null);
        badContext.setUserContext("not serialized".getBytes());
        assertEquals("Missing class name", _cacheServer.call("LoaderServer", "StartLoader", 1, Cache, noClass));
        assertEquals("Missing jar name", _cacheServer.call("LoaderServer", "StartLoader", 1, Cache, noJar));
        // A .dll full name is refused even though the jar and class are right.
        assertEquals("The extension of the deployed assembly full-name is either invalid or not supported.", _cacheServer.call("LoaderServer", "StartLoader", 1, Cache, dll));
        assertEquals("The class specified does not implement ICacheLoader", _cacheServer.call("LoaderServer", "StartLoader", 1, Cache, notALoader));
        // Bytes not written by Java serialization fail the stream header check. The answer is the
        // exception's class name and message.
        assertEquals("java.io.StreamCorruptedException: invalid stream header: 6E6F7420", _cacheServer.call("LoaderServer", "StartLoader", 1, Cache, badContext));
    }
}
