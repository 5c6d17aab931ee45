/*
 * Feeds a ListView with race entries. Each row inflates one match layout and hands its entry to
 * CompertitionItemBinder.bindMatch. Every getView call also rewires three click targets for that
 * row: the live area and the image open the race detail by id, and the subscribe area toggles a
 * reservation through RaceOrderManager. The items list is the only shared state. setData swaps it
 * for the entity's content list and appendData grows it, and both then notify the list so rows are
 * redrawn.
 */
package com.ralreren.albatross.adapter.compertition;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreren.albatross.R;
import com.ralreren.albatross.entity.compertition.ContentMoreMatchEntity;
import com.ralreren.albatross.entity.compertition.RaceDetailEntity;
import com.ralreren.albatross.rss.RaceOrderManager;
import com.ralreren.albatross.rss.callback.OrderCallback;
import com.ralreren.albatross.utils.RaceRouter;
import com.ralreren.albatross.utils.ToastUtils;
import com.ralreren.albatross.utils.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class CompertitionMoreLiveAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Starts as an empty ArrayList. After setData with an entity it is that entity's own content
	 * list, so appendData adds into the entity's list.
	 */
	private List<RaceDetailEntity> items;
	private LayoutInflater inflater;
	public CompertitionMoreLiveAdapter(Context context) {
		this.context = context;
		 items = new ArrayList<RaceDetailEntity>();
		 inflater = LayoutInflater.from(context);
		 // Passing null only clears the fresh empty list and notifies, so getCount starts at 0.
		 setData(null);
	}

	public void setData(ContentMoreMatchEntity entity) {
		// The clear runs on the list held before the swap, which after an earlier setData is the
		// previous entity's content list.
		items.clear();
		if (null != entity) {
			items = entity.getContent();
		}
		notifyDataSetChanged();
	}

	public void appendData(ContentMoreMatchEntity entity) {
		if (null != entity) {
			items.addAll(entity.getContent());
		}
		notifyDataSetChanged();
	}
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means the ListView has no recycled row to offer. If inflation throws,
		// null is returned for this row.
		if (convertView == null) {
			try {
				convertView = inflater.inflate(R.layout.comp_main_list_item_match,
						parent, false);
			} catch (Exception e) {
				e.printStackTrace();
				return convertView;
			}
		}
		// Listeners are set before binding on every call, so a recycled row drops the handlers of
		// the entry it showed before and gets ones for this position. A binding exception is
		// printed and the row is still returned, possibly only partly filled.
		try {
			bindClickListeners(convertView, position);
			CompertitionItemBinder.bindMatch(convertView, (RaceDetailEntity) getItem(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
    }
	/**
	 * Each handler captures only the position and looks up items.get(position) when clicked, so it
	 * acts on whatever entry sits at that index at that moment.
	 */
	private void bindClickListeners(View convertView, final int position) {

		ViewFinder.find(convertView, R.id.layout_live)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (items != null && items.get(position)!=null) {
							RaceRouter.openRaceDetail(context, items.get(position).getId());
						}
					}
				});
		ViewFinder.find(convertView, R.id.layout_subscribe).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						// view here is the subscribe layout itself, so each findViewById looks for
						// tv_comp_rss inside that layout.
						if (items != null) {
							final RaceDetailEntity entity = items
									.get(position);

							if (entity != null) {
								// Ordered ids are kept as strings, hence String.valueOf. A known
								// id cancels and any other id orders. The label and selected state
								// change before the request answers, and a failure callback puts
								// them back.
								if (RaceOrderManager.getInstance()
										.orderedIds.contains(
												String.valueOf(entity.getId()))) {

									((TextView) view
											.findViewById(R.id.tv_comp_rss))
											.setText(context
													.getString(R.string.comp_list_item_state_rss));
									((TextView) view
											.findViewById(R.id.tv_comp_rss))
											.setSelected(false);
									RaceOrderManager.getInstance()
											.cancelOrder(context,
													entity,
													new OrderCallback() {

														@Override
														public void onSuccess() {
															ToastUtils
																	.show(context,
																			"取消预约成功"
																					+ entity.getId()
																					+ entity.getName());
														}

														@Override
														public void onFailure(int arg0) {
											                // Cancel failed: the label and selected state go
											                // back to the reserved look that was cleared before
											                // cancelOrder was called.
											                Toast.makeText(context, R.string.cancel_fail, Toast.LENGTH_SHORT).show();
											                ((TextView) view.findViewById(R.id.tv_comp_rss)).setText("已预约");
											                ((TextView) view.findViewById(R.id.tv_comp_rss)).setSelected(true);
														}
													});
								} else {
									((TextView) view
											.findViewById(R.id.tv_comp_rss))
											.setText("已预约");
									((TextView) view
											.findViewById(R.id.tv_comp_rss))
											.setSelected(true);
									RaceOrderManager.getInstance()
											.order(context,
													entity,
													new OrderCallback() {

														@Override
														public void onSuccess() {
															ToastUtils
																	.show(context,
																			"预约成功"
																					+ entity.getId()
																					+ entity.getName());

														}

														// The reserved look set before order() is undone
														// first, and then errcode picks which toast is
														// shown.
														@Override
														public void onFailure(
																int errcode) {
															((TextView) view.findViewById(R.id.tv_comp_rss))
																	.setText(context.getString(R.string.comp_list_item_state_rss));
															((TextView) view.findViewById(R.id.tv_comp_rss))
																	.setSelected(false);
															// 2: order limit reached
															if (errcode == 2) {
																Toast.makeText(
																		context,
																		R.string.max_50_order,
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																Toast.makeText(
																		context,
																		R.string.order_fail,
																		Toast.LENGTH_SHORT)
																		.show();
															}
														}
													});

								}
							}

						}

					}
				});
		// The image opens the same race detail as the live area does.
		ViewFinder.find(convertView,R.id.cv_img).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (items != null && items.get(position)!=null) {
							RaceRouter.openRaceDetail(context, items.get(position).getId());
						}
					}
				});
	}

}
