/*
 * Stand-in of the platform's form data model base (not the platform itself): the type the plug-ins cast
 * a model to; the members are those of IDataModel.
 */
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
}
