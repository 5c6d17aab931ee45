/*
 * Wraps the CyanSdk comment client. login copies the app user's id, avatar and trimmed nickname
 * into the SDK account, loadComments fetches a topic, and bindCommentBox wires the publish and
 * send buttons. The static replyId carries which comment the next post answers between setReplyId,
 * the publish click (which resets it to 0) and the send click, and is reset again after a
 * successful post. A posted comment is rebuilt locally from the response and the SDK account and
 * handed to the CommentCallback.
 */
package com.ralreren.albatross.services;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ralreren.albatross.R;
import com.ralreren.albatross.custom.view.ResizeLayout;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.login.UserUtils;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

/**
 * The comment service (Changyan SDK): topic of a source id, the app user mirrored into it, and the
 * comment box (publish_comment opens comments_toolbar_post_container; send_comment posts edit_comment).
 */
public class CommentService {

    /**
     * Tells the callback whether a post answered an existing comment or was a new comment.
     */
    public enum CommentType { COMMENT_TYPE_COMMENT, COMMENT_TYPE_REPLY }

    /**
     * Receives the locally built Comment once the SDK reports the post succeeded.
     */
    public interface CommentCallback {
        void onCommentPosted(Comment comment, CommentType commentType);
    }

    /**
     * Adapter that forwards the SDK's onRequestSucceeded and onRequestFailed to onSuccess and
     * onError for subclasses.
     */
    public static abstract class CommentRequestListener<T> implements CyanRequestListener<T> {
        public abstract void onSuccess(T response);

        public abstract void onError(CyanException e);

        @Override
        public void onRequestSucceeded(T response) { onSuccess(response); }

        @Override
        public void onRequestFailed(CyanException e) { onError(e); }
    }

    /** The comment the next post answers; 0 for a new comment. */
    private static long replyId = 0;

    /**
     * The SDK account is set only for a logged-in app user; otherwise it is left as it is.
     */
    public static void configure(Context context) {
        if (UserUtils.isLogin(context)) {
            login(context, null);
        }
    }

    /** Mirrors the logged-in app user into the comment SDK. */
    public static void login(Context context, CallBack callBack) {
        AccountInfo account = new AccountInfo();
        // The app user id becomes isv_refer_id, which later fills passport.isv_refer_id of
        // comments posted from the box.
        account.isv_refer_id = UserUtils.getUserId(context);
        account.img_url = UserUtils.getAvatarUrl(context);
        account.nickname = NetworkUtils2.trimNickname(UserUtils.getNickname(context));
        CyanSdk.getInstance(context).setAccountInfo(account, callBack);
    }

    public static void loadComments(Activity activity, String sourceId, String url, String title,
                                    CyanRequestListener<TopicLoadResp> listener) {
        CyanSdk.getInstance(activity).loadTopic(sourceId, url, title, listener);
    }

    /**
     * Set before a reply is sent so the next send answers that comment; the publish button clears
     * it back to 0.
     */
    public static void setReplyId(long id) {
        replyId = id;
    }

    /**
     * Hides the soft keyboard of the window view belongs to, so view must be attached to get a
     * window token.
     */
    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * publishContainer must contain publish_comment, and toolbar must contain edit_comment and
     * send_comment; the found views are used without null checks.
     */
    public static void bindCommentBox(final Activity activity, View publishContainer, final ResizeLayout toolbar,
                                      final long topicId, final CommentCallback callback) {
        final EditText edit = (EditText) toolbar.findViewById(R.id.edit_comment);
        publishContainer.findViewById(R.id.publish_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Publishing always starts a new comment, so any pending reply target is dropped
                // before the login check.
                replyId = 0;
                // A user who is not logged in goes to the login screen and the toolbar stays
                // hidden.
                if (!UserUtils.isLogin(activity)) {
                    ActivityNavigator.goToLogin(activity);
                    return;
                }
                // The SDK account is filled in again when missing, without waiting for that call's
                // result before showing the box.
                if (CyanSdk.getInstance(activity).getAccountInfo() == null) {
                    login(activity, null);
                }
                toolbar.setVisibility(View.VISIBLE);
                KeyboardUtil.showKeyboard(activity, edit);
            }
        });
        toolbar.findViewById(R.id.send_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String text = edit.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected with a toast, so nothing is
                // sent.
                if (text.length() == 0) {
                    Toast.makeText(activity, "您没有输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // replyId is captured now so the result handling uses this send's target even if
                // replyId changes while the request runs.
                final long answered = replyId;
                // The account read at send time supplies the author fields of the locally built
                // comment.
                final AccountInfo account = CyanSdk.getInstance(activity).getAccountInfo();
                CyanSdk.getInstance(activity).submitComment(topicId, text, answered, null, 43, 0f, null,
                        new CyanRequestListener<SubmitResp>() {
                            @Override
                            public void onRequestSucceeded(SubmitResp resp) {
                                // The comment is built locally from the response id and time plus
                                // this text and account, rather than by reloading the topic.
                                Comment c = new Comment();
                                c.comment_id = resp.id;
                                c.create_time = resp.create_time;
                                c.reply_id = answered;
                                c.content = text;
                                c.passport.isv_refer_id = account.isv_refer_id;
                                c.passport.nickname = account.nickname;
                                c.passport.img_url = account.img_url;
                                // The box and replyId are cleared only on success, so after a
                                // failure the text and reply target stay for a retry.
                                edit.setText("");
                                replyId = 0;
                                // A non-zero answered id marks a reply; 0 marks a new comment.
                                callback.onCommentPosted(c, answered != 0 ? CommentType.COMMENT_TYPE_REPLY
                                        : CommentType.COMMENT_TYPE_COMMENT);
                            }

                            @Override
                            public void onRequestFailed(CyanException e) {
                                // A failure shows the SDK's message and changes nothing else.
                                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
}
