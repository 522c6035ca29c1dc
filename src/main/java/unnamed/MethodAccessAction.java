/*
 * Privileged action with no result: run turns off Java access checks on the stored method and
 * returns null.
 */
package unnamed;

import java.lang.reflect.Method;
import java.security.PrivilegedAction;

/**
 * Makes a reflected method accessible inside AccessController.doPrivileged.
 */
public class MethodAccessAction implements PrivilegedAction {
    public final Method method;

    @Override
    public Object run() {
        method.setAccessible(true);
        return null;
    }

    public MethodAccessAction(Method method) {
        this.method = method;
    }
}
