/*
 * Stand-in of the platform's workflow execution (not the platform itself): what a workflow plug-in is
 * told about the event and the bill it concerns.
 */
package kd.bos.workflow.api;

public interface AgentExecution {

    String getEventName();

    String getBusinessKey();

    String getEntityNumber();
}
