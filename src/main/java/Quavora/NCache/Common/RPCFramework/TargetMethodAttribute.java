package Quavora.NCache.Common.RPCFramework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the method that a command calls: its name on the wire and the overload number.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TargetMethodAttribute
{
    String privateMethod();

    int privateOverload();
}
