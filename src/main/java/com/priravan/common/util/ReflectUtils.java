package com.priravan.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 反射工具
 */
public class ReflectUtils {

    /**
     * Calls a method by name. A public method (also an inherited one) is looked up first; failing
     * that, a method declared by cls itself, whatever its access. Any failure is logged and gives
     * null, or the default value (false, 0) when retType is a primitive type, so callers may
     * unbox the result.
     *
     * @param retType    type of the result
     * @param cls        class that has the method
     * @param method     method name
     * @param paramTypes parameter types, null for none
     * @param receiver   object to call it on, null for a static method
     * @param args       arguments, null for none
     */
    @SuppressWarnings("unchecked")
    public static <T> T invoke(Class<T> retType, Class<?> cls, String method,
            Class<?>[] paramTypes, Object receiver, Object[] args) {
        Object result = null;
        try {
            Method m;
            try {
                m = cls.getMethod(method, paramTypes);
            } catch (NoSuchMethodException e) {
                m = cls.getDeclaredMethod(method, paramTypes);
                m.setAccessible(true);
            }
            result = m.invoke(receiver, args);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        if (result == null && retType != null && retType.isPrimitive()) {
            result = defaultValue(retType);
        }
        return (T) result;
    }

    /**
     * Writes a field by name. With declared true the field is looked up among those cls itself
     * declares (private ones included) and made accessible; otherwise among its public fields.
     * The field must be of valueType. Failures are logged.
     */
    public static void setValue(Class<?> valueType, Class<?> cls, String field, Object receiver,
            Object value, boolean declared) {
        try {
            Field f = declared ? cls.getDeclaredField(field) : cls.getField(field);
            if (valueType != null && f.getType() != valueType) {
                LogUtils.w("Field " + field + " is " + f.getType() + ", not " + valueType);
                return;
            }
            if (declared) {
                f.setAccessible(true);
            }
            f.set(receiver, value);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == char.class) {
            return Character.valueOf((char) 0);
        } else if (type == byte.class) {
            return Byte.valueOf((byte) 0);
        } else if (type == short.class) {
            return Short.valueOf((short) 0);
        } else if (type == int.class) {
            return Integer.valueOf(0);
        } else if (type == long.class) {
            return Long.valueOf(0L);
        } else if (type == float.class) {
            return Float.valueOf(0f);
        } else if (type == double.class) {
            return Double.valueOf(0d);
        }
        return null;
    }
}
