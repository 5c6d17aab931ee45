/*
 * Builds the attribute-choice panel of the goods detail screen: each category row shows its values
 * as tags, and the host screen supplies the attribute ids and the in-stock sku paths. A tag tap
 * goes through selectTag, which records the choice in that row's tag adapter and rebuilds the
 * selection lists across all rows. It then recomputes which values in the other rows can no longer
 * form an in-stock combination and tells the host to refresh. The context must be the goods detail
 * screen, since several methods cast it to that type.
 */
package com.ralreren.albatross.adapter.mall.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.mall.goods.GoodsDetailActivity;
import com.ralreren.albatross.custom.tags.FlowLayout;
import com.ralreren.albatross.custom.tags.TagAdapter;
import com.ralreren.albatross.custom.tags.TagData;
import com.ralreren.albatross.custom.tags.TagFlowLayout;
import com.ralreren.albatross.entity.mall.goods.GoodsCategoryEntity;
import com.ralreren.albatross.utils.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * There is one row per attribute category, each with a tag list of its values. tagAdapters,
 * selectedIds and selectedNames are indexed by row and must stay in the same order as mData.
 */
public class GoodsSkuAdapter extends BaseQuickAdapter {

    /**
     * Cast to the goods detail screen for attribute data and refresh calls, and used to inflate
     * tag views.
     */
    private Context context;
    /**
     * Each map holds a single entry keyed by its row index. selectTag puts value ids into
     * selectedIds and value names into selectedNames. A row with no selection maps to null.
     */
    List<Map<Integer,String>> selectedIds = new ArrayList<>();
    /**
     * Row-ordered like selectedIds; holds the display names of the chosen values.
     */
    List<Map<Integer,String>> selectedNames = new ArrayList<>();
    /**
     * One tag adapter per bound row, at the same index as that row in mData. selectTag reads every
     * entry to rebuild the selection.
     */
    List<SkuTagAdapter> tagAdapters = new ArrayList<>();

    public GoodsSkuAdapter(Context context) {
        super(R.layout.goods_sku_list_item, null);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder baseViewHolder, Object o) {
        bindCategory(baseViewHolder, (GoodsCategoryEntity) o);
    }

