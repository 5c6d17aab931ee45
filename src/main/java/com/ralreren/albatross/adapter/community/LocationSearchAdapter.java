/*
 * Binds map search results (PoiInfo) into rows with a name line and an optional address line,
 * colouring the first occurrence of the search keyword. The keyword is fixed when the adapter is
 * built. The quick-adapter base calls convert for each row, which casts the raw item and passes it
 * to bindPoi. bindPoi calls highlightKeyword only after checking that the text contains the
 * keyword.
 */
package com.ralreren.albatross.adapter.community;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.StringUtil;

import java.util.List;

public class LocationSearchAdapter extends BaseQuickAdapter {

    /**
     * Set once in the constructor and not changed here; a null or empty value turns highlighting
     * off in bindPoi.
     */
    private String searchKeyword;
    protected Context context;

    public LocationSearchAdapter(Context context, List<PoiInfo> list, String keyword) {
        super(R.layout.publish_location_list_item, list);
        this.context = context;
        this.searchKeyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindPoi(helper, (PoiInfo) item);
    }

    /**
     * 绑定POI数据
     *
     * @param helper
     * @param entity
     */
    protected void bindPoi(BaseViewHolder helper, PoiInfo entity) {
        String name = entity.name;
        String detail = entity.address;
        if (StringUtil.isNotEmpty(name)
                && StringUtil.isNotEmpty(searchKeyword)
                && name.contains(searchKeyword)) {
            helper.setText(R.id.tv_location, highlightKeyword(name, searchKeyword));
        } else {
            helper.setText(R.id.tv_location, name);
        }

        // With no address the detail line is hidden rather than left blank. Rows are recycled, so
        // the other branch must make it visible again explicitly.
        if (StringUtil.isEmpty(detail)) {
            helper.setVisible(R.id.tv_location_detail, false);
        } else {
            helper.setVisible(R.id.tv_location_detail, true);
            if (StringUtil.isNotEmpty(name)
                    && StringUtil.isNotEmpty(searchKeyword)
                    && detail.contains(searchKeyword)) {
                helper.setText(R.id.tv_location_detail, highlightKeyword(detail, searchKeyword));
            } else {
                helper.setText(R.id.tv_location_detail, detail);
            }
        }

    }

    /**
     * 高亮显示关键字
     *
     * @param text
     * @param keyword
     */
    private SpannableString highlightKeyword(String text, String keyword) {
        SpannableString spannableString = new SpannableString(text);
        int colorId = Color.parseColor("#f6bb54");
        // indexOf finds only the first match, so for the text "Park Park" and keyword "Park" the
        // span covers 0 to 4. Callers check contains first, so start is never -1 here.
        int start = text.indexOf(keyword);
        int end = start + keyword.length();
        spannableString.setSpan(new ForegroundColorSpan(colorId), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

}
