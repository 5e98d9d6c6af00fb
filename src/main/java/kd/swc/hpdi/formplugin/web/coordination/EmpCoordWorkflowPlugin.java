/*
 * Workflow plugin that acts when a node completes with consent. It finds the coordination business
 * object whose verification bill type matches the workflow's entity and asks the employee
 * coordination service, chosen by that object's scene and application, to make the approved bill
 * effective. Other events are only logged.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.hr.hbp.business.coordination.impl.AbstractEmployeeCoordService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 审批同意后使变动核对单生效的工作流插件
 */
public class EmpCoordWorkflowPlugin implements IWorkflowPlugin {

    private static final Log LOGGER = LogFactory.getLog(EmpCoordWorkflowPlugin.class);

    @Override
    public void notify(AgentExecution execution) {
        String eventName = execution.getEventName();
        LOGGER.info("eventName value is :{} ",eventName);
        if (HRStringUtils.equals("complete@Consent", eventName)) {
            String businessKey = execution.getBusinessKey();
            String entityNumber = execution.getEntityNumber();
            LOGGER.info("businessKey value is :{} , entityNumber is:{}",businessKey,entityNumber);
            if (HRStringUtils.isNotEmpty(businessKey)) {
                // The business key must be numeric, because Long.valueOf throws
                // NumberFormatException otherwise; an empty key skips the whole branch.
                Long businessId = Long.valueOf(businessKey);
                HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
                // The bill is loaded only to confirm that it exists; when it is missing nothing is
                // made effective and a log line is written.
                DynamicObject currentDynamicObject = hrBaseServiceHelper.loadOne(businessId);
                if (null != currentDynamicObject) {
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_coordbizobject");
                    DynamicObject bizObject = serviceHelper.queryOriginalOne("id,name,objectype.number,scene.number,coordapp.number,verifbilltype.number",
                            new QFilter("verifbilltype.number", "=", entityNumber).toArray());
                    // 审批通过后使核对单生效
                    if (bizObject != null) {
                        // The service is picked by scene and coordination app numbers, and the
                        // single approved bill id is passed together with the object type number.
                        AbstractEmployeeCoordService.matchService(bizObject.getString("scene.number"), bizObject.getString("coordapp.number")).effectVerifBills(bizObject.getString("objectype.number"), Collections.singletonList(businessId));
                    } else {
                        LOGGER.info("bizObject value is :{} ","null");
                    }
                } else {
                    LOGGER.info("currentDynamicObject value is :{} ","null");
                }
            }
        }
    }
}
