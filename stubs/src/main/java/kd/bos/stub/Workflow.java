/*
 * Part of the platform stand-in (not the platform itself): the workflow engine's call of the workflow
 * plug-ins bound to a bill entity ("workflowPlugins" in its metadata) when a node of its process ends,
 * e.g. the event "complete@Consent" on approval; the business key is the bill's pk.
 */
package kd.bos.stub;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

public final class Workflow {

    private Workflow() {
    }

    public static void notify(String entityNumber, Object pk, String eventName) {
        AgentExecution execution = new AgentExecution() {
            @Override
            public String getEventName() {
                return eventName;
            }

            @Override
            public String getBusinessKey() {
                return pk == null ? null : pk.toString();
            }

            @Override
            public String getEntityNumber() {
                return entityNumber;
            }
        };
        for (String className : Metadata.plugins(entityNumber, "workflowPlugins")) {
            try {
                ((IWorkflowPlugin) Class.forName(className).getDeclaredConstructor().newInstance()).notify(execution);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("workflow plug-in " + className + " can't be created", e);
            }
        }
    }
}
