/*
 * Tests the business-data bill's template chooser. Each test reseeds data, opens the list
 * hpdi_bizdatabill and takes the chooser as the form the list opened last after its
 * donothing_newbill operation. The tests check that the chooser refuses to open without the
 * security flag, and that changing the org, template or scope shows, requires or clears the fields
 * that depend on them. They also check how the org, template and item lookups are narrowed, and
 * that ok checks the input before it either returns the choice to the list or opens the bill
 * itself.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import static kd.swc.hpdi.formplugin.web.bizdata.BizDataBillSeed.G1;
import static kd.swc.hpdi.formplugin.web.bizdata.BizDataBillSeed.G2;
import static kd.swc.hpdi.formplugin.web.bizdata.BizDataBillSeed.G3;
import static kd.swc.hpdi.formplugin.web.bizdata.BizDataBillSeed.I2;
import static kd.swc.hpdi.formplugin.web.bizdata.BizDataBillSeed.O1;
import static kd.swc.hpdi.formplugin.web.bizdata.BizDataBillSeed.O2;
import static kd.swc.hpdi.formplugin.web.bizdata.BizDataBillSeed.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.stub.Host;
import kd.bos.stub.Store;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;

/**
 * The template chooser (hpdi_bizdatabillchoicetpl) opened from the bill list through the platform stand-in.
 */
class BizDataBillChoiceTplTest {

    private ListView list;

    @BeforeEach
    void seed() {
        // Runs before every test, so each test gets a fresh list view to open the chooser from.
        BizDataBillSeed.seed();
        list = BizDataBillSeed.list("hpdi_bizdatabill", null);
    }

    private FormView chooser() {
        list.invokeOperation("donothing_newbill");
        // The chooser is whatever form the list opened last, so nothing else may be shown between
        // the operation and this call.
        return BizDataBillSeed.lastOpened(list);
    }

    @Test
    void opensOnlyWithTheFlagAndFillsAPermittedOrg() {
        // With only O2 permitted, the org the chooser fills in on open must be O2.
        BizDataBillSeed.permitOrgs(O2);
        FormView chooser = chooser();
        assertTrue(chooser.isOpened());
        assertEquals(O2, chooser.getModel().getDataEntity().getLong("org.id"));

        // A bare parameter lacks the flag that setSwcSecurityFlag adds in the workbench test, so
        // the form must stay unopened.
        FormShowParameter bare = new FormShowParameter();
        bare.setFormId("hpdi_bizdatabillchoicetpl");
        assertFalse(Host.open(bare).isOpened());
    }

    @Test
    void orgTemplateAndScopeChangesCascade() {
        FormView chooser = chooser();
        // Template G2 shows submissionflex with scope "1"; scope "2" then shows the bizitems field
        // and makes it required.
        chooser.getModel().setValue("bizitemgroup", G2);
        assertEquals(Boolean.TRUE, chooser.record().visible.get("submissionflex"));
        assertEquals("1", chooser.getModel().getValue("submissionscope"));
        chooser.getModel().setValue("submissionscope", "2");
        assertEquals(Boolean.TRUE, chooser.record().visible.get("bizitems"));
        assertEquals(Boolean.TRUE, chooser.record().mustInput.get("bizitems"));

        chooser.getModel().setValue("bizitems", Collections.singletonList(I2));
        // Switching to G1 hides the flex field, resets the scope to "1" and empties the items
        // picked under G2.
        chooser.getModel().setValue("bizitemgroup", G1);
        assertEquals(Boolean.FALSE, chooser.record().visible.get("submissionflex"));
        assertEquals("1", chooser.getModel().getValue("submissionscope"));
        assertTrue(chooser.getModel().getDataEntity().getDynamicObjectCollection("bizitems").isEmpty());

        chooser.getModel().setValue("org", O2);
        assertNull(chooser.getModel().getValue("bizitemgroup"));
        // Clearing the org is refused: the old value O2 comes back and a tip names the field.
        chooser.getModel().setValue("org", null);
        assertEquals(O2, chooser.getModel().getDataEntity().getLong("org.id"));
        assertEquals("tip: “算发薪管理组织”不允许清空。", chooser.record().lastMessage());
    }

