/*
 * Binds one quiz question's options as rows under a quiz card. Bet counts, avatars and win/lose
 * state are chosen by the quiz's type (PUBLIC or PRIVATE) and status. The constructor caches the
 * type, the status, the winning option id and the login user's bet flag once, so the adapter shows
 * the quiz as it was when built and must be recreated when the quiz changes. Each row gets an
 * OptionClickListener holding its position. A row tap opens the detail or a password dialog; a tap
 * on the empty avatar slot first checks the betting window, then opens a bet or password dialog.
 * The host receiving these dialogs depends on the constructor used: a search activity, a match
 * fragment, otherwise the context as QuizActivity, or QuizDetailActivity in read-only mode.
 */
package com.ralreren.albatross.adapter.quiz;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.quiz.QuizActivity;
import com.ralreren.albatross.activity.quiz.QuizDetailActivity;
import com.ralreren.albatross.activity.quiz.QuizSeachDetailActivity;
import com.ralreren.albatross.entity.quiz.Option;
import com.ralreren.albatross.entity.quiz.Quiz;
import com.ralreren.albatross.fragment.match.MatchQuizFragment;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.image.ImageConfig;
import com.ralreren.albatross.utils.image.ImageLoader2;
import com.ralreren.albatross.utils.login.UserUtils;

public class QuizOptionAdapter2 extends BaseQuickAdapter {

    /**
     * When true, the row gets no click listener and a finished public quiz marks the correct
     * answer instead of win/lose counts. The avatar slot then sends the bet dialog to a
     * QuizDetailActivity context.
     */
    private boolean readOnly = false;

    private Context context;
    private Quiz quiz;
    private String quizType;
    private String quizStatus;
    /**
     * Built by string concatenation, so it is never null; a missing key option id becomes the text
     * null.
     */
    private String keyOptionId;
    /**
     * Set if the login user has bet on any option of this quiz; empty avatar slots are offered
     * only when this is false.
     */
    private boolean loginUserIsBet;
    /**
     * fromSearch takes precedence over matchFragment; with neither set, the context is cast to
     * QuizActivity.
     */
    private boolean fromSearch = false;
    private MatchQuizFragment matchFragment = null;
    private QuizSeachDetailActivity searchActivity = null;

    /**
     * The rows are the question's own option list, and the per-quiz values below are read only
     * here.
     */
    private QuizOptionAdapter2(Context context, Quiz quiz) {
        super(R.layout.quiz_list_item_option, quiz.getQuestion().getOptions());
        this.context = context;
        this.quiz = quiz;

        // 缓存数据
        quizType = this.quiz.getType();
        quizStatus = this.quiz.getStatus();
        keyOptionId = this.quiz.getQuestion().getKeyOptionId()+"";
        loginUserIsBet = this.quiz.isLoginUserIsBet();
    }

    public QuizOptionAdapter2(Context context, boolean readOnly,
                              Quiz quiz) {
        this(context, quiz);
        this.readOnly = readOnly;
    }

    /**
     * searchActivity is used only when fromSearch is true.
     */
    public QuizOptionAdapter2(Context context, QuizSeachDetailActivity searchActivity, boolean fromSearch,
                              Quiz quiz) {
        this(context, quiz);
        this.fromSearch = fromSearch;
        this.searchActivity = searchActivity;
    }

