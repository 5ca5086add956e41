/*
 * Tests PowerVisibleActivity, where a notice's visibility is chosen by department, job and group.
 * It also tests the pickers that screen opens for a result: JobAndDeptActivity, which itself opens
 * DeptSegmentActivity, JobCodeActivity and GroupCodeActivity. Each screen is launched on its own.
 * openPicker therefore records the intent that opened each picker, and answer hands a finished
 * picker's result back to its caller under that intent. Choices are checked both on the screens,
 * as drawable resource ids, and in the codes RayChatModel saves.
 */
package com.talvinor.raychat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talvinor.raychat.db.BumenDao;
import com.talvinor.raychat.domain.BumenInfo;
import com.talvinor.raychat.domain.JobAndDeptEntity;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.main.activity.DeptSegmentActivity;
import com.talvinor.raychat.main.activity.GroupCodeActivity;
import com.talvinor.raychat.main.activity.JobAndDeptActivity;
import com.talvinor.raychat.main.activity.JobCodeActivity;
import com.talvinor.raychat.main.activity.PowerVisibleActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.RayChatServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisibilityPickersTest extends AppTestBase {

    /**
     * Keyed by picker class, so each class keeps only the latest intent that opened it. The map is
     * static and its entries survive between tests, but openPicker overwrites an entry before
     * answer reads it in every test here.
     */
    private static final Map<Class<?>, Intent> requests = new HashMap<>();

    /** The preferences object outlives a test, so each starts from a fresh install's choices. */
    @Before
    public void noSavedChoices() {
        // Every flag is set to false and every saved code to "". The empty string is the value the
        // tests later expect once everything is unticked.
        RayChatModel model = RayChatHelper.getInstance().getModel();
        model.setNotificationDept(false);
        model.setNotificationJob(false);
        model.setNotificationLogic(false);
        model.setNotificationDeptCode("");
        model.setNotificationDeptCodeAll("");
        model.setNotificationJobCode("");
        model.setNotificationGroupCode("");
    }

    private static int icon(Activity activity, int id) {
        // Returns the resource id the ImageView's current drawable was made from. Icon state is
        // therefore compared as ids such as R.drawable.power_true or power_false, not as pixels.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a new row view with no view to reuse. The result reflects the
        // adapter's current state but is not the row drawn on screen, so the tests click on its
        // children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position) {
        // power_kejian_id holds the row's name in the row layouts of all three pickers, e.g. "研发部"
        // in the segment list.
        return ((TextView) row(list, position).findViewById(R.id.power_kejian_id)).getText().toString();
    }

    /** Opens a picker the screen started and waits until its list has rows. */
    private static Activity openPicker(Activity from, Class<?> picker, int list) throws Exception {
        // The intent is kept under the picker's class so that answer can return the picker's
        // result under the same request. The wait holds until the list has at least one row,
        // because the pickers fill their lists only after loading.
        Intent open = nextStarted(from);
        requests.put(picker, open);
        assertEquals(picker.getName(), open.getComponent().getClassName());
        final Activity activity = launch(open);
        waitFor(() -> ((ListView) activity.findViewById(list)).getAdapter().getCount() > 0);
        return activity;
    }

    /** Hands the picker's answer back to the screen that opened it for a result. */
    private static void answer(Activity caller, Activity picker) {
        // Only a finishing picker has set its final result. receiveResult delivers that result
        // code and intent to the caller's onActivityResult, paired with the stored request intent.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(requests.get(picker.getClass()), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void choosesByDepartmentJobAndGroupJoinedByAnd() throws Exception {
        logIn("13900000003", "123456");
        RayChatModel model = RayChatHelper.getInstance().getModel();
        // opened for a result as NoticeSendActivity and the moments screens do
        Activity power = launch(new Intent(app, PowerVisibleActivity.class));
        // With nothing saved, all_img is the icon showing power_true.
        assertEquals(R.drawable.power_true, icon(power, R.id.all_img));

        click(power, R.id.bubu_id);
        Activity depts = openPicker(power, JobAndDeptActivity.class, R.id.job_dept_id);
        ListView deptList = (ListView) depts.findViewById(R.id.job_dept_id);
        assertEquals("塔维诺科技", rowText(deptList, 0));
        // Ticks the first department's box, then taps its name, which opens DeptSegmentActivity
        // for the departments under it.
        row(deptList, 0).findViewById(R.id.power_img_id).performClick();
        row(deptList, 0).findViewById(R.id.power_kejian_id).performClick();
        final Activity segment = openPicker(depts, DeptSegmentActivity.class, R.id.job_dept_id_segment);
        assertEquals("塔维诺科技", ((TextView) segment.findViewById(R.id.dept_title_segment)).getText().toString());
        ListView segmentList = (ListView) segment.findViewById(R.id.job_dept_id_segment);
        assertEquals("研发部", rowText(segmentList, 0));
        assertEquals("市场部", rowText(segmentList, 1));
        // the ticked department opens with all its departments ticked; a tap unticks one
        assertEquals(R.drawable.check_box_select, shadowOf(((ImageView) row(segmentList, 1).findViewById(R.id.power_img_id)).getDrawable()).getCreatedFromResId());
        // Position 1 is 市场部, which opened ticked. The item click unticks it.
        segmentList.performItemClick(row(segmentList, 1), 1, 1);
        click(segment, R.id.dept_btn_segment);
        // The segment's choice is saved as codes each followed by a comma. After the untick a
        // single code, 2, is left.
        assertEquals("2,", model.getNotificationDeptCode());
        answer(depts, segment);
        // After the segment's answer, the top department's box still shows ticked.
        assertEquals(R.drawable.check_box_select, shadowOf(((ImageView) row(deptList, 0).findViewById(R.id.power_img_id)).getDrawable()).getCreatedFromResId());
        click(depts, R.id.dept_btn);
        // The top-level choice is saved apart from the segment's, in DeptCodeAll, here as "1,".
        assertEquals("1,", model.getNotificationDeptCodeAll());
        answer(power, depts);
        // The department flag turns on once departments are chosen, and all_img switches to
        // power_false.
        assertTrue(model.getNotificationDept());
        assertEquals(R.drawable.power_true, icon(power, R.id.bubu_img));
        assertEquals(R.drawable.power_false, icon(power, R.id.all_img));

        click(power, R.id.zhiwei_power_id);
        Activity jobs = openPicker(power, JobCodeActivity.class, R.id.job_code_id);
        ListView jobList = (ListView) jobs.findViewById(R.id.job_code_id);
        assertEquals("Android工程师", rowText(jobList, 2));
        // Jobs are ticked by an item click on the row, while departments and groups are ticked by
        // clicking the row's tick image.
        jobList.performItemClick(row(jobList, 2), 2, 2);
        click(jobs, R.id.job_btn);
        // The leading zero stays, because codes are kept as strings.
        assertEquals("03,", model.getNotificationJobCode());
        answer(power, jobs);
        assertTrue(model.getNotificationJob());
        assertEquals(R.drawable.power_true, icon(power, R.id.zhiwei_power_img));

        click(power, R.id.group_power_id);
        Activity groups = openPicker(power, GroupCodeActivity.class, R.id.group_id);
        ListView groupList = (ListView) groups.findViewById(R.id.group_id);
        assertEquals("管理层", rowText(groupList, 1));
        row(groupList, 1).findViewById(R.id.power_img_id).performClick();
        click(groups, R.id.group_btn);
        // Clicking the tick image on row 1 (管理层) saves that group's code, 3001.
        assertEquals("3001,", model.getNotificationGroupCode());
        answer(power, groups);
        assertEquals(R.drawable.power_true, icon(power, R.id.group_power_img));

        // Picking radio_and before finishing makes the result carry "and" as its logic.
        click(power, R.id.radio_and);
        click(power, R.id.iv_power_finish_id);
        // The finish button sets result code 5 and an intent holding the logic and three
        // Serializable lists, one each for departments, jobs and groups.
        assertEquals(5, shadowOf(power).getResultCode());
        Intent result = shadowOf(power).getResultIntent();
        assertEquals("and", result.getStringExtra("logic"));
        // The first department entry sent back is the top-level code 1 from DeptCodeAll.
        assertEquals("1", ((List<JobAndDeptEntity>) result.getSerializableExtra("deptcode")).get(0).getDeptcode());
        assertEquals("03", ((List<JobAndDeptEntity>) result.getSerializableExtra("jobcode")).get(0).getJobcode());
        assertEquals("3001", ((List<XZGroupItem>) result.getSerializableExtra("groupcode")).get(0).getGroupid());
        // The and choice is also saved, as true in NotificationLogic.
        assertTrue(model.getNotificationLogic());
    }

    @Test
    public void savedChoicesComeBackTickedAndAllClearsThem() throws Exception {
        logIn("13900000003", "123456");
        RayChatModel model = RayChatHelper.getInstance().getModel();
        // State written straight into the model before the screen opens: jobs 03 and 05, the job
        // flag, and the and logic.
        model.setNotificationJobCode("03,05,");
        model.setNotificationJob(true);
        model.setNotificationLogic(true);
        Activity power = launch(new Intent(app, PowerVisibleActivity.class));
        // The screen restores the saved and logic as a checked radio_and.
        assertTrue(((android.widget.RadioButton) power.findViewById(R.id.radio_and)).isChecked());
        assertEquals(R.drawable.power_true, icon(power, R.id.zhiwei_power_img));
        assertEquals(R.drawable.power_false, icon(power, R.id.all_img));

        // the saved jobs come back ticked; unticking one drops it, an empty pick turns the restriction off
        click(power, R.id.zhiwei_power_id);
        Activity jobs = openPicker(power, JobCodeActivity.class, R.id.job_code_id);
        ListView jobList = (ListView) jobs.findViewById(R.id.job_code_id);
        // Row 4 holds one of the saved codes, so it opens ticked.
        assertEquals(R.drawable.check_box_select, shadowOf(((ImageView) row(jobList, 4).findViewById(R.id.power_img_id)).getDrawable()).getCreatedFromResId());
        // Rows 2 and 4 carry codes 03 and 05. Tapping both unticks every saved job.
        jobList.performItemClick(row(jobList, 2), 2, 2);
        jobList.performItemClick(row(jobList, 4), 4, 4);
        click(jobs, R.id.job_btn);
        assertEquals("", model.getNotificationJobCode());
        answer(power, jobs);
        // With no job left, the job flag goes off and all_img shows power_true again.
        assertFalse(model.getNotificationJob());
        assertEquals(R.drawable.power_true, icon(power, R.id.all_img));

        // with the departments the contacts tab keeps, the picker lists them without asking the server
        List<BumenInfo> depts = new ArrayList<>();
        // Copies RayChatServer's depts entries into the local BumenDao table, mapping each entry's
        // pcode to fathercode.
        for (Object o : RayChatServer.data.getJSONArray("depts")) {
            BumenInfo dept = new BumenInfo();
            dept.setCode(((JSONObject) o).getString("code"));
            dept.setFathercode(((JSONObject) o).getString("pcode"));
            dept.setBumen(((JSONObject) o).getString("name"));
            depts.add(dept);
        }
        new BumenDao(app).saveBumenInfo(depts);
        model.setNotificationDept(true);
        model.setNotificationDeptCodeAll("1,");
        click(power, R.id.bubu_id);
        Activity deptPicker = openPicker(power, JobAndDeptActivity.class, R.id.job_dept_id);
        ListView deptList = (ListView) deptPicker.findViewById(R.id.job_dept_id);
        // A single row, shown ticked because "1," was saved in DeptCodeAll just before.
        assertEquals(1, deptList.getAdapter().getCount());
        ImageView tick = (ImageView) row(deptList, 0).findViewById(R.id.power_img_id);
        assertEquals(R.drawable.check_box_select, shadowOf(tick.getDrawable()).getCreatedFromResId());
        tick.performClick();
        click(deptPicker, R.id.dept_btn);
        // Unticking the only department saves an empty DeptCodeAll, and on return the department
        // flag is off.
        assertEquals("", model.getNotificationDeptCodeAll());
        answer(power, deptPicker);
        assertFalse(model.getNotificationDept());

        model.setNotificationDept(true);
        model.setNotificationDeptCodeAll("1,");
        // all_id clears the department flag, the logic flag and DeptCodeAll, and moves the radio
        // to or.
        click(power, R.id.all_id);
        assertFalse(model.getNotificationDept());
        assertFalse(model.getNotificationLogic());
        assertEquals("", model.getNotificationDeptCodeAll());
        assertTrue(((android.widget.RadioButton) power.findViewById(R.id.radio_or)).isChecked());
    }

    @Test
    public void leavingAPickerWithoutChoosingKeepsTheSavedChoices() throws Exception {
        logIn("13900000003", "123456");
        RayChatModel model = RayChatHelper.getInstance().getModel();
        model.setNotificationJobCode("03,05,");
        model.setNotificationGroupCode("3001,");
        model.setNotificationDept(true);
        model.setNotificationDeptCodeAll("3,");
        Activity power = launch(new Intent(app, PowerVisibleActivity.class));

        // a list that failed to load confirms nothing
        RayChatServer.Handler jobsDo = RayChatServer.ENDPOINTS.put("jobs.do", (p, ex) -> RayChatServer.ret(0));
        RayChatServer.Handler groupsDo = RayChatServer.ENDPOINTS.put("getGroupAndMembersList.do", (p, ex) -> RayChatServer.ret(0));
        try {
            click(power, R.id.zhiwei_power_id);
            Activity jobs = launch(nextStarted(power));
            // The job picker shows its load-failure toast. Confirming an empty picker must leave
            // "03,05," as saved.
            waitFor(() -> "获取职务代码失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            click(jobs, R.id.job_btn);
            assertEquals("03,05,", model.getNotificationJobCode());
            click(power, R.id.group_power_id);
            Activity groups = launch(nextStarted(power));
            // For groups the failed load shows the end-of-list toast instead. Confirming keeps
            // "3001,".
            waitFor(() -> "已到底部,没有更多信息".equals(ShadowToast.getTextOfLatestToast()));
            click(groups, R.id.group_btn);
            assertEquals("3001,", model.getNotificationGroupCode());
        } finally {
            RayChatServer.ENDPOINTS.put("jobs.do", jobsDo);
            RayChatServer.ENDPOINTS.put("getGroupAndMembersList.do", groupsDo);
        }

        // a department opened by its name and left by the back arrow or the back key
        click(power, R.id.bubu_id);
        Activity depts = openPicker(power, JobAndDeptActivity.class, R.id.job_dept_id);
        // Tapping the name opens the segment picker, but this screen is left without answering it.
        // Leaving by back_dept, and below by the back key, keeps DeptCodeAll at "3,".
        row((ListView) depts.findViewById(R.id.job_dept_id), 0).findViewById(R.id.power_kejian_id).performClick();
        click(depts, R.id.back_dept);
        assertEquals("3,", model.getNotificationDeptCodeAll());
        click(power, R.id.bubu_id);
        depts = openPicker(power, JobAndDeptActivity.class, R.id.job_dept_id);
        row((ListView) depts.findViewById(R.id.job_dept_id), 0).findViewById(R.id.power_kejian_id).performClick();
        depts.onBackPressed();
        assertEquals("3,", model.getNotificationDeptCodeAll());
    }
}
