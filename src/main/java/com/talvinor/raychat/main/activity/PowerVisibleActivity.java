/*
 * This activity lets the user choose who can see something: everyone, or people picked by
 * department, job and group, combined with "and" or "or" logic. It reads the shared RayChatModel
 * to set the starting check-mark icons and radio button. Each picker is launched with its own
 * request code: 0 for departments, 1 for jobs and 3 for groups. onActivityResult stores the
 * returned list and updates the model flags and icons. The finish button writes the chosen logic
 * to the model and returns the three lists and the logic through the launching intent. The lists
 * and string fields survive configuration changes through onSaveInstanceState and are restored in
 * onCreate.
 */
package com.talvinor.raychat.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.talvinor.raychat.R;
import com.talvinor.raychat.RayChatHelper;
import com.talvinor.raychat.RayChatModel;
import com.talvinor.raychat.domain.JobAndDeptEntity;
import com.talvinor.raychat.domain.XZGroupItem;
import com.talvinor.raychat.ui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PowerVisibleActivity extends BaseActivity{
    private ImageView imgback,allimg,deptimg,jobimg,groupimg;
    private RelativeLayout bumenlayout,alllayout,zhiweilayout,grouplayout;
    private Button finishbtn;
    private RadioGroup radioGroup;
    private RadioButton andbtn,orbtn;
    /**
     * Result code passed to setResult when finish is pressed, so the caller has to check for 5
     * rather than RESULT_OK.
     */
    private static final int PUBLISH_LOOK_USER=5;
    private RelativeLayout finishlyout;
    private RayChatModel settingsModel;
    /**
     * Holds "or" or "and". It starts as "or" to match the radio button checked first in viview,
     * and it is returned as the "logic" extra.
     */
    private String logic="or";
    private String  type = "";
    private LinearLayout relationlayout;
    private  String isflag;
    private String flags="";
    /**
     * These three lists hold the picker selections. Each picker result replaces its list instead
     * of merging into it, and the "all" row resets all three to new empty lists.
     */
    private List<JobAndDeptEntity> joblist=new ArrayList<JobAndDeptEntity>();
    private List<JobAndDeptEntity> deptlist=new ArrayList<JobAndDeptEntity>();
    private List<XZGroupItem> xzGroupItemList=new ArrayList<XZGroupItem>();
    private String codeid="";
    private String isor,isand;
    private boolean isonce=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_visible);
        settingsModel = RayChatHelper.getInstance().getModel();
        viview();
        setData();
        // State is restored after viview has derived logic from the model, so any saved values
        // override what the model suggested.
        if(savedInstanceState!=null){
            type=savedInstanceState.getString("type");
            flags=savedInstanceState.getString("dept");
            isand=savedInstanceState.getString("isand");
            isor=savedInstanceState.getString("isor");
            // The default argument keeps the logic set in viview when the bundle has no "logic"
            // key.
            logic=savedInstanceState.getString("logic", logic);
            joblist=(List<JobAndDeptEntity>) savedInstanceState.getSerializable("joblist");
            deptlist=(List<JobAndDeptEntity>) savedInstanceState.getSerializable("deptlist");
            xzGroupItemList=(List<XZGroupItem>) savedInstanceState.getSerializable("grouplist");
        }
    }

    private void setData() {
        // Reads the extra under the key "falg", spelled as it stands.
        isflag = getIntent().getStringExtra("falg");
    }

    private void viview() {
        allimg =(ImageView)  findViewById(R.id.all_img);
        deptimg =(ImageView)  findViewById(R.id.bubu_img);
        jobimg =(ImageView)  findViewById(R.id.zhiwei_power_img);
        groupimg=(ImageView) findViewById(R.id.group_power_img);
        relationlayout=(LinearLayout) findViewById(R.id.raid_choose);
        radioGroup=(RadioGroup) findViewById(R.id.radio_group);
        andbtn=(RadioButton) findViewById(R.id.radio_and);
        orbtn=(RadioButton) findViewById(R.id.radio_or);
        // This is checked before the listener is attached, so the listener does not fire and logic
        // stays "or".
        orbtn.setChecked(true);
        // The int parameter is the id of the newly checked button. Calling setChecked on a button
        // that is already checked does not fire the listener again.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int position) {
                switch (position) {
                    case R.id.radio_or:
                        logic="or";
                        type="0";
                        orbtn.setChecked(true);
                        break;
                    case R.id.radio_and:
                        logic="and";
                        type="1";
                        andbtn.setChecked(true);
                        break;
                }
            }
        });
        // Because the listener is already attached, checking andbtn fires onCheckedChanged and
        // sets logic to "and" and type to "1". In the else branch orbtn is already checked, so
        // nothing fires.
        if(settingsModel.getNotificationLogic()){
            andbtn.setChecked(true);
        }else{
            orbtn.setChecked(true);
        }
        bumenlayout=(RelativeLayout) findViewById(R.id.bubu_id);
        // The icons reflect flags the model kept from earlier visits, not the in-memory lists,
        // which start empty.
        if(settingsModel.getNotificationDept()){
            deptimg.setImageResource(R.drawable.power_true);
            allimg.setImageResource(R.drawable.power_false);
        }
        bumenlayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PowerVisibleActivity.this,JobAndDeptActivity.class);
                // Request code 0 is matched in onActivityResult only together with result code 0.
                startActivityForResult(intent, 0);
            }
        });
        zhiweilayout=(RelativeLayout) findViewById(R.id.zhiwei_power_id);
        if(settingsModel.getNotificationJob()){
            jobimg.setImageResource(R.drawable.power_true);
            allimg.setImageResource(R.drawable.power_false);
        }
        zhiweilayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // flags and isor are set before the job picker launches. Request code 1 is matched
                // only with result code 1.
                flags="job";
                isor="2";
                Intent intent=new Intent(PowerVisibleActivity.this,JobCodeActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        alllayout=(RelativeLayout) findViewById(R.id.all_id);
        // Choosing "all" clears every restriction, both on screen and in the model, so no job,
        // department or group codes remain.
        alllayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                jobimg.setImageResource(R.drawable.power_false);
                allimg.setImageResource(R.drawable.power_true);
                deptimg.setImageResource(R.drawable.power_false);
                groupimg.setImageResource(R.drawable.power_false);
                joblist=new ArrayList<JobAndDeptEntity>();
                deptlist=new ArrayList<JobAndDeptEntity>();
                xzGroupItemList=new ArrayList<XZGroupItem>();
                // If "and" was checked, this fires the listener, which sets logic to "or" and type
                // to "0". The next line then overwrites type with "".
                orbtn.setChecked(true);
                type="";
                flags="";
                isor="";
                isand="";
                settingsModel.setNotificationLogic(false);
                settingsModel.setNotificationJob(false);
                settingsModel.setNotificationDept(false);
                settingsModel.setNotificationDeptCodeAll("");
                settingsModel.setNotificationJobCode("");
                settingsModel.setNotificationDeptCode("");
                settingsModel.setNotificationGroupCode("");
            }
        });
        grouplayout=(RelativeLayout) findViewById(R.id.group_power_id);
        // The group icon is driven by the model's stored group code string, while the department
        // and job icons use boolean flags.
        if(!settingsModel.getNotificationGroupCode().equals("")){
            groupimg.setImageResource(R.drawable.power_true);
            allimg.setImageResource(R.drawable.power_false);
        }
        grouplayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(PowerVisibleActivity.this,GroupCodeActivity.class);
                // Request code 3 is handled for any result code.
                startActivityForResult(intent, 3);
            }
        });
        imgback=(ImageView) findViewById(R.id.iv_power_back_id);
        imgback.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        finishbtn=(Button)findViewById(R.id.iv_power_finish_id);
        finishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the logic is written to the model here. The job and department flags were
                // already updated by the earlier picker results.
                if(settingsModel.getNotificationJob()){
                    settingsModel.setNotificationJob(true);
                }
                if(settingsModel.getNotificationDept()){
                    settingsModel.setNotificationDept(true);
                }
                if(logic.equals("and")){
                    settingsModel.setNotificationLogic(true);
                }else if(logic.equals("or")){
                    settingsModel.setNotificationLogic(false);
                }
                Bundle b=new Bundle();
                b.putSerializable("jobcode", (Serializable) joblist);
                b.putSerializable("deptcode", (Serializable) deptlist);
                b.putSerializable("groupcode", (Serializable) xzGroupItemList);
                b.putString("logic",logic);
                // The launching intent is reused, so its original extras travel back together with
                // the new lists and logic.
                Intent i=getIntent();
                i.putExtras(b);
                setResult(PUBLISH_LOOK_USER, i);
                finish();
            }
        });
    }

    /**
     * save current data for configuration changes
     */
    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        // The lists are stored as Serializable values so onCreate can cast them back after the
        // activity is recreated.
        outstate.putString("type",type );
        outstate.putString("dept",flags);
        outstate.putString("isand",isand);
        outstate.putString("isor",isor);
        outstate.putString("logic",logic);
        outstate.putSerializable("joblist",(Serializable) joblist);
        outstate.putSerializable("deptlist",(Serializable) deptlist);
        outstate.putSerializable("grouplist",(Serializable) xzGroupItemList);
        super.onSaveInstanceState(outstate);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that carry no data are ignored, so a picker closed without data leaves the
        // lists, model and icons unchanged.
        if(data!=null) {
            if (requestCode == 0 && resultCode == 0) {
                String jonCode = settingsModel.getNotificationJobCode();
                deptlist = (List<JobAndDeptEntity>) data.getExtras().getSerializable("code");
                // For example, if two departments come back, the department flag becomes true, its
                // icon turns on and the "all" icon turns off. An empty list clears only the
                // department flag and icon, and the check below may turn "all" back on.
                if (deptlist.size() > 0) {
                    settingsModel.setNotificationDept(true);
                    deptimg.setImageResource(R.drawable.power_true);
                    allimg.setImageResource(R.drawable.power_false);
                } else if (deptlist.size() == 0) {
                    settingsModel.setNotificationDept(false);
                    deptimg.setImageResource(R.drawable.power_false);
                }
            }
            if (requestCode == 1 && resultCode == 1) {
                String dept_or = settingsModel.getNotificationDeptCodeAll();
                joblist = (List<JobAndDeptEntity>) data.getExtras().getSerializable("code");
                // This mirrors the department branch. A non-empty job list sets the job flag and
                // icon, and an empty list clears them.
                if (joblist.size() > 0) {
                    settingsModel.setNotificationJob(true);
                    jobimg.setImageResource(R.drawable.power_true);
                    allimg.setImageResource(R.drawable.power_false);
                } else if (joblist.size() == 0) {
                    settingsModel.setNotificationJob(false);
                    jobimg.setImageResource(R.drawable.power_false);
                }
            }
            // Runs after any result with data, including the group picker, and shows "all" when
            // neither job nor department is set and no group is picked.
            if (settingsModel.getNotificationJob() == false && settingsModel.getNotificationDept() == false
                    && "".equals(settingsModel.getNotificationGroupCode())) {
                jobimg.setImageResource(R.drawable.power_false);
                deptimg.setImageResource(R.drawable.power_false);
                allimg.setImageResource(R.drawable.power_true);
            }
            // The group result is handled after the "all" check, and that check reads the model's
            // group code rather than this list. Suppose the job and department flags are off, the
            // group code is "" and one group comes back. The check first turns "all" on, then the
            // lines below turn it off and turn the group icon on.
            if (requestCode == 3) {
                // Groups are kept only in this list and the returned bundle. This branch does not
                // write them to the model.
                xzGroupItemList = (List<XZGroupItem>) data.getExtras().getSerializable("code");
                if (xzGroupItemList.size() > 0) {
                    groupimg.setImageResource(R.drawable.power_true);
                    allimg.setImageResource(R.drawable.power_false);
                } else {
                    groupimg.setImageResource(R.drawable.power_false);
                }
            }
        }
    }
}
