/*
 * Shows Baidu map POI search results as location rows. The place name is always set, and the
 * address line is shown only when there is one.
 */
package com.ralreren.albatross.adapter.publish;

import com.baidu.mapapi.search.core.PoiInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralreren.albatross.R;
import com.ralreren.albatross.utils.StringUtil;

import java.util.List;

/**
 * 地址列表
 */
public class LocationAdapter extends BaseQuickAdapter {
    public LocationAdapter(List data) {
        super(R.layout.publish_location_list_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Items must be PoiInfo; the row reads its public name and address fields directly.
        PoiInfo poiInfo = (PoiInfo) item;
        bindLocation(helper, poiInfo);
    }

    protected void bindLocation(BaseViewHolder helper, PoiInfo poiInfo) {


        String name = poiInfo.name;
        String address = poiInfo.address;

        helper.setText(R.id.tv_location, name);
        // An empty address hides the detail line rather than leaving a blank one. A later row with
        // an address makes the line visible again.
        if (StringUtil.isEmpty(address)) {
            helper.setVisible(R.id.tv_location_detail, false);
        } else {
            helper.setVisible(R.id.tv_location_detail, true);
            helper.setText(R.id.tv_location_detail, address);
        }

    }


}
