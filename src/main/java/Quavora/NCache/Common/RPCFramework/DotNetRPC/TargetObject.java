package Quavora.NCache.Common.RPCFramework.DotNetRPC;

import Quavora.NCache.Common.RPCFramework.TargetMethodAttribute;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * An object that commands call, with its public methods indexed by their TargetMethodAttribute.
 */
public class TargetObject
{
    private final Object _target;
    private final Map<String, Method> _methods = new HashMap<String, Method>();

    public TargetObject(Object target)
    {
        _target = target;
        for (Method method : target.getClass().getMethods())
        {
            TargetMethodAttribute attribute = method.getAnnotation(TargetMethodAttribute.class);
            if (attribute != null)
            {
                _methods.put(attribute.privateMethod() + "#" + attribute.privateOverload(), method);
            }
        }
    }

    public Object getTarget()
    {
        return _target;
    }

    /**
     * Null when the target has no method of that name and overload.
     */
    public Method GetMethod(String methodName, int overload)
    {
        return _methods.get(methodName + "#" + overload);
    }
}