    public QuizOptionAdapter2(Context context, MatchQuizFragment matchFragment, Quiz quiz) {
        this(context, quiz);
        this.matchFragment = matchFragment;
    }
    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        bindOption(holder, (Option) item);
    }
    protected void bindOption(final BaseViewHolder holder, Option option) {
        if (option == null) {
            return;
        }
        // The listener is made before the switch because both the avatar slot and the row root may
        // receive it. It stores the layout position, which later reaches the bet dialogs. The
        // description prefix uses the adapter position.
        final OptionClickListener optionClickListener = new OptionClickListener(holder
                .getLayoutPosition());
        // 投票的答案
        holder.setText(R.id.description, NetworkUtils2.getOptionPrefix(context,
                holder
                        .getAdapterPosition()) + "." + option.getDescription());

        // Only PUBLIC and PRIVATE are handled. Any other type leaves tag, count, avatar and
        // overlay as the recycled view had them.
        switch (quizType) {
            case "PUBLIC":
                // Public quizzes show aggregate bettor counts and the login user's own avatar on
                // the option they picked.
                holder.setVisible(R.id.tag, true);
                holder.setVisible(R.id.count, true);
                switch (quizStatus) {
                    // 投注中
                    case "IN_PROGRESS":
                        // Only IN_PROGRESS passes the listener, so the empty avatar slot is
                        // tappable only while betting is open.
                        bindLoginUserBet(holder, true, false, option, optionClickListener);
                        setTagAndCount(holder, R.mipmap.guess_ic_bet1, option, "投注",
                                R.color.font_light_color_bg_normal);
                        break;
                    // 待开奖
                    case "PRE_LOTTERY":
                        bindLoginUserBet(holder, false, false, option, null);
                        setTagAndCount(holder, R.mipmap.guess_ic_bet1, option, "投注",
                                R.color.font_light_color_bg_normal);
                        break;
                    // 已开奖
                    case "POST_LOTTERY":
                        // Outside read-only mode, the count text reads won or lost by comparing
                        // the option with keyOptionId. In read-only mode setTagAndCount is not
                        // called, and only the description colour and the correct stamp change.
                        bindLoginUserBet(holder, false, true, option, null);
                        // 投注页面 不显示是否猜对结果
                        if (!readOnly) {
                            if (isWinningOption(option.getId())) {
                                setTagAndCount(holder, R.mipmap.guess_ic_bet2, option, "获胜", R.color.tab_selected);
                            } else {
                                setTagAndCount(holder, R.mipmap.guess_ic_bet1, option, "失败",
                                        R.color.font_light_color_bg_normal);
                            }
                        }
                        // 详情页面 显示是否猜对结果
                        else {
                            setCorrectState(holder, isWinningOption(option.getId()));
                        }
                        break;
                    // 已取消
                    case "CANCELLED":
                        bindLoginUserBet(holder, false, false, option, null);
                        setTagAndCount(holder, R.mipmap.guess_ic_bet1, option, "投注", R.color.font_light_color_bg_normal);
                        break;
                    default:
                        bindLoginUserBet(holder, false, false, option, null);
                        setTagAndCount(holder, R.mipmap.guess_ic_bet1, option, "投注", R.color.font_light_color_bg_normal);
                        break;
                }
                break;
            case "PRIVATE":
                // Private quizzes hide counts and show the first involved bettor's avatar instead
                // of the login user's.
                holder.setVisible(R.id.tag, false);
                holder.setVisible(R.id.count, false);
                switch (quizStatus) {
                    // 投注中
                    case "IN_PROGRESS":
                        bindInvolvedBet(holder, true, false, option, optionClickListener);
                        break;
                    // 待开奖
                    case "PRE_LOTTERY":
                        bindInvolvedBet(holder, false, false, option, null);
                        break;
                    // 已开奖
                    case "POST_LOTTERY":
                        bindInvolvedBet(holder, false, true, option, null);
                        break;
                    // 已取消
                    case "CANCELLED":
                        bindInvolvedBet(holder, false, false, option, null);
                        break;
                    default:
                        bindInvolvedBet(holder, false, false, option, null);
                        break;
                }
                break;
        }

        // 投注页面绑定单击事件
        if (!readOnly) {
            holder.setOnClickListener(R.id.layout_option_root, optionClickListener);
        }
    }

    /**
     * If the login user bet on this option, their avatar loads at size 100, and after the draw the
     * overlay shows victory or failure. Otherwise the avatar is hidden. The overlay becomes an
     * empty, tappable slot only while betting is in progress and the user has not bet anywhere on
     * this quiz. With a bet elsewhere, the overlay is just hidden.
     */
    private void bindLoginUserBet(BaseViewHolder holder, boolean isInBet, boolean isPostBet, Option option, OptionClickListener optionClickListener) {
        if (option.isLoginUserIsBet()) {
            // 头像绑定
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(UserUtils.getAvatarUrl(context))
                    .setSquareSize(100)
                    .setDraweeView((SimpleDraweeView) holder.getView(R.id.avatar))
                    .build());
            holder.setVisible(R.id.avatar, true);
            // 已开奖 更换头像遮罩颜色
            if (isPostBet) {
                // 胜利
                if (isWinningOption(option.getId())) {
                    holder.getView(R.id.filter).setBackgroundResource(R.mipmap.guess_image_head_victory);
                } else {
                    holder.getView(R.id.filter).setBackgroundResource(R.mipmap.guess_image_head_failure);
                }
                holder.setVisible(R.id.filter, true);
            } else {
                holder.setVisible(R.id.filter, false);
            }
        } else {
            holder.setVisible(R.id.avatar, false);
            if (!loginUserIsBet) {
                if (isInBet) {
                    // Callers pass a listener exactly when isInBet is true, so setFilterClick gets
                    // a non-null listener here.
                    setFilterClick(holder, optionClickListener);
                } else {
                    clearFilter(holder);
                }
            }else {
                holder.setVisible(R.id.filter, false);
            }
        }
    }
    /**
     * Applies the same slot rules as bindLoginUserBet, but keyed on whether the option has any
     * involved bets; a null or empty list counts as none. The avatar shown is the bettor of the
     * first involved bet.
     */
    private void bindInvolvedBet(BaseViewHolder holder, boolean isInBet, boolean isPostBet, Option option, OptionClickListener optionClickListener) {
        if (option.getInvolvedBets() == null || option.getInvolvedBets().size() == 0) {
            holder.setVisible(R.id.avatar, false);
            if (!loginUserIsBet) {
                if (isInBet) {
                    setFilterClick(holder, optionClickListener);
                } else {
                    clearFilter(holder);
                }
            }else {
                holder.setVisible(R.id.filter, false);
            }
        } else {
            // 头像绑定
            ImageLoader2.getInstance().loadImage(context, new ImageConfig.Builder()
                    .setUrl(option.getInvolvedBets().get(0).getBettor().getAvatarUri())
                    .setSquareSize(100)
                    .setDraweeView((SimpleDraweeView) holder.getView(R.id.avatar))
                    .build());
            holder.setVisible(R.id.avatar, true);
            // 已开奖 更换头像遮罩颜色
            if (isPostBet) {
                // 胜利
                if (isWinningOption(option.getId())) {
                    holder.getView(R.id.filter).setBackgroundResource(R.mipmap.guess_image_head_victory);
                } else {
                    holder.getView(R.id.filter).setBackgroundResource(R.mipmap.guess_image_head_failure);
                }
                holder.setVisible(R.id.filter, true);
            } else {
                holder.setVisible(R.id.filter, false);
            }
        }
    }

    /**
     * 投注、获胜、失败标签
     *
     * @param holder
     * @param res   图标
     * @param option
     * @param type  类型
     */
    private void setTagAndCount(BaseViewHolder holder, int res, Option option, String type, int idColor) {
        // A zero count hides both views. Example: 3 bettors with type 投注 gives the count text
        // 3人已投注 in the colour idColor.
        if (option.getAggregatedBettorsCount() != 0) {
            holder.getView(R.id.tag).setBackgroundResource(res);
            holder.setText(R.id.count, option.getAggregatedBettorsCount() + "人已"+type);
            ((TextView)holder.getView(R.id.count)).setTextColor(ContextCompat.getColor(context,idColor));
            holder.setVisible(R.id.tag, true);
            holder.setVisible(R.id.count, true);
        } else {
            holder.setVisible(R.id.tag, false);
            holder.setVisible(R.id.count, false);
        }
    }

    /**
     * 正确答案 猜对错设置
     *
     * @param holder
     * @param isCorrect 是否正确
     */
    private void setCorrectState(BaseViewHolder holder, boolean isCorrect) {
        // 猜对：文字设为选中色并显示猜对印章；否则文字设为普通色并隐藏印章
        if (isCorrect) {
            ((TextView) holder.getView(R.id.description)).setTextColor(ContextCompat.getColor(context, R.color.tab_selected));
            holder.setVisible(R.id.tag_detail_correct, true);
        } else {
            ((TextView) holder.getView(R.id.description)).setTextColor(ContextCompat.getColor(context, R.color.font_light_color_bg_normal));
            holder.setVisible(R.id.tag_detail_correct, false);
        }
    }

    /**
     * Turns the overlay into an empty-avatar placeholder and makes it the bet button.
     */
    private void setFilterClick(BaseViewHolder holder, OptionClickListener optionClickListener) {
        holder.setBackgroundRes(R.id.filter, R.drawable.quiz_item_avatar_empty);
        holder.setVisible(R.id.filter, true);
        holder.getView(R.id.filter).setOnClickListener(optionClickListener);
    }

    private void clearFilter(BaseViewHolder holder) {
        holder.setVisible(R.id.filter, false);
        // Clearing the listener matters because a recycled row may still carry one from an earlier
        // in-progress bind.
        holder.getView(R.id.filter).setOnClickListener(null);
    }

    private boolean isWinningOption(String optionId) {
        // Uses the id cached at construction, so a result published later is not seen by this
        // adapter.
        return StringUtil.isEqual(keyOptionId, optionId);
    }

    /**
     * The end time is checked first, so a window that is both over and not yet started reports
     * expired. Each refusal shows a toast, and true comes back only inside the window.
     */
    private boolean isBettingAvailable(String startTime, String endTime) {
        // 已经截止
        if (DateUtils2.isPast(endTime)) {
            LogUtils.debug("~~~isExpire endTime = " + endTime);
            ToastUtils.showToast(context, R.string.quiz_bet_expired);

        // 还没有开始投注
        } else if (DateUtils2.isFuture(startTime)) {
            LogUtils.debug("~~~isNotStart startTime = " + startTime);
            ToastUtils.showToast(context, R.string.quiz_bet_not_start);

        } else {
            return true;
        }

        return false;
    }

    /**
     * One per row, shared by the row root and the avatar slot, which are told apart by view id.
     */
    private class OptionClickListener implements View.OnClickListener {

        private int position;

        private OptionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Rapid repeated taps are dropped before any navigation or dialog.
            if (NetworkUtils2.isFastClick()) {
                return;
            }

            switch (v.getId()) {
                // item单击
                case R.id.layout_option_root:
                    // 点击进入详情
                    if (!quiz.isPasscodeRequired()) {
                        // Unlike QuizListAdapter, an existing bet does not skip the password here;
                        // only a cached password does.
                        ActivityNavigator.goToQuizDetail(context, quiz.getId());
                    } else {
                        // 有缓存密码 进入详情
                        if (quiz.isHavePasswordCache()) {
                            ActivityNavigator.goToQuizDetail(context, quiz.getId());
                        } else {
                            // Password dialog target, in order: search activity, then match
                            // fragment, else the context as QuizActivity. It is passed false and
                            // -1, unlike the avatar slot.
                            if(fromSearch){
                                searchActivity.showPasswordDialog(quiz, false, -1);
                            }
                            else if(matchFragment!=null){
                                matchFragment.openPasswordDialog(quiz, false, -1);
                            }
                            else{
                                ((QuizActivity) context).openPasswordDialog(quiz, false, -1);
                            }
                        }
                    }
                    break;

                // 头像筛选按钮
                case R.id.filter:
                    // A closed window ends here with the toast shown by isBettingAvailable.
                    if (isBettingAvailable(quiz.getStartTime(),quiz.getEndTime())) {
                        // 投注页面点击使用缓存密码，直接投注，否则弹出输入密码弹框
                        if (!readOnly) {
                            // With neither host set, the context must be a QuizActivity. A
                            // required passcode without a cache opens the password dialog, passed
                            // true and this row's position; otherwise the bet dialog opens
                            // directly.
                            if (matchFragment==null&&!fromSearch) {
                                if (!quiz.isPasscodeRequired()) {
                                    ((QuizActivity) context).showBetDialog(quiz, position);
                                } else {
                                    if (quiz.isHavePasswordCache()) {
                                        ((QuizActivity) context).showBetDialog(quiz, position);
                                    } else {
                                        ((QuizActivity) context).openPasswordDialog(quiz, true, position);
                                    }
                                }
                            }
                            else{
                                // The search activity, and below it the match fragment, follow the
                                // same passcode rule with their own dialog methods.
                                if(fromSearch){
                                    if (!quiz.isPasscodeRequired()) {
                                        searchActivity.showBetDialog(quiz, position);
                                    } else {
                                        if (quiz.isHavePasswordCache()) {
                                            searchActivity.showBetDialog(quiz, position);
                                        } else {
                                            searchActivity.showPasswordDialog(quiz, true, position);
                                        }
                                    }
                                }
                                else{
                                    if (!quiz.isPasscodeRequired()) {
                                        matchFragment.showBetDialog(quiz, position);
                                    } else {
                                        if (quiz.isHavePasswordCache()) {
                                            matchFragment.showBetDialog(quiz, position);
                                        } else {
                                            matchFragment.openPasswordDialog(quiz, true, position);
                                        }
                                    }
                                }

                            }
                        } else {
                            ((QuizDetailActivity) context).showBetDialog(quiz, position);
                        }
                    }
                    break;
            }
        }
    }
}
