/*
 * Keeps the plan-screen state: the plan list from SmartWordConfig, the shared UserLearnRecord, the
 * word total and the start and current SmartWord rows, all loaded in the constructor. mChoosemPlan
 * is set through setDefaultPlan or setPlan and drives the start button, the two progress wheels,
 * the plan text and the ahead/behind label, all drawn into views of the Activity passed in.
 * isExistPlan decides both how the button behaves and whether the background task maps the
 * learner's position onto the new packages. A plan must be chosen before startCalculatePlan,
 * because the task reads its fields without a null check. When the task finishes, the registered
 * listener is notified.
 */
package cn.garvitix.supercet.superword.activtiy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvitix.supercet.R;
import cn.garvitix.supercet.superword.ConsWords;
import cn.garvitix.supercet.superword.bean.ErorrWord;
import cn.garvitix.supercet.superword.bean.Group;
import cn.garvitix.supercet.superword.bean.Plan;
import cn.garvitix.supercet.superword.bean.SmartWord;
import cn.garvitix.supercet.superword.bean.SuperWord;
import cn.garvitix.supercet.superword.bean.UserLearnRecord;
import cn.garvitix.supercet.superword.bean.Word;
import cn.garvitix.supercet.superword.utils.SmartWordConfig;
import cn.garvitix.supercet.superword.utils.WordHandler;
import cn.garvitix.supercet.superword.utils.WordLoading;
import cn.garvitix.supercet.superword.view.PlanModeLayoutView;
import cn.garvitix.supercet.superword.view.RoundProgressBar;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class LearnPlanControl {
    private Button mStartBtn;
    private CalculatePlanListener mCalculatePlanListener;
    private List<Plan> mPlans;
    private Plan mChoosemPlan;
    private UserLearnRecord mUserRecord;
    private boolean isExistPlan;
    private Context mContext;

    private long mWordTotalSize;
    private SmartWord mStartPostionWord;
    private SmartWord mCurrentPostionWord;

    public LearnPlanControl(Context context) {
        mContext = context;
        // getPlans assigns mPlans itself; the list stays null if reading the config throws.
        mPlans = getPlans();
        mUserRecord = UserLearnRecord.getInstance();
        // This must follow the mUserRecord assignment because planHasExist reads it.
        isExistPlan = planHasExist();

        try {
            // With an existing plan the total counts SmartWord rows; without one it counts Word
            // rows.
            if (isExistPlan) {
                mWordTotalSize = SmartWord.queryTotal();
            } else {
                mWordTotalSize = Word.queryTotal(Word.class);
            }
            // If a query throws, the fields after it keep their defaults of 0 or null.
            int wordId = mUserRecord.getWordId();
            mStartPostionWord = SmartWord.queryStartWord();
            mCurrentPostionWord = SmartWord.queryWord(wordId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    private List<Plan> getPlans() {
        try {
            mPlans = SmartWordConfig.getInstance().getmPlanConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPlans;
    }

    /**
     * 启动计算计划的任务线程
     */
    public void startCalculatePlan() {
        // The chosen plan is passed as the task's single parameter, and doInBackground reads
        // params[0].
        new CalculatePlan().execute(mChoosemPlan);
    }

    /**
     * 计算新当前组位置
     */
    private int getGroupPostionByGourpId(Plan p, int gourpId) {
        // Maps a group id to an index in the group config: the id modulo the package size gives k,
        // and the loop returns the config index of the k-th newGroup entry, counting only newGroup
        // entries. Example: package size 4, group id 9 gives k = 1; with config [newGroup, other,
        // newGroup] the second newGroup is at index 2, so 2 is returned. If there are too few
        // newGroup entries, the group id is returned unchanged.
        Plan plan = p == null ? new Plan(0, "学渣计划", 480, 0, 0, 360) : p;
        List<Group> groupConfig = SmartWordConfig.getInstance().getmGroupConfig();
        int index = 0;
        int standardPsotion = gourpId % plan.getPackageSize();
        for (int i = 0, tmp_size = groupConfig.size(); i < tmp_size; i++) {
            if (groupConfig.get(i).getWordSource() == ConsWords.GroupWordSource.newGroup) {
                if (standardPsotion == index) {
                    return i;
                } else {
                    index++;
                }
            }
        }
        return gourpId;
    }

    public void setCalculatePlanListener(CalculatePlanListener calculatePlanListener) {
        this.mCalculatePlanListener = calculatePlanListener;
    }

    /**
     * 外部点击时设置选择状态
     */
    public void setPlan(int i) {
        // When the list is null or empty, the previous choice stays; otherwise i must be a valid
        // index.
        if (mPlans != null && mPlans.size() > 0) {
            mChoosemPlan = mPlans.get(i);
        }
        startState(mChoosemPlan);
    }

    public Plan getPlan(int i) {
        return mPlans.get(i);
    }

    public void setUserRecord(UserLearnRecord user) {
        this.mUserRecord = user;
    }

    /**
     * 是否存在计划
     * 
     * @return true 存在
     */
    private boolean planHasExist() {
        return mUserRecord != null && mUserRecord.getPlanId() != null;
    }

    public void setDefaultPlan(Activity ac, int defaultPlanId) {
        // The saved plan id is parsed as an int and used both as a list index and as a mode index,
        // so saved ids have to match list positions. A blank id leaves the choice unchanged, and a
        // non-numeric one throws NumberFormatException.
        if (mUserRecord != null && mUserRecord.getPlanId() != null) {
            String s_planId = mUserRecord.getPlanId();
            if (s_planId != null && s_planId.trim().length() > 0) {
                int id = Integer.parseInt(mUserRecord.getPlanId());
                if (mPlans != null && mPlans.size() > 0) {
                    mChoosemPlan = mPlans.get(id);
                }
                setPlanMode(ac, id);
            }
        } else {
            // defaultPlanId is used only when no plan id is saved, and only if the list has
            // entries.
            if (mPlans != null && mPlans.size() > 0) {
                mChoosemPlan = mPlans.get(defaultPlanId);
                setPlanMode(ac, defaultPlanId);
            }
        }
    }

    public void setStartBtn(LearnPlanActivity learnPlanActivity, int startLearnBtn) {
        mStartBtn = (Button) learnPlanActivity.findViewById(startLearnBtn);
        startState(mChoosemPlan);
    }

    /**
     * With no existing plan, the button is always shown and clickable. With one, it is hidden and
     * unclickable when the chosen plan has the saved id, and shown otherwise. For example, with
     * saved "2", choosing plan 3 shows it and choosing plan 2 hides it. A null plan changes
     * nothing.
     */
    private void startState(Plan choosemPlan) {
        if (choosemPlan != null) {
            if (isExistPlan) {
                boolean enabled = true;
                String planId = mUserRecord.getPlanId();
                if (planId != null && planId.trim().length() > 0) {
                    if (choosemPlan.getId() != Integer.parseInt(planId)) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                }
                mStartBtn.setClickable(enabled);
                if (enabled) {
                    mStartBtn.setVisibility(View.VISIBLE);
                    mStartBtn.setBackgroundResource(R.drawable.word_smart_test_bg_selector);
                } else {
                    mStartBtn.setBackgroundResource(R.drawable.word_smart_test_bg_selector);
                    mStartBtn.setVisibility(View.GONE);
                }
            } else {
                mStartBtn.setClickable(true);
                mStartBtn.setVisibility(View.VISIBLE);
                mStartBtn.setBackgroundResource(R.drawable.word_smart_test_bg_selector);
            }
        }
    }

    /**
     * 设置背诵进度轮状条的进度
     * 
     * @param ac
     */
    public void setPlanState(Activity ac) {
        // id stays 0 when either word is missing, for example after resetPlan clears the current
        // word, so the wheels show 0% and the full count left.
        int id = 0;
        // Learned words = current autoId - start autoId. Example: start 101, current 151, total
        // 500 gives 50 learned, 450 left and 10%. A 360-day plan then has 36 days done and 324
        // left, and both wheels show 10%. Integer division truncates.
        if (mCurrentPostionWord != null && mStartPostionWord != null) {
            id = mCurrentPostionWord.getAutoId();
            int startId = mStartPostionWord.getAutoId();
            id -= startId;
        }

        int remain = (int) (mWordTotalSize - id);
        // mWordTotalSize is a long, so the division is done in long arithmetic and then truncated
        // to int.
        int percentage = (int) ((id * 100) / mWordTotalSize);
        int planDay = 360;
        if (mChoosemPlan != null) {
            planDay = mChoosemPlan.getPlanDay();
        }
        int percentageDay = planDay * percentage / 100;
        // <1>天数
        setbar(ac, R.id.bar_1, R.color.wx_word_wheel_day, "还剩\n" + (planDay - percentageDay) + "天", percentage);
        // <2>单词数量
        setbar(ac, R.id.bar_2, R.color.wx_word_wheel_count, "还剩\n" + remain + "个", percentage);
        // <3>计划天数、完成日期和每天单词数
        if (mChoosemPlan != null) {
            // The plan id also selects the colour of the highlighted text in setTime.
            setTime(ac, R.id.tv_plan_message, mChoosemPlan.getId());
        }
        // <4>设置计划状态
        setWarm(ac, R.id.tv_plan_state, calculateLearnState(remain));
    }

    /**
     * Returns 1 (ahead) when the learned words exceed the expected count by more than one day's
     * quota, -1 (behind) when they fall short by more than one day's quota, and 0 otherwise or
     * when no start time is set. Example: word size 20 gives a quota of 40; after 5 whole days 200
     * are expected; 250 learned gives 1, 150 gives -1 and 180 gives 0.
     */
    private int calculateLearnState(int remain) {
        if (mUserRecord.getStartDateTime() != 0 && mChoosemPlan != null) {
            // Elapsed milliseconds are converted to whole days, truncating.
            int day = (int) ((System.currentTimeMillis() - mUserRecord.getStartDateTime()) / 1000 / 3600 / 24);
            int everydayWord = mChoosemPlan.getWordSize() * 2;
            int hasWords = day * everydayWord;
            int learnWord = (int) (mWordTotalSize - remain);
            if ((learnWord - everydayWord) > hasWords) {
                return 1;
            } else if ((learnWord + everydayWord) < hasWords) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * 
     * @param ac
     * @param resourseBar
     *            资源
     * @param colorz
     *            颜色
     * @param centerStrz
     *            居中的字符串
     * @param progress
     *            有色渐变进度
     */
    @SuppressWarnings("deprecation")
    private void setbar(Activity ac, int resourseBar, int colorz, String centerStrz, int progress) {
        int color = ac.getResources().getColor(colorz);
        RelativeLayout bar = (RelativeLayout) ac.findViewById(resourseBar);
        RoundProgressBar wheelbar = (RoundProgressBar) bar.findViewById(R.id.progressbar_wheel_bar);
        TextView centerText = (TextView) bar.findViewById(R.id.tv_center_text);
        TextView rightText = (TextView) bar.findViewById(R.id.tv_right_up_text);

        SpannableStringBuilder centerStr = new SpannableStringBuilder();
        centerStr.append(centerStrz);
        // The span runs from the newline up to the unit character, so for "还剩\n12天" it covers
        // indices 2 to 5, and the number is drawn 2.5 times larger in the wheel colour.
        int star = centerStrz.indexOf("\n");
        int end;
        if (centerStrz.indexOf("天") > 0) {
            end = centerStrz.indexOf("天");
        } else {
            end = centerStrz.indexOf("个");
        }
        centerStr.setSpan(new RelativeSizeSpan(2.5f), star, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        centerStr.setSpan(new ForegroundColorSpan(color), star, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        wheelbar.setProgress(progress);
        wheelbar.setCricleProgressColor(color);
        centerText.setText(centerStr);
        rightText.setTextColor(color);
        rightText.setText(progress + "%");
    }

    private void setTime(Activity ac, int resource, int type) {
        if (mChoosemPlan == null)
            return;
        SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);// 设置日期格式
        int color = ac.getResources().getColor(R.color.blue_wheel);
        // Plan ids 0 to 4 each get their own colour; any other id keeps blue_wheel.
        switch (type) {
        case 4:
            color = ac.getResources().getColor(R.color.wx_word_plan_superman);
            break;
        case 3:
            color = ac.getResources().getColor(R.color.wx_word_plan_overlord);
            break;
        case 2:
            color = ac.getResources().getColor(R.color.wx_word_plan_standard);
            break;
        case 1:
            color = ac.getResources().getColor(R.color.wx_word_plan_easy);
            break;
        case 0:
            color = ac.getResources().getColor(R.color.wx_word_plan_looser);
            break;
        }

        SpannableStringBuilder text = new SpannableStringBuilder();
        // 每行记录一段高亮文字的起止位置
        int[][] postion = new int[3][2];
        text.append("共");
        postion[0][0] = text.length();
        text.append(mChoosemPlan.getPlanDay() + "天");
        postion[0][1] = text.length();
        text.append("  剩余学到");
        postion[1][0] = text.length();
        text.append(df.format(mChoosemPlan.getCompleteTime()));
        postion[1][1] = text.length();
        text.append(" 每天学习");
        postion[2][0] = text.length();
        // The daily count is twice the plan's word size, the same quota that calculateLearnState
        // uses.
        text.append(mChoosemPlan.getWordSize() * 2 + "个单词");
        postion[2][1] = text.length();
        for (int i = 0; i < postion.length; i++) {
            text.setSpan(new ForegroundColorSpan(color), postion[i][0],
                    postion[i][1], Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        TextView textView = (TextView) ac.findViewById(resource);
        textView.setText(text);
    }

    private void setWarm(Activity ac, int planState, int type) {
        String showStr;
        int stateImageId;
        switch (type) {
        case -1:// 落后
            showStr = "滞       后";
            stateImageId = R.drawable.word_plan_state_delay;
            break;
        case 1:// 超前
            showStr = "超       前";
            stateImageId = R.drawable.word_plan_state_pro;
            break;
        default:
            showStr = "正       常";
            stateImageId = R.drawable.word_plan_state_normal;
            break;
        }
        LinearLayout stateLinear = (LinearLayout) ac.findViewById(R.id.linear_plan_state_container);
        stateLinear.setBackgroundResource(stateImageId);
        TextView textView = (TextView) ac.findViewById(planState);
        // setFlags replaces every paint flag with underline only, which is why anti-aliasing is
        // switched back on on the next line.
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);
        textView.setText(showStr);
    }

    /**
     * 外部调用进行设置的按钮状态
     * 
     * @param ac
     * @param index
     */
    public void setPlanMode(Activity ac, int index) {
        // 模式改变,构造文字改变
        PlanModeLayoutView planView = (PlanModeLayoutView) ac.findViewById(R.id.planview_choice_layout);
        // The mode view is looked up in the given Activity each time, so that Activity's layout
        // must contain planview_choice_layout.
        planView.sortBtn(PlanModeLayoutView.SmartMode.prase(index));
    }

    /**
     * Implemented by the caller and invoked on the UI thread from onPostExecute after the plan has
     * been saved.
     */
    interface CalculatePlanListener {
        public void CalculatePlanEnd();
    }

    public void resetPlan(LearnPlanActivity learnPlanActivity, int defaut) {
        // Clearing the current word makes setPlanState count 0 learned words, and clearing
        // isExistPlan makes startState show the button and stops the next calculation from mapping
        // the old position.
        mUserRecord.reset();
        mCurrentPostionWord = null;// 设置word进度为0
        isExistPlan = false;// 重置后视为不存在计划
        ErorrWord.deleteAll();
        setDefaultPlan(learnPlanActivity, defaut);
        setPlanState(learnPlanActivity);
        startState(mChoosemPlan);
    }

    public void back(LearnPlanActivity learnPlanActivity) {
        learnPlanActivity.finish();
    }

    /**
     * mContext is cast to Activity in both UI callbacks, so the control must be built with an
     * Activity.
     */
    class CalculatePlan extends AsyncTask<Plan, Integer, String> {
        private WordLoading wordLoading;

        @Override
        protected void onPreExecute() {
            wordLoading = new WordLoading();
            wordLoading.show((Activity) mContext);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            wordLoading.dismiss((Activity) mContext);
            if (mCalculatePlanListener != null) {
                mCalculatePlanListener.CalculatePlanEnd();
            }
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(Plan... params) {
            // Splits the words into packages for plan p, then, if a plan already existed, moves
            // the record to the package and mapped group of its current word, starting at step 0
            // and word 0.
            Plan p = params[0];
            // 将word计划进行分包
            WordHandler.dividePackage(p, SuperWord.getInstance().getWords());
            // 存在计划时，计算新包中字号包和组
            if (isExistPlan) {
                SmartWord sword = SmartWord.queryWord(mUserRecord.getWordId());
                if (sword != null) {
                    mUserRecord.setCurrentPackagePostion(sword.getPackageId());
                    int groupPostion = getGroupPostionByGourpId(p, sword.getGroupId());
                    mUserRecord.setCurrentGroupPostion(groupPostion);
                    mUserRecord.setCurrentStepPostion(0);
                    mUserRecord.setCurrentWordPostion(0);
                    mUserRecord.setWordId(sword.getWordId());
                }
            }
            // 保存计划信息,并存入数据库
            mUserRecord.setStartDateTime(System.currentTimeMillis());
            mUserRecord.setTotalGroupSize(p.getGroupSize());
            mUserRecord.setPlanId(String.valueOf(p.getId()));
            try {
                // A save failure is only printed and the task still returns, so the listener fires
                // anyway.
                mUserRecord.saveToDb();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