    protected void bindCategory(final BaseViewHolder holder, final GoodsCategoryEntity goodsCategory) {
        holder.setText(R.id.product_sku_name,goodsCategory.getName());
        // A category with no values gets no tag adapter and no click listener.
        if(goodsCategory.getValues() != null && goodsCategory.getValues().size() > 0) {
            final TagFlowLayout tagFlowLayout = (TagFlowLayout) holder.convertView.findViewById(R.id.product_sku_values);
            // tag -- start -- init tag data
            final List<String> aliasNames = new ArrayList<>();
            final List<String> aliasIds = new ArrayList<>();
            final TagData tagData = new TagData();
            // Names and ids are filled in the same order, so one tag position indexes both lists.
            for(GoodsCategoryEntity.Value value : goodsCategory.getValues()) {
                aliasNames.add(value.getValue());
                aliasIds.add(String.valueOf(value.getId()));
            }

            tagData.setNames(aliasNames);
            tagData.setIds(aliasIds);
            LogOut.i(TAG,"alias names="+aliasNames.toString()+"alias ids="+aliasIds.toString());
            // 更新可选/不可选属性
            final List<String> failedIds = new ArrayList<>();
            // At bind time each value is checked against the whole current selection with no
            // filter. A value is greyed out when no in-stock path holds it together with every
            // chosen id.
            for(GoodsCategoryEntity.Value value : goodsCategory.getValues()) {
                if(isValueUnavailable(String.valueOf(value.getId()),"")) {
                    failedIds.add(String.valueOf(value.getId()));
                }
            }
            tagData.setFailedIds(failedIds);
            LogOut.i(TAG,"failed ids"+failedIds.toString());
            // tag -- end -- init tag data

            // 待刷新adapter
            final SkuTagAdapter tagAdapter = new SkuTagAdapter(tagData);
            // The row's tag adapter replaces the one at its index when that exists, otherwise it
            // is appended. For example, with three adapters, rebinding row 1 replaces index 1,
            // while binding a fourth row appends at index 3.
            final int row = mData.indexOf(goodsCategory);
            if(row >= 0 && row < tagAdapters.size()) {
                tagAdapters.set(row, tagAdapter);
            }else {
                tagAdapters.add(tagAdapter);
            }
            // Trimming keeps the list no longer than mData, for instance after the data shrinks or
            // when a row not found in mData appended an extra adapter.
            while(tagAdapters.size() > mData.size()) {
                tagAdapters.remove(tagAdapters.size() - 1);
            }
            tagFlowLayout.setAdapter(tagAdapter);
            tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {

                    LogOut.i(TAG,"点击开始...失效id  "+tagAdapter.getTagData().getFailedIds().toString()+"  当前id  "+aliasIds.get(position));
                    LogOut.i(TAG,""+tagAdapter.getTagData().getFailedIds().contains(tagAdapter.getTagData().getIds().get(position)));
                    // Taps on a greyed-out value are consumed without changing the selection.
                    // Otherwise the row index passed to selectTag is the holder position less one,
                    // matching the indexing of tagAdapters and mData.
                    if(tagAdapter.getTagData().getFailedIds().contains(tagAdapter.getTagData().getIds().get(position))) {
                        return true;
                    }else {
                        // 点击时选中状态实时更新
                        selectTag(holder.getAdapterPosition() - 1, position);
                        final String unselectedNames = getUnselectedNames();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * parentPosition is the row index and childPosition the tag index within that row.
     */
    public void selectTag(int parentPosition,int childPosition) {
        LogOut.i(TAG,"parentPosition="+parentPosition+"::childPosition="+childPosition);
        if(tagAdapters != null && tagAdapters.size() > 0) {
            if(parentPosition < tagAdapters.size()) {
                tagAdapters.get(parentPosition).select(childPosition);
                LogOut.i(TAG,tagAdapters.get(parentPosition).getSelection().toString());
                // Both lists are cleared and rebuilt from every tag adapter, so they hold one map
                // per row in row order, with null for rows where nothing is chosen.
                selectedIds.clear();
                selectedNames.clear();
                // 获取全部已选属性
                for(int i=0;i<tagAdapters.size();i++) {
                    final int selectedPosition = tagAdapters.get(i).getSelectedPosition();
                    Map<Integer,String> selectedNameMap = new HashMap<>();
                    Map<Integer,String> selectedIdMap = new HashMap<>();
                    if(selectedPosition != -1) {
                        selectedNameMap.put(i,tagAdapters.get(i).getTagData().getNames().get(selectedPosition));
                        selectedIdMap.put(i,tagAdapters.get(i).getTagData().getIds().get(selectedPosition));
                    }else {
                        selectedNameMap.put(i,null);
                        selectedIdMap.put(i,null);
                    }
                    selectedIds.add(selectedIdMap);
                    selectedNames.add(selectedNameMap);
                }
                final String currSelectedIds = getSelectedIds();
                // 刷新未选择属性
                for (int i = 0; i < tagAdapters.size(); i++) {
                    // The tapped row keeps its failed ids; each other row is recomputed against
                    // the new selection.
                    if (i != parentPosition) {
                        List<String> tempFailedIds = new ArrayList<>();
                        List<String> tempIds = tagAdapters.get(i).getTagData().getIds();
                        // The row's own current choice is the filter, so its alternatives are
                        // checked only against the other rows' choices.
                        String filterText = tagAdapters.get(i).getSelectedPosition() != -1 ? String.valueOf(tempIds.get(tagAdapters.get(i).getSelectedPosition())) : "";
                        for (int l = 0; l < tempIds.size(); l++) {
                            // An id that is part of the current selection is never marked failed,
                            // whatever the stock paths say.
                            if(!Arrays.asList(currSelectedIds.split(",")).contains(String.valueOf(tempIds.get(l))) && isValueUnavailable(String.valueOf(tempIds.get(l)),filterText)) {
                                tempFailedIds.add(String.valueOf(tempIds.get(l)));
                            }
                        }
                        LogOut.i(TAG,"刷新第"+i+"个列表,失效id为"+tempFailedIds.toString());
                        tagAdapters.get(i).getTagData().setFailedIds(tempFailedIds);
                        // Redraws the row's tags so the new failed ids take effect in getView.
                        tagAdapters.get(i).notifyDataChanged();
                    }
                }
                ((GoodsDetailActivity)context).refreshSkuSelection();
            }
        }

    }

    /**
     * 是否全部选择完毕
     * @return
     */
    public boolean isAllSelected() {
        LogOut.i(TAG,"是否全部选择="+StringUtil.isEmpty(getUnselectedNames()));
        // True when no row lacks a choice. With no rows at all the unselected text is empty, so
        // this also returns true.
        return StringUtil.isEmpty(getUnselectedNames());
    }

    /**
     * 根据属性列表判断是否可选，返回 true 表示不可选
     * @param value
     * @param filterText 过滤关键词
     * @return
     */
    private boolean isValueUnavailable(String  value,String filterText) {
        // Ids that the host does not list as attribute symbols count as unavailable. When nothing
        // is selected yet, every listed id is available.
        if(((GoodsDetailActivity)this.context).getAttrSymbols().contains(value)) {
            final HashSet<String> inStockPaths = ((GoodsDetailActivity)this.context).getInStockSkuPaths();
            // 查找current + n的记录，
            final String currSelectedIds = getSelectedIds();
            if(!StringUtil.isEmpty(currSelectedIds)) {
                Iterator<String> skuPathIterator = inStockPaths.iterator();
                // A copy of the selection minus the filter id. Removing an id that is not in the
                // list, such as the empty filter used at bind time, leaves it unchanged.
                final List<String> selIds = new ArrayList<>(Arrays.asList(currSelectedIds.split(",")));
                selIds.remove(filterText);
                LogOut.i(TAG,"已选择组合:"+currSelectedIds+"   过滤关键词:"+filterText+"   当前遍历:"+value);
                while(skuPathIterator.hasNext()) {
                    String skuPathItem = skuPathIterator.next();
                    // Matching is by whole ids of comma-joined paths. With selection "12,34" and
                    // filter "34", the remaining selection is 12, and the path "12,35" holds
                    // 12 and 35, so 35 is choosable. If no in-stock path matches, the value fails.
                    final List<String> pathIds = new ArrayList<>(Arrays.asList(skuPathItem.split(",")));
                    pathIds.remove(filterText);
                    if(pathIds.containsAll(selIds) && pathIds.contains(value)) {
                        return false;
                    }
                }
                return true;
            }else return false;
        }else return true;
    }

    /**
     * 获取已选择的属性值ID
     * @return
     */
    public String getSelectedIds() {
        // Before the first selectTag call the list is empty and the result is the empty string.
        if(selectedIds.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<selectedIds.size();i++) {
            final Iterator<String> iterator = selectedIds.get(i).values().iterator();
            if (iterator.hasNext()){
                final String item = iterator.next();
                // Rows with no choice are skipped, so choices 12, none and 56 give "12,56". The
                // result therefore does not show which row each id came from.
                if(StringUtil.isNotEmpty(item)) {
                    sb.append(item);
                    sb.append(",");
                }
            }
        }
        // Drops the trailing comma left by the loop.
        if(sb.length() > 0 && ',' == sb.charAt(sb.length()-1)) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 获取已选择的属性值名称
     * @return
     */
    public String getSelectedNames() {
        // Unlike getSelectedIds, rows without a selection are not skipped.
        if(selectedNames.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<selectedNames.size();i++) {
            final Iterator<String> iterator = selectedNames.get(i).values().iterator();
            if (iterator.hasNext()){
                sb.append(iterator.next());
                sb.append(",");
            }
        }
        if(sb.length() > 0 && ',' == sb.charAt(sb.length()-1)) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 获取未选择类别
     * @return
     */
    public String getUnselectedNames() {
        // Collects the names of categories whose row has no chosen id, comma-joined in row order.
        StringBuilder sb = new StringBuilder();
        if(selectedIds != null && selectedIds.size() > 0) {
            for(int m=0;m<selectedIds.size();m++) {
                // Each row map is keyed by its own row index, so m serves as both list index and
                // key. A null or empty id means the row is unselected.
                if(StringUtil.isEmpty(selectedIds.get(m).get(m))) {
                    sb.append(((GoodsCategoryEntity) mData.get(m)).getName());
                    sb.append(",");
                }
            }
        }else {
            // With no selection recorded yet, every category counts as unselected.
            for(int j=0;j<mData.size();j++) {
                sb.append(((GoodsCategoryEntity) mData.get(j)).getName());
                sb.append(",");
            }
        }
        if(sb.length() > 0 && ',' == sb.charAt(sb.length()-1)) {
            sb.deleteCharAt(sb.length() - 1);
        }
        LogOut.i(TAG,"未选择的属性 "+sb.toString());
        return sb.toString();
    }

    /**
     * Renders one tag per value, choosing a normal or an unavailable layout from the failed ids in
     * its tag data.
     */
    class SkuTagAdapter extends TagAdapter<String> {

        /**
         * Reassigned on each getView call, so it only holds the most recently built tag.
         */
        private TextView textView;

        public SkuTagAdapter(TagData tagData) {
            super(tagData);
        }

        /**
         * view 布局方式有如下两种
         * 1. 通过 inflate 创建的实例
         * 2. View i = new View()
         * 推荐1
         * 即使是方式二创建的View 也必须为其设置 LayoutParams
         * @param parent
         * @param position
         * @param t
         * @return
         */
        @Override
        public View getView(FlowLayout parent, int position, TagData t) {

            // A value is unavailable when its id equals any entry in the failed id list. An empty
            // or null list leaves every tag selectable.
            List<String> failedIds = t.getFailedIds();
            boolean isFailed = false;
            if(failedIds != null && failedIds.size() > 0) {
                for (int i = 0; i < failedIds.size(); i++) {
                    if (failedIds.get(i).equals(String.valueOf(t.getIds().get(position)))) {
                        isFailed = true;
                    }
                }
            }

            if(!isFailed) {
                // Both layouts are inflated against the parent without attaching, so the parent
                // generates each tag's layout params.
                textView = (TextView) LayoutInflater.from(context).inflate(R.layout.goods_sku_textview, parent, false);
                textView.setText(t.getNames().get(position));
            }else {
                // 不可选择状态
                textView = (TextView) LayoutInflater.from(context).inflate(R.layout.goods_sku_textview_unable, parent, false);
                textView.setText(t.getNames().get(position));
            }

            return textView;
        }

    }
}
