/*
 * Stand-in of the platform's client proxy (not the platform itself): actions sent to the client of a
 * view; the stand-in records them on the view.
 */
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);
}

