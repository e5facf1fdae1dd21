/*
 * Gates reflective calls into OLogger by the caller's package and finds the method to call by name
 * and by runtime argument types. Argument classes are computed from the values, with boxed
 * wrappers mapped to primitives through a static table. The first declared method match is not
 * taken; the loop keeps the last method whose parameter types accept those classes. Every failure,
 * including a refused caller, reaches the caller as IllegalAccessException.
 */
package oracle.opatch.opatchlogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class OLoggerACL
{
    /**
     * Keyed by a wrapper's simple class name; values are the primitive types, so boxed arguments
     * can match OLogger methods declared with primitive parameters.
     */
    private final static Map<String, Class<?>> primitiveClazz = new HashMap<String, Class<?>>();
    private final static String INTEGER = "Integer";
    private final static String BYTE = "Byte";
    private final static String CHARACTOR = "Charactor";
    private final static String SHORT = "Short";
    private final static String LONG = "Long";
    private final static String FLOAT = "Float";
    private final static String DOUBLE = "Double";
    private final static String BOOLEAN = "Boolean";

    static
    {
        primitiveClazz.put(INTEGER, Integer.TYPE);
        primitiveClazz.put(BYTE, Byte.TYPE);
        primitiveClazz.put(CHARACTOR, Character.TYPE);
        primitiveClazz.put(SHORT, Short.TYPE);
        primitiveClazz.put(LONG, Long.TYPE);
        primitiveClazz.put(FLOAT, Float.TYPE);
        primitiveClazz.put(DOUBLE, Double.TYPE);
        primitiveClazz.put(BOOLEAN, Boolean.TYPE);
    }

    public static Object invokeOLogger(Object caller, String method,Object[] args) throws IllegalAccessException
    {
        // For example, caller class "oracle.opatch.Foo" gives package "oracle.opatch"; a class
        // name with no dot leaves the package "" and is refused.
        String callerName = caller.getClass().getName();
        String packageName = "";
        if (callerName.lastIndexOf(".") != -1)
        {
            packageName = callerName.substring(0, callerName.lastIndexOf("."));
        }
        // Only callers from the oracle.opatch package may invoke OLogger
        if (packageName.equals("oracle.opatch"))
        {
            // The package test is exact, so callers in subpackages such as
            // oracle.opatch.opatchfafmw never reach this point.
            try
            {
                // OLogger is looked up by name on every call; if it cannot be loaded, the
                // ClassNotFoundException is rewrapped below.
                Class ologger = Class.forName("oracle.opatch.opatchlogger.OLogger");
                // With null args this stays empty, so only zero-parameter methods can match.
                Class[] argTypes = new Class[0];
                if (args != null)
                {
                    argTypes = new Class[args.length];
                    for (int i = 0; i < args.length; i++)
                    {
                        // A null element makes getClass throw NullPointerException, which ends in
                        // the catch-all handler below.
                        argTypes[i] = args[i].getClass();
                        String className = argTypes[i].getName();
                        // For example, java.lang.Integer becomes "Integer" and then int.class;
                        // classes with no entry in the map, such as String, keep their own class.
                        className = className.substring(className.lastIndexOf(".") + 1);
                        Class primitiveClass = primitiveClazz.get(className);
                        if (primitiveClass != null)
                        {
                            argTypes[i] = primitiveClass;
                        }
                    }
                }
                Method desiredMethod = null;
                Method[] methods = ologger.getDeclaredMethods();
                // All declared methods are scanned whatever their visibility, and the loop never
                // breaks, so when several overloads fit, the one last in getDeclaredMethods'
                // order, which the JDK leaves unspecified, is used.
                for (int i = 0; i < methods.length; i++)
                {
                    if (methods[i].getName().equals(method))
                    {
                        Class[] pTypes = methods[i].getParameterTypes();
                        boolean paraApplicable = true;
                        if (pTypes.length == argTypes.length)
                        {
                            for (int j = 0; j < pTypes.length; j++)
                            {
                                // A declared superclass or interface parameter accepts a subclass
                                // argument, while a primitive parameter accepts only the identical
                                // primitive type.
                                if (!pTypes[j].isAssignableFrom(argTypes[j]))
                                {
                                    paraApplicable = false;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            paraApplicable = false;
                        }
                        if (paraApplicable)
                        {
                            desiredMethod = methods[i];
                        }
                    }
                }
                if (desiredMethod == null)
                {
                    // For example, argument types int and java.lang.String give "int
                    // ,java.lang.String" in the message.
                    String argsFormat = "";
                    for (int i = 0; i < argTypes.length; i++)
                    {
                        argsFormat += argTypes[i].getName();
                        if (i != argTypes.length - 1)
                        {
                            argsFormat += " ,";
                        }
                    }
                    throw new NoSuchMethodException("The method " + method + "(" + argsFormat + ")" + " does not exist in OLogger.");
                }
                // The class object is passed as receiver; Method.invoke ignores the receiver for
                // static methods, while for an instance method it throws IllegalArgumentException,
                // which is rewrapped below.
                return desiredMethod.invoke(ologger, args);
            }
            catch (SecurityException e)
            {
                // Each handler converts its exception to IllegalAccessException, the only checked
                // exception this method declares, keeping just the message.
                throw new IllegalAccessException(e.getMessage());
            }
            catch (NoSuchMethodException e)
            {
                throw new IllegalAccessException(e.getMessage());
            }
            catch (IllegalArgumentException e)
            {
                throw new IllegalAccessException(e.getMessage());
            }
            catch (InvocationTargetException e)
            {
                String excepMsg = e.getMessage();
                Throwable t = e;
                // Walks to the deepest cause so the message reported is the one thrown inside
                // OLogger, not the reflection wrapper's.
                while (t.getCause() != null)
                {
                    excepMsg = t.getCause().getMessage();
                    t = t.getCause();
                }
                throw new IllegalAccessException(excepMsg);
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalAccessException(e.getMessage());
            }
            catch (Throwable t)
            {
                // Covers anything not caught above, such as a NullPointerException from a null
                // argument.
                throw new IllegalAccessException("Exception occurs on OLogger method execution : " +t.getMessage());
            }
        }
        else
        {
            throw new IllegalAccessException("Permission denied. Access is available only for class in package oracle.opatch");
        }
    }
}
