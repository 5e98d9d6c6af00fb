/*
 * Stand-in of the platform's EndOperationTransactionArgs (not the platform itself): the end of an
 * operation's transaction; the plug-ins here read nothing from it.
 */
package kd.bos.entity.plugin.args;

public class EndOperationTransactionArgs {
}
