/*
 * Stand-in of the platform's operation message (not the platform itself).
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
