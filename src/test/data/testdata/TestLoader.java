/*
 * Fake loader whose startup load returns a plain string context, while a refresh wraps the new
 * text in a Context, so chained refreshes grow the text. The shared fail check runs before any
 * result is made. init must come before loading, because the startup load reads the stored
 * parameters.
 */
package testdata;

import com.quavora.ncache.runtime.cacheloader.CacheLoader;
import com.quavora.ncache.runtime.cacheloader.RefreshPreference;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A cache loader for the tests. The dataset "slow" loads until it is stopped, "failing" and
 * "interrupted" fail each load and refresh; close() leaves a mark in the system properties.
 */
public class TestLoader implements CacheLoader
{
    private Map<String, String> _parameters;

    public void init(Map<String, String> parameters, String cacheId)
    {
        _parameters = parameters;
    }

    public Object loadDatasetOnStartup(String dataset) throws Exception
    {
        if (dataset.equals("slow"))
        {
            // Sleeps sixty seconds, so this load ends only when its thread is interrupted, which
            // makes sleep throw InterruptedException.
            Thread.sleep(60000);
        }
        fail(dataset);
        // With source "the warehouse", dataset "products" yields "products from the warehouse".
        return dataset + " from " + _parameters.get("source");
    }

    public Object refreshDataset(String dataset, Object context) throws Exception
    {
        fail(dataset);
        // A Context is unwrapped to its text first. So refreshing Context "products refreshed from
        // x" gives the text "products refreshed from products refreshed from x".
        return new Context(dataset + " refreshed from " + (context instanceof Context ? ((Context) context).text : context));
    }

    public Map<String, RefreshPreference> getDatasetsToRefresh(Map<String, Object> contexts)
    {
        Map<String, RefreshPreference> datasets = new HashMap<>();
        // Each key joins the dataset with its context's text, e.g. "prices null". A null context
        // asks for a refresh at the next time of day, and any other context asks for one now.
        contexts.forEach((dataset, context) -> datasets.put(dataset + " " + context, context == null ? RefreshPreference.RefreshOnNextTimeOfDay : RefreshPreference.RefreshNow));
        return datasets;
    }

    private static void fail(String dataset) throws Exception
    {
        if (dataset.equals("failing"))
        {
            throw new Exception("the warehouse is closed");
        }
        if (dataset.equals("interrupted"))
        {
            throw new InterruptedException();
        }
    }

    public void close()
    {
        System.setProperty("testdata.loader.closed", "true");
    }

    public static class Context implements Serializable
    {
        final String text;

        Context(String text)
        {
            this.text = text;
        }

        public String toString()
        {
            return "Context " + text;
        }
    }
}
