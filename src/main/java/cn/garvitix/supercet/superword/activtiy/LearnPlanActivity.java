/*
 * Lets the user choose a word-learning plan mode, see how far the current plan has got, reset it,
 * or start learning. All plan state and drawing live in LearnPlanControl: onCreate builds the
 * control, selects the saved or default plan, binds the start button and draws the wheels. Each
 * mode picked in PlanModeLayoutView is passed to the control, which redraws the screen. The start
 * button runs the control's background plan calculation, and its completion callback opens
 * WordsSmartActivity and closes this screen.
 */
package cn.garvitix.supercet.superword.activtiy;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.BaseWordActicity;
import cn.garvitix.supercet.superword.view.PlanModeLayoutView;
import cn.garvitix.supercet.utils.StringUtils;
import cn.garvitix.supercet.view.CustomNoticeDialog;

@SuppressLint("ResourceAsColor")
public class LearnPlanActivity extends BaseWordActicity {
    private PopupWindow mResetPop;
    private LearnPlanControl mLearnPlanControl;
    private PlanModeLayoutView mPlanView;
    private View mPlanBgView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.word_smart_plan_activity);
        // Order matters: initData creates mLearnPlanControl and initLayout uses it without a null
        // check, while the selectItem callback set up in initView checks for null in case it fires
        // before initData.
        initView();
        initData();
        initLayout();
    }

    private void initView() {
        mPlanBgView = findViewById(R.id.view_plan_gray_bg);
        mPlanView = (PlanModeLayoutView) findViewById(R.id.planview_choice_layout);
        // The start and end callbacks bracket the mode view's animation, showing the grey
        // background view only while it runs.
        mPlanView.setPlanBtnListener(new PlanModeLayoutView.PlanBtnListener() {
            @Override
            public void startAnimaion() {
                mPlanBgView.setVisibility(View.VISIBLE);
            }
            @Override
            public void selectItem(PlanModeLayoutView.SmartMode item, boolean isPopup) {
                if (mLearnPlanControl != null) {
                    // setPlanMode reorders the mode buttons, setPlan makes item.id the chosen plan
                    // and updates the start button, and setPlanState then redraws the wheels using
                    // that plan's day count, so it must come last.
                    mLearnPlanControl.setPlanMode(LearnPlanActivity.this, item.id);
                    mLearnPlanControl.setPlan(item.id);
                    mLearnPlanControl.setPlanState(LearnPlanActivity.this);
                }
            }
            @Override
            public void endAnimation() {
                mPlanBgView.setVisibility(View.GONE);
            }
        });
    }

    private void initData() {
        // The constructor reads the plan list and the user record and queries the word totals, all
        // of which setDefaultPlan and setPlanState depend on.
        mLearnPlanControl = new LearnPlanControl(this);
        // 设置默认计划
        mLearnPlanControl.setDefaultPlan(this, 2);
    }

    private void initLayout() {
        // setStartBtn stores the button that every later startState call shows or hides, so it
        // must run before any mode is selected with a plan chosen.
        mLearnPlanControl.setStartBtn(this, R.id.btn_start_learn);
        addAnimation();
        // 设置粗略的计划状态
        mLearnPlanControl.setPlanState(this);
    }

    private void addAnimation() {
        LinearLayout mainView = (LinearLayout) findViewById(R.id.linear_plan_main_view);
        createAnimation(mainView);
    }

    private void createAnimation(LinearLayout mainView) {
        // Each setAnimator call puts back the transition's own default animator, so children that
        // are added, removed or shifted in the main layout use the stock LayoutTransition
        // animations.
        LayoutTransition transitioner = new LayoutTransition();
        mainView.setLayoutTransition(transitioner);
        transitioner.setAnimator(LayoutTransition.CHANGE_APPEARING, transitioner.getAnimator(LayoutTransition.CHANGE_APPEARING));
        transitioner.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, transitioner.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));
        transitioner.setAnimator(LayoutTransition.APPEARING, transitioner.getAnimator(LayoutTransition.APPEARING));
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, transitioner.getAnimator(LayoutTransition.DISAPPEARING));
    }

    /**
     * 按钮点击的监听器
     */
    @Override
    public void MyOnClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            mLearnPlanControl.back(this);
            finish();
            break;
        case R.id.btn_plan_reset:
            resetWarnLayout();
            break;
        case R.id.btn_start_learn:
            // 启动计划
            mLearnPlanControl.setCalculatePlanListener(new LearnPlanControl.CalculatePlanListener() {
                @Override
                public void CalculatePlanEnd() {
                    WordsSmartActivity.startSlef(LearnPlanActivity.this);
                    finish();
                }
            });
            mLearnPlanControl.startCalculatePlan();
            break;
        }
    }

    /**
     * 显示重置计划的确认提示
     */
    public void resetWarnLayout() {
        final CustomNoticeDialog noticeDialog = new CustomNoticeDialog(this, R.style.theme_dialog);
        noticeDialog.setTipTitle("执行操作后，当前计划进度将被清空，是否确认重置?");
        noticeDialog.setCancelStr(getResources().getString(R.string.notice_cancel));
        noticeDialog.setSureStr(getResources().getString(R.string.notice_sure));
        noticeDialog.setTipImg(R.drawable.pub_notice_tip_img);
        noticeDialog.setOnDialogClickListener(new CustomNoticeDialog.OnDialogClickListener() {
            @Override
            public void onClick(View v, boolean isClick) {
                if (isClick) {
                    // This runs only when the dialog reports isClick as true; it clears the record
                    // and error words, falls back to plan index 2 if no saved plan id remains, and
                    // redraws the screen.
                    mLearnPlanControl.resetPlan(LearnPlanActivity.this, 2);
                    StringUtils.showMessageShort(LearnPlanActivity.this, "重置成功");
                }
            }
        });
        noticeDialog.showDialog();
    }

    public static void startSlef(Activity activity) {
        Intent planIntent = new Intent(activity, LearnPlanActivity.class);
        // With SINGLE_TOP, starting this screen while it is already on top reuses that instance
        // instead of stacking a second one.
        planIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(planIntent);
    }
}
