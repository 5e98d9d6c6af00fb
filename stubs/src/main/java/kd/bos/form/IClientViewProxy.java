/*
 * Stand-in of the platform's client proxy (not the platform itself): calls on client controls.
 */
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String methodName, Object... args);
}
