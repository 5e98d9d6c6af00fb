/*
 * Stand-in of the platform's workflow plug-in contract (not the platform itself).
 */
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {

    default void notify(AgentExecution execution) {
    }
}
