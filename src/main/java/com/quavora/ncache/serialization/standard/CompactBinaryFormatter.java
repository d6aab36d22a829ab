package com.quavora.ncache.serialization.standard;

import Quavora.NCache.Caching.DatasourceProviders.ClassPaths;
import Quavora.NCache.Common.DirectoryUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns values into bytes and back with Java serialization. A registered compact type goes out as
 * its handle, its place in the registration order, instead of its full class description, so both
 * ends register the same types in the same order; -1 stands before a type sent in full.
 */
public final class CompactBinaryFormatter
{
    private static final List<Class<?>> _compactTypes = new CopyOnWriteArrayList<Class<?>>();

    public static synchronized void registerCompactType(Class<?> type)
    {
        if (!_compactTypes.contains(type))
        {
            _compactTypes.add(type);
        }
    }

    public static byte[] toByteBuffer(Object graph, String cacheId) throws IOException
    {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ObjectOutputStream output = new ObjectOutputStream(buffer)
        {
            @Override
            protected void writeClassDescriptor(ObjectStreamClass descriptor) throws IOException
            {
                int handle = _compactTypes.indexOf(descriptor.forClass());
                writeShort(handle);
                if (handle < 0)
                {
                    super.writeClassDescriptor(descriptor);
                }
            }
        })
        {
            output.writeObject(graph);
        }
        return buffer.toByteArray();
    }

    /**
     * Given a cache id, classes that the service does not have are looked for in the jars deployed
     * for that cache.
     */
    public static Object fromByteBuffer(byte[] buffer, String cacheId) throws IOException, ClassNotFoundException
    {
        File deployed = cacheId == null ? null : DirectoryUtil.createDeployAssemblyFolder(cacheId);
        return fromByteBuffer(buffer, deployed != null && deployed.isDirectory() ? ClassPaths.addPath(deployed) : null);
    }

    /**
     * Classes that the service does not have are looked for in the given loader, when there is one.
     */
    public static Object fromByteBuffer(byte[] buffer, ClassLoader deployedClasses) throws IOException, ClassNotFoundException
    {
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(buffer))
        {
            @Override
            protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
            {
                short handle = readShort();
                return handle < 0 ? super.readClassDescriptor() : ObjectStreamClass.lookup(_compactTypes.get(handle));
            }

            @Override
            protected Class<?> resolveClass(ObjectStreamClass descriptor) throws IOException, ClassNotFoundException
            {
                try
                {
                    return super.resolveClass(descriptor);
                }
                catch (ClassNotFoundException e)
                {
                    if (deployedClasses == null)
                    {
                        throw e;
                    }
                    return Class.forName(descriptor.getName(), false, deployedClasses);
                }
            }
        })
        {
            return input.readObject();
        }
    }
}