    @Test
    void lookupsAreNarrowedByOrgInUseItemsAndDataRules() {
        FormView chooser = chooser();
        BasedataEdit items = chooser.getControl("bizitems");
        // Without a template the item lookup opens nothing and only tips.
        assertNull(items.openF7(-1));
        assertEquals("tip: 请选择“业务数据模板”。", chooser.record().lastMessage());

        // The template lookup offers G1 and G3 but not G2, although G2 can still be set directly
        // on the model.
        assertEquals(Arrays.asList(G1, G3), ids(((BasedataEdit) chooser.getControl("bizitemgroup")).openF7(-1)));
        chooser.getModel().setValue("bizitemgroup", G2);
        assertEquals(Arrays.asList(I2), ids(items.openF7(-1)));
        // A data rule on the bill entry's bizitem that keeps only ids other than I2 leaves the
        // item lookup empty, since I2 was its only entry.
        Store.get().seed("{\"perm_datarule\": [{\"user\": 2000000000001, \"entity\": \"hpdi_bizdatabillent\","
                + " \"prop\": \"bizitem\", \"field\": \"id\", \"cp\": \"!=\", \"value\": \"" + I2 + "\"}]}");
        assertTrue(items.openF7(-1).isEmpty());
    }

    @Test
    void templateLookupNeedsAnOrg() {
        // O1 is permitted only for another entity, so no org is filled in and the template lookup
        // refuses with a tip.
        Store.get().seed("{\"perm_userorg\": [{\"user\": 2000000000001, \"org\": " + O1 + ", \"entity\": \"hpdi_other\"}]}");
        FormView chooser = chooser();
        assertNull(chooser.getModel().getValue("org"));
        assertNull(((BasedataEdit) chooser.getControl("bizitemgroup")).openF7(-1));
        assertEquals("tip: 请选择“算发薪管理组织”。", chooser.record().lastMessage());
    }

    @Test
    void okChecksTheInputThenReturnsTheChoice() {
        FormView chooser = chooser();
        chooser.invokeOperation("ok");
        assertEquals("tip: 请先选择“业务数据模板”。", chooser.record().lastMessage());
        chooser.getModel().setValue("bizitemgroup", G2);
        chooser.getModel().setValue("submissionscope", "2");
        chooser.invokeOperation("ok");
        assertEquals("tip: 请选择“指定业务项目”。", chooser.record().lastMessage());
        // Each failed check leaves the chooser open with a tip.
        assertFalse(chooser.isClosed());

        chooser.getModel().setValue("bizitems", Collections.singletonList(I2));
        chooser.invokeOperation("ok");
        assertTrue(chooser.isClosed());
        // On success the choice goes back to the list as a map of bizItemGroupId, orgId and
        // mulBizItemIds, and the list then shows the bill form.
        Map<?, ?> returned = (Map<?, ?>) chooser.record().returnData;
        assertEquals(G2, returned.get("bizItemGroupId"));
        assertEquals(O1, returned.get("orgId"));
        assertEquals(Collections.singletonList(I2), returned.get("mulBizItemIds"));
        assertEquals("hpdi_bizdatabill", list.record().lastShown().getFormId());
    }

    @Test
    void openedFromTheWorkbenchItOpensTheBillItself() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hpdi_bizdatabillchoicetpl");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Opened with appid and billtype, ok opens the bill in a new main tab instead of returning
        // data to the parent.
        parameter.setCustomParam("appid", "hstc");
        parameter.setCustomParam("billtype", "1");
        SWCSecurityServiceHelper.setSwcSecurityFlag(parameter);
        list.showForm(parameter);
        FormView chooser = BizDataBillSeed.lastOpened(list);
        chooser.getModel().setValue("bizitemgroup", G3);
        chooser.invokeOperation("ok");

        assertTrue(chooser.isClosed());
        assertNull(chooser.record().returnData);
        FormShowParameter bill = list.record().lastShown();
        assertEquals("hpdi_bizdatabill", bill.getFormId());
        assertEquals(ShowType.MainNewTabPage, bill.getOpenStyle().getShowType());
        assertEquals(G3, ((Number) bill.getCustomParam("bizItemGroupId")).longValue());
        assertEquals(Collections.singletonList(I2), bill.getCustomParam("mulBizItemIds"));
    }
}
