/*
 * Builds a Typeface by reflectively calling Typeface's declared createFromFamiliesWithDefault
 * method, made accessible. The call passes a one-element family array, "sans-serif" as the
 * fallback name, and -1 for both int arguments.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionTypefaceLoader extends TypefaceFamilyLoader {
    @Override
    public final Typeface createFromFamilies(Object families) {
        try {
            Object[] args = new Object[4];
            args[1] = "sans-serif";
            args[2] = -1;
            args[3] = -1;
            // The array's element type is arrayClass, and its single slot holds the given families
            // object.
            Object familyArray = Array.newInstance(this.arrayClass, 1);
            args[0] = familyArray;
            Array.set(familyArray, 0, families);
            return (Typeface) this.createMethod.invoke(null, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failures are rethrown unchecked, so callers never see a checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public final Method findCreateMethod(Class fontFamily) throws NoSuchMethodException {
        Method method = Typeface.class.getDeclaredMethod("createFromFamiliesWithDefault",
                Array.newInstance(fontFamily, 1).getClass(), String.class, Integer.TYPE, Integer.TYPE);
        method.setAccessible(true);
        return method;
    }
}
