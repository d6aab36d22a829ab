package Quavora.NCache.Common.RPCFramework;

import Quavora.NCache.Common.RPCFramework.DotNetRPC.TargetObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls the methods of one target object by their name and overload.
 */
public class RPCService<T>
{
    private final TargetObject _targetObject;

    public RPCService(TargetObject targetObject)
    {
        _targetObject = targetObject;
    }

    /**
     * Throws what the target method throws; an Error thrown there comes wrapped in an Exception.
     */
    public Object InvokeMethodOnTarget(String methodName, int overload, Object[] arguments) throws Exception
    {
        Method method = _targetObject.GetMethod(methodName, overload);
        if (method == null)
        {
            throw new NoSuchMethodException(_targetObject.getTarget().getClass().getSimpleName() + " has no method " + methodName + " with overload " + overload);
        }
        try
        {
            return method.invoke(_targetObject.getTarget(), arguments);
        }
        catch (InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : new Exception(cause.toString(), cause);
        }
    }
}
