/*
 * Stand-in of the platform's AbstractMobFormPlugin (not the platform itself): a plug-in of a mobile form.
 */
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
