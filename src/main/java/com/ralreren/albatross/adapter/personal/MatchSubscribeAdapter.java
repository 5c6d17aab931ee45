/*
 * Backs a ListView of the user's reserved matches: MatchCardBinder draws each row, and the row's
 * subscribe area toggles the reservation. A tap checks MatchSubscriptionManager's subscribedIds to
 * choose between subscribe and unsubscribe. Both methods call the server first and update the
 * local manager only on a response code of 1; the manager's own callback then shows a toast. A
 * successful unsubscribe also removes the row through removeMatch, which shows emptyView once no
 * matches remain.
 */
package com.ralreren.albatross.adapter.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.adapter.match.MatchCardBinder;
import com.ralreren.albatross.entity.HttpRespResultEntity;
import com.ralreren.albatross.entity.match.ContentMoreMatchEntity;
import com.ralreren.albatross.entity.match.MatchDetailEntity;
import com.ralreren.albatross.entity.teaching.TeachingChallengeRequestBody;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.rss.MatchSubscriptionManager;
import com.ralreren.albatross.rss.callback.SubscribeCallback;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.login.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

public class MatchSubscribeAdapter extends BaseAdapter {

    /**
     * Row data for getCount, getItem and getView. It is created empty in the constructor, then
     * either refilled in place by setMatches or replaced by setContent.
     */
    private List<MatchDetailEntity> matches;

    private final Context context;
    LayoutInflater inflater;
    private View emptyView;

    /**
     * Copies the given items into the existing list, so later adds or removes on the caller's list
     * do not reach the adapter. Null or empty input leaves the list cleared.
     */
    public void setMatches(List<MatchDetailEntity> matches) {
        this.matches.clear();
        if (matches != null && matches.size() > 0) {
            this.matches.addAll(matches);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike setMatches, a non-null content makes the adapter use the list returned by
     * content.getContent() directly. A null content leaves the current list empty.
     */
    public void setContent(ContentMoreMatchEntity content) {
        matches.clear();
        if (content != null) {
            matches = content.getContent();
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing when the list is empty; otherwise it removes the entity (matched by equals) and
     * toggles emptyView. For example, removing the only match leaves size 0 and makes emptyView
     * VISIBLE. emptyView must be non-null here.
     */
    public void removeMatch(MatchDetailEntity entity) {
        if (matches != null && matches.size() > 0) {
            matches.remove(entity);
            emptyView.setVisibility(matches.size() > 0 ? View.GONE : View.VISIBLE);
            notifyDataSetChanged();
        }
    }

    /**
     * setContent(null) only clears the new list and notifies observers, so the adapter starts with
     * zero rows.
     */
    public MatchSubscribeAdapter(Context ctx, View emptyView) {
        context = ctx;
        matches = new ArrayList<MatchDetailEntity>();
        inflater = LayoutInflater.from(context);
        this.emptyView = emptyView;
        setContent(null);
    }

    @Override
    public int getCount() {
        return matches.size();
    }

    @Override
    public Object getItem(int position) {
        return matches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they shift after setMatches, setContent or removeMatch.
        return position;
    }

    private int subscribeCount = 0;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // A new row view is inflated only when the ListView offers no recycled one.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.match_main_list_item_match, parent, false);
            }
            // MatchCardBinder fills the card itself; this adapter adds only the subscribe click
            // handling.
            MatchCardBinder.bindMatchDetail(context, convertView, (MatchDetailEntity) getItem(position));

            if (matches != null) {
                final MatchDetailEntity match = matches.get(position);
                if (match != null) {
                    // The listener is replaced on every bind, so a recycled view always acts on
                    // the match now at this position, captured in the final local variable match.
                    convertView.findViewById(R.id.layout_subscribe).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Membership is tested with the match id as a string. An id found in
                            // the set means the match is reserved, so the tap cancels it.
                            if (MatchSubscriptionManager.getInstance().subscribedIds.contains(String.valueOf(match.getId()))) {
                                unsubscribe(context, match);
                            } else {
                                subscribe(context, match);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Two steps: the server reservation, then local registration with MatchSubscriptionManager.
     * Errors show the generic failure message. Cancellation is ignored without notice.
     */
    public void subscribe(final Context context, final MatchDetailEntity match) {
        TeachingChallengeRequestBody requestBody = new TeachingChallengeRequestBody();
        // The POST body carries only the match id and the current user id, serialized by
        // GsonUtils.toJson2.
        requestBody.setMatch_id(match.getId());
        requestBody.setUser_id(UserUtils.getUserId(context));
        HttpUtils.post(ApiUrls.matchReservationUrl, null, GsonUtils.toJson2(requestBody), new Callback.CacheCallback() {

            @Override
            public boolean onCache(Object result) {
                return handleCache((String) result);
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((String) result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(context, R.string.order_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            public void handleResponse(String arg0) {
                if (StringUtil.isNotEmpty(arg0)) {
                    HttpRespResultEntity result = GsonUtils.fromJson2(arg0, new TypeToken<HttpRespResultEntity>() {
                    }.getType());
                    // Only a response code of 1 counts as server success. Any other code, or a
                    // body that does not parse, ends with no toast and no local change.
                    if (null != result && result.getCode() == 1) {
                        MatchSubscriptionManager.getInstance().subscribe(context, match, new SubscribeCallback() {
                            @Override
                            public void onSuccess() {
                                // The toast appends the match name to the fixed success text. The
                                // row stays in place, because subscribing does not change this
                                // list.
                                ToastUtils.show(context, "预约成功" + match.getName());

                            }

                            @Override
                            public void onFailure(int errorCode) {
                                // Error code 2 from the subscription manager gets its own
                                // max_50_order message; every other code shares order_fail.
                                if (errorCode == 2) {
                                    Toast.makeText(context, R.string.max_50_order, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, R.string.order_fail, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }

            public boolean handleCache(String arg0) {
                return false;
            }
        });
    }

    /**
     * Cancelling is a DELETE on matchReservationUrl/{user_id}/{match_id}, as on the match screens.
     */
    public void unsubscribe(final Context context, final MatchDetailEntity match) {
        String user_id = UserUtils.getUserId(context);
        String match_id = match.getId();
        HttpUtils.delete(ApiUrls.matchReservationUrl + "/" + user_id + "/" + match_id, null, new Callback.CacheCallback<String>() {

            @Override
            public boolean onCache(String arg0) {
                return handleCache(arg0);
            }

            @Override
            public void onSuccess(String arg0) {
                handleResponse(arg0);
            }

            // Server errors on cancelling show no message, because this handler is empty.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }


            public void handleResponse(String arg0) {
                if (StringUtil.isNotEmpty(arg0)) {
                    HttpRespResultEntity result = GsonUtils.fromJson2(arg0, new TypeToken<HttpRespResultEntity>() {
                    }.getType());
                    // As in subscribe, only code 1 leads on to the local unsubscribe; other
                    // responses change nothing.
                    if (null != result && result.getCode() == 1) {
                        MatchSubscriptionManager.getInstance().unsubscribe(context, match, new SubscribeCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.show(context, "取消预约成功" + match.getName());
                                // Removing the row keeps this list matching the reserved matches
                                // and may reveal emptyView.
                                removeMatch(match);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                Toast.makeText(context, R.string.cancel_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }

            public boolean handleCache(String arg0) {
                return false;
            }
        });
    }
}
